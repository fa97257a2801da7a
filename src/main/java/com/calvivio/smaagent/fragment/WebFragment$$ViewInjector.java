/*
 * Binds and unbinds the fragment's web view field: inject finds the required view by its id and
 * assigns it, cast, to the field, and reset sets that field back to null.
 */
package com.calvivio.smaagent.fragment;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.calvivio.smaagent.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class WebFragment$$ViewInjector<T extends com.calvivio.smaagent.fragment.WebFragment> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted text names the field in the error raised when the layout has no view with
        // this id.
        view = finder.findRequiredView(source, R.id.dstv_web_view, "field 'mDstvWebView'");
        target.mDstvWebView = finder.castView(view, R.id.dstv_web_view, "field 'mDstvWebView'");
    }

    @Override
    public void reset(T target) {
        target.mDstvWebView = null;
    }
}
