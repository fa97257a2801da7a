/*
 * Lists six fixed city call-centre numbers and, on a tap, opens the phone dialer with the chosen
 * number filled in. The adapter is kept in a field so the click handler can fetch the same pair
 * the row shows. When the activity implements FragmentHost, it is told to show action-bar
 * elevation and a back button, on attach and on view creation.
 */
package com.calvivio.smaagent.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.calvivio.smaagent.FragmentHost;
import com.calvivio.smaagent.R;

public class PhoneNumberFragment extends Fragment {

    @InjectView(R.id.list_view)
    ListView mListView;

    @Nullable private FragmentHost mFragmentHost;

    private PhoneNumberAdapter mPhoneNumberAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the settings layout, which must contain R.id.list_view for the injection in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_settings,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.inject(this, view);

        // Kept in a field because onItemClick reads rows through it.
        mPhoneNumberAdapter = new PhoneNumberAdapter();
        mListView.setAdapter(mPhoneNumberAdapter);
        // The title is set on every view creation, so it is restored when the view is rebuilt.
        getActivity().setTitle(getString(R.string.label_contact_call_centre));
        if (mFragmentHost != null) {
            mFragmentHost.setActionBarHasElevation(true);
            mFragmentHost.setShowBackButton(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentHost) {
            mFragmentHost = (FragmentHost) activity;
            mFragmentHost.setActionBarHasElevation(true);
            mFragmentHost.setShowBackButton(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentHost = null;
    }

    @OnItemClick(R.id.list_view)
    void onItemClick(int position) {
        // The click position comes from this same adapter, so it lies in 0..5 and data is
        // non-null.
        Pair<String, String> data = mPhoneNumberAdapter.getItem(position);
        // ACTION_DIAL opens the dialer with the number shown, without placing the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // For position 1 this builds "tel:(012) 422-2222".
        callIntent.setData(Uri.parse("tel:" + data.second));
        startActivity(callIntent);
    }

    private class PhoneNumberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Must equal the number of cases in getItem. Positions past the last case get null.
            return 6;
        }

        @Override
        public Pair<String, String> getItem(int position) {
            switch (position) {
                case 0:
                    return new Pair<String, String>("Johannesburg", "(011) 289-2222");
                case 1:
                    return new Pair<String, String>("Pretoria", "(012) 422-2222");
                case 2:
                    return new Pair<String, String>("Cape Town", "(021) 508-2222");
                case 3:
                    return new Pair<String, String>("Durban", "(031) 710-2222");
                case 4:
                    return new Pair<String, String>("Port Elizabeth", "(041) 395-2222");
                case 5:
                    return new Pair<String, String>("Bloemfontein", "(051) 503-2222");
            }

            // Null for out-of-range positions. getView then leaves the row's text as it was.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                // Reuses the settings row layout, which has title and subtitle views.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_setting, parent, false);
            }

            TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
            TextView subTitleTextView = (TextView) convertView.findViewById(R.id.subtitle);

            Pair<String, String> data = getItem(position);
            if (data != null) {
                titleTextView.setText(data.first);
                // Visibility is set on every bind, so the number shows whatever state the reused
                // row was in.
                subTitleTextView.setVisibility(View.VISIBLE);
                subTitleTextView.setText(data.second);
            }

            return convertView;
        }
    }

}
