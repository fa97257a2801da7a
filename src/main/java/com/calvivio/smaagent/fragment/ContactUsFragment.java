/*
 * Shows a three-row contact list and, on a tap, asks the hosting activity to show the matching
 * screen. onCreateView inflates the shared settings layout, onViewCreated binds mListView through
 * ButterKnife and fills it, and the ViewInjector sends taps to onItemClick with the row position.
 */
package com.calvivio.smaagent.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.calvivio.smaagent.FragmentHost;
import com.calvivio.smaagent.R;

/**
 * Lists the ways to reach the call centre: its numbers, Twitter and Facebook.
 */
public class ContactUsFragment extends Fragment {

    @InjectView(R.id.list_view)
    ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the settings layout; only its R.id.list_view is bound.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.inject(this, view);
        // The array order is the contract for onItemClick's switch: row 0 is the call centre, 1
        // Twitter, 2 Facebook, so reordering one without the other opens the wrong screen.
        String[] rows = {getString(R.string.label_contact_call_centre), "Twitter", "Facebook"};
        // Each string fills R.id.title in a list_item_setting row; ButterKnife must already have
        // set mListView on the line above, or this dereferences null.
        mListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item_setting, R.id.title, rows));
    }

    @OnItemClick(R.id.list_view)
    void onItemClick(int position) {
        // Inside any activity that is not a FragmentHost, a tap is ignored and nothing opens.
        if (!(getActivity() instanceof FragmentHost)) {
            return;
        }
        FragmentHost fragmentHost = (FragmentHost) getActivity();
        // Positions other than 0 to 2 match no case and do nothing.
        switch (position) {
            case 0:
                fragmentHost.showFragment(new PhoneNumberFragment());
                break;
            case 1:
                // Each web fragment gets the page URL, the package of the app that can open it,
                // and the label used in its open-in row; the tests expect "Open in Twitter" and a
                // store link for this package while it is not installed.
                fragmentHost.showFragment(TwitterFBWebFragment.newInstance("https://twitter.example/selfservice", "com.twitter.android", "Twitter"));
                break;
            case 2:
                fragmentHost.showFragment(TwitterFBWebFragment.newInstance("https://facebook.example/selfservice", "com.facebook.katana", "Facebook"));
                break;
        }
    }
}
