/*
 * Shows a web page given in the arguments inside a WebView with JavaScript and DOM storage turned
 * on. An optional "Open in <app>" bar is labelled and iconed from the app name. onCreateView
 * copies the arguments into fields before onViewCreated uses them. Tapping the bar opens the same
 * URL through an ACTION_VIEW intent when no package id is given or the package is installed;
 * otherwise it opens that package's store page.
 */
package com.calvivio.smaagent.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calvivio.smaagent.R;
import com.calvivio.smaagent.WebClient.CustomWebViewClient;

public class TwitterFBWebFragment extends Fragment {

    @InjectView(R.id.twitter_fb_webview)
    WebView mWebView;

    @InjectView(R.id.openHolder)
    View mOpenHolder;

    @InjectView(R.id.openInTextView)
    TextView mOpenInTextView;

    @InjectView(R.id.openInImageView)
    ImageView mOpenInImageView;

    @Nullable private String mAppName;
    @Nullable private String mPackageId;
    private String mURL;

    /**
     * The URL is required. A null appName hides the open bar, and a null packageId makes the bar
     * open the URL without an install check.
     */
    public static TwitterFBWebFragment newInstance(@NonNull String url, @Nullable String packageId, @Nullable String appName) {
        TwitterFBWebFragment webFragment = new TwitterFBWebFragment();
        Bundle args = new Bundle();
        args.putString("arg.url", url);
        args.putString("arg.packageId", packageId);
        args.putString("arg.appName", appName);
        webFragment.setArguments(args);
        return webFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read here, before inflation, so the fields are set when onViewCreated runs.
        mURL = getArguments().getString("arg.url");
        mPackageId = getArguments().getString("arg.packageId");
        mAppName = getArguments().getString("arg.appName");
        return inflater.inflate(R.layout.fragment_twitter_fb, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        // With no app name there is nothing to label, so the whole bar is removed from layout.
        if (mAppName == null) {
            mOpenHolder.setVisibility(View.GONE);
        } else {
            mOpenInTextView.setText("Open in " + mAppName);
            // The comparison ignores case: "Facebook" gets the facebook icon, and any other name,
            // such as "Twitter", gets the twitter icon.
            if (mAppName.equalsIgnoreCase("facebook")) {
                mOpenInImageView.setImageResource(R.drawable.facebook);
            } else {
                mOpenInImageView.setImageResource(R.drawable.twitter);
            }
        }

        // The client is set before loadUrl, so the first load already goes through it.
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // DOM storage is enabled alongside JavaScript for pages that use web storage.
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.loadUrl(mURL);
    }

    @OnClick(R.id.openHolder)
    void openClicked() {
        openOrInstallApp(mURL, mPackageId);
    }

    // Opens the URL directly, or the store page when the given app is not installed
    private void openOrInstallApp(String inAppUrl, @Nullable String packageName) {
        Intent i;
        if (packageName == null || isAppInstalled(packageName)) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(inAppUrl));
        } else {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }

        startActivity(i);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which gives
     * false. A null PackageManager also counts as not installed.
     */
    private boolean isAppInstalled(@NonNull String packageName) {
        PackageManager packageManager = getActivity().getPackageManager();
        boolean installed = false;
        if (packageManager != null) {
            try {
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        return installed;
    }
}
