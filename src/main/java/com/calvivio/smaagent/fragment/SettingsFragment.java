/*
 * Shows one "Country" row whose subtitle is the saved country and, on a tap, starts
 * CountrySelectActivity so it can be changed. The country is read from the default preferences
 * under SelectedCountryCode, with Constants.SA_COUNTRY when nothing is saved, once per
 * onViewCreated, so the row reflects a change only when the view is built again.
 */
package com.calvivio.smaagent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.calvivio.smaagent.Constants;
import com.calvivio.smaagent.R;
import com.calvivio.smaagent.activity.CountrySelectActivity;

/**
 * Shows the saved country; tapping it opens the country list to change it.
 */
public class SettingsFragment extends Fragment {

    @InjectView(R.id.list_view)
    ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same layout is reused by the FAQ and contact screens, which bind only its
        // R.id.list_view.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.inject(this, view);
        // The same key and default that WebFragment and PagerFragment read.
        final String country = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("SelectedCountryCode", Constants.SA_COUNTRY);
        // The anonymous adapter overrides getView because ArrayAdapter itself fills only
        // R.id.title; the subtitle must be set and made visible by hand.
        mListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item_setting, R.id.title, new String[]{"Country"}) {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // super.getView reuses convertView when given and writes "Country" into the title.
                View row = super.getView(position, convertView, parent);
                TextView subTitleTextView = (TextView) row.findViewById(R.id.subtitle);
                // Visibility is set on each call, so a recycled row never keeps a hidden subtitle.
                subTitleTextView.setVisibility(View.VISIBLE);
                // The final local is captured when the adapter is made; changing the preference
                // later does not update this row.
                subTitleTextView.setText(country);
                return row;
            }
        });
    }

    @OnItemClick(R.id.list_view)
    void onItemClick(int position) {
        Intent intent = new Intent(getActivity(), CountrySelectActivity.class);
        // With IGNORE_EXISTING the country picker shows its list even though a country is already
        // saved, as CountrySelectActivityTest checks, instead of forwarding straight to the main
        // screen.
        intent.putExtra("IGNORE_EXISTING", true);
        startActivity(intent);
    }
}
