/*
 * Binds the list view into mListView and installs an item-click listener that forwards each tap to
 * the fragment's onItemClick. reset clears only the field and leaves the listener on the view.
 */
package com.calvivio.smaagent.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.calvivio.smaagent.R;

public class PhoneNumberFragment$$ViewInjector<T extends com.calvivio.smaagent.fragment.PhoneNumberFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The finder throws if R.id.list_view is missing. The quoted text names both the field and the
    // click method for that error.
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView' and method 'onItemClick'");
    target.mListView = finder.<ListView>castView(view, R.id.list_view, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the position is passed on; onItemClick looks the row up through the adapter.
          target.onItemClick(p2);
        }
      });
  }

  /**
   * The click listener set in inject stays attached to the list view.
   */
  @Override public void reset(T target) {
    target.mListView = null;
  }
}
