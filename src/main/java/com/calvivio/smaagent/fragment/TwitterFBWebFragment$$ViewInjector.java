/*
 * Binds the web view, the "open in app" holder and its text and image views into the fragment's
 * fields. It also gives the holder a click listener that calls openClicked. The finder throws if
 * any of the four ids is missing, and reset nulls all four fields.
 */
package com.calvivio.smaagent.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calvivio.smaagent.R;

public class TwitterFBWebFragment$$ViewInjector<T extends com.calvivio.smaagent.fragment.TwitterFBWebFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.twitter_fb_webview, "field 'mWebView'");
    target.mWebView = finder.<WebView>castView(view, R.id.twitter_fb_webview, "field 'mWebView'");

    view = finder.findRequiredView(source, R.id.openHolder, "field 'mOpenHolder' and method 'openClicked'");
    // The holder is stored as a plain View, so no cast is needed.
    target.mOpenHolder = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.openClicked();
        }
      });

    view = finder.findRequiredView(source, R.id.openInTextView, "field 'mOpenInTextView'");
    target.mOpenInTextView = finder.<TextView>castView(view, R.id.openInTextView, "field 'mOpenInTextView'");

    view = finder.findRequiredView(source, R.id.openInImageView, "field 'mOpenInImageView'");
    target.mOpenInImageView = finder.<ImageView>castView(view, R.id.openInImageView, "field 'mOpenInImageView'");
  }

  /**
   * Clears the references only. The click listener stays on the holder view.
   */
  @Override public void reset(T target) {
    target.mWebView = null;
    target.mOpenHolder = null;
    target.mOpenInTextView = null;
    target.mOpenInImageView = null;
  }
}
