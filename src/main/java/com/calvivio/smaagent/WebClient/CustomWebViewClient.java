/*
 * Intercepts each URL the WebView would navigate to. URLs whose lowercased text contains
 * "downloadstatement" go to the PDF download service together with the cookies stored for that
 * URL. Every other URL is loaded in the same WebView.
 */
package com.calvivio.smaagent.WebClient;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvivio.smaagent.service.PdfDownloadService;

public class CustomWebViewClient extends WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView wv, String url) {

        String cookies = CookieManager.getInstance().getCookie(url);

        if (isPdf(url)) {
            downloadPdf(wv.getContext(), url, cookies);
        } else {
            wv.loadUrl(url);
        }
        // Returning true tells the WebView that the client has handled the URL itself.
        return true;
    }

    private void downloadPdf(Context context, String url, String cookie) {
        PdfDownloadService.startActionDownloadPdf(context, url, cookie);
    }

    public boolean isPdf(String url) {
        return url != null && !TextUtils.isEmpty(url) && url.toLowerCase().contains("downloadstatement");

    }


}
