/*
 * Binds the tab strip and the view pager from the inflated layout into the fragment's two fields.
 * The finder throws if either id is missing, and reset nulls both fields.
 */
package com.calvivio.smaagent.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.calvivio.smaagent.R;

public class PagerFragment$$ViewInjector<T extends com.calvivio.smaagent.fragment.PagerFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabStrip'");
    target.mTabStrip = finder.<PagerSlidingTabStrip>castView(view, R.id.tabs, "field 'mTabStrip'");

    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.<ViewPager>castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  /**
   * Clears only the field references. The views and any adapter set on them are left as they are.
   */
  @Override public void reset(T target) {
    target.mTabStrip = null;
    target.mViewPager = null;
  }
}
