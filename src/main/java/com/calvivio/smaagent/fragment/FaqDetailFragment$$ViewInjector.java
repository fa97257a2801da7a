/*
 * Looks up the required list view in the inflated layout, casts it and stores it in the fragment's
 * mListView field; reset sets that field back to null.
 */
package com.calvivio.smaagent.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.calvivio.smaagent.R;

/**
 * The finder throws if R.id.list_view is missing from the source view. The quoted text names the
 * field in that error.
 */
public class FaqDetailFragment$$ViewInjector<T extends com.calvivio.smaagent.fragment.FaqDetailFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
  }
}
