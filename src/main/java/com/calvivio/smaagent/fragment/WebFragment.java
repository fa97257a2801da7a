/*
 * Shows a web page in a fragment whose WebView is bound by Butter Knife once the view exists.
 * onViewCreated sets up the view with a custom client, JavaScript, DOM storage and a fixed user
 * agent. It clears the cache if newInstance asked for that, takes back the URL saved by
 * onSaveInstanceState, and then loads a page. The start URL comes from the stored country code:
 * the default country gets the home address, and any other code is encoded and added to the
 * regional address.
 */
package com.calvivio.smaagent.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calvivio.smaagent.Constants;
import com.calvivio.smaagent.R;
import com.calvivio.smaagent.WebClient.CustomWebViewClient;

public class WebFragment extends Fragment {

    private static final String SA_URL = "https://home.example";
    private static final String URL = "https://regional.example/?country=";

    /**
     * The flag goes into the fragment arguments, which are kept when the fragment is re-created;
     * onViewCreated reads it back with false as the default.
     */
    public static WebFragment newInstance(boolean invalidateCache) {
        WebFragment webFragment = new WebFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_INVALIDATE_CACHE, invalidateCache);
        webFragment.setArguments(args);
        return webFragment;
    }

    @InjectView(R.id.dstv_web_view)
    WebView mDstvWebView;

    private final static String ARG_INVALIDATE_CACHE = "arg.invalidate_cache";
    private final static String STATE_URL = "state.url";
    private SharedPreferences mSharedpreferences;

    @Nullable
    private String mUrl = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run before any use of mDstvWebView, which stays null until it is injected.
        ButterKnife.inject(this, view);
        mSharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mDstvWebView.setWebViewClient(new CustomWebViewClient());
        mDstvWebView.getSettings().setJavaScriptEnabled(true);
        mDstvWebView.getSettings().setDomStorageEnabled(true);
        mDstvWebView.setWebChromeClient(new DStvWebChromeClient());
        mDstvWebView.getSettings().setUserAgentString("DStv-SelfService/1.0.0 Mobile");
        boolean invalidateCache = getArguments().getBoolean(ARG_INVALIDATE_CACHE, false);
        if (invalidateCache) {
            mDstvWebView.clearCache(true);
        }
        // A saved URL takes the place of the country-based default; if the page had no URL when
        // state was saved, this gives null and the default is built again.
        if(savedInstanceState != null) {
            mUrl = savedInstanceState.getString(STATE_URL);
        }
        loadWebView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saves the page the WebView shows now, which can differ from mUrl after the user
        // navigates inside the page.
        outState.putString(STATE_URL, mDstvWebView.getUrl());
    }

    private void loadWebView() {
        loadUrl();
    }

    private void loadUrl() {
        // A view that already has a URL is reloaded only when mUrl has to be computed here.
        boolean shouldLoad = (mDstvWebView.getUrl() == null);
        if (mUrl == null) {
            String countryName = mSharedpreferences.getString("SelectedCountryCode", Constants.SA_COUNTRY);
            // For example, a stored code "ng" gives URL + "ng", while a code containing a space
            // has it encoded as "%20".
            mUrl = countryName.equals(Constants.SA_COUNTRY) ? SA_URL : URL + Uri.encode(countryName);
            shouldLoad = true;
        }
        if (shouldLoad) {
            mDstvWebView.loadUrl(mUrl);
        }
    }

    /**
     * This adds nothing to WebChromeClient, so the WebView gets a chrome client with default
     * behaviour.
     */
    private class DStvWebChromeClient extends WebChromeClient {
    }
}
