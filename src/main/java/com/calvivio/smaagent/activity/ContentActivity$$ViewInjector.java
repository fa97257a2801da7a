/*
 * Binds ContentActivity's container frame and splash image to their fields by view ID, and clears
 * both fields on reset. Because each view is looked up as required, a missing ID fails the whole
 * injection. ButterKnife.inject in the activity drives it.
 */
package com.calvivio.smaagent.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.calvivio.smaagent.R;

public class ContentActivity$$ViewInjector<T extends com.calvivio.smaagent.activity.ContentActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'mContentView'");
    target.mContentView = finder.castView(view, R.id.container, "field 'mContentView'");
    view = finder.findRequiredView(source, R.id.splash, "field 'mSplash'");
    target.mSplash = finder.castView(view, R.id.splash, "field 'mSplash'");
  }

  /**
   * Nulling the fields drops the activity's references to the views.
   */
  @Override public void reset(T target) {
    target.mContentView = null;
    target.mSplash = null;
  }
}
