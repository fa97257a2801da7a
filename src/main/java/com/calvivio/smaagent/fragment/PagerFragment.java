/*
 * Home screen with four tabs: a PagerSlidingTabStrip linked to a ViewPager whose state adapter
 * builds a self-service web page, a country-dependent FAQ page, a contact page and a settings
 * page. Default shared preferences are loaded in onViewCreated before the adapter exists, because
 * building tab 1 reads the selected country from them. When the activity implements FragmentHost,
 * it is told to drop action-bar elevation and hide the back button, both on attach and on view
 * creation.
 */
package com.calvivio.smaagent.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;
import com.calvivio.smaagent.Constants;
import com.calvivio.smaagent.FragmentHost;
import com.calvivio.smaagent.R;

public class PagerFragment extends Fragment {

    @InjectView(R.id.tabs)
    PagerSlidingTabStrip mTabStrip;
    @InjectView(R.id.view_pager)
    ViewPager mViewPager;

    @Nullable private FragmentHost mFragmentHost;

    private SharedPreferences mSharedpreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.inject(this, view);
        // Must be assigned before the pager asks the adapter for tab 1, which reads it.
        mSharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        getActivity().setTitle(getString(R.string.app_name));

        // The child fragment manager makes the tab pages belong to this fragment rather than to
        // the activity.
        TabsFragmentPagerAdapter fragmentPagerAdapter = new TabsFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(fragmentPagerAdapter);
        // The strip is linked after the adapter is set, since it takes its tab count and titles
        // from the pager's adapter.
        mTabStrip.setViewPager(mViewPager);

        if (mFragmentHost != null) {
            mFragmentHost.setActionBarHasElevation(false);
            mFragmentHost.setShowBackButton(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentHost) {
            mFragmentHost = (FragmentHost) activity;
            mFragmentHost.setActionBarHasElevation(false);
            mFragmentHost.setShowBackButton(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentHost = null;
    }

    /**
     * getItem runs whenever a page is created or recreated, so tab 1's country check reflects the
     * preference at that moment. getCount's fixed 4 must match the cases in getItem and
     * getPageTitle.
     */
    private class TabsFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public TabsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // A country change puts this flag on the intent; it is taken once, so the cache
                    // is cleared for that change only.
                    Intent intent = getActivity().getIntent();
                    boolean invalidateCache = intent.getBooleanExtra("arg.invalidate_cache", false);
                    intent.removeExtra("arg.invalidate_cache");
                    return WebFragment.newInstance(invalidateCache);
                case 1:
                    // With no stored code the default is SA_COUNTRY, so FaqFragment is shown.
                    String countryName = mSharedpreferences.getString("SelectedCountryCode", Constants.SA_COUNTRY);
                    return Constants.SA_COUNTRY.equals(countryName) ? new FaqFragment() : new AfricaFaqFragment();
                case 2:
                    return new ContactUsFragment();
                case 3:
                    return new SettingsFragment();
            }
            // Reached only for positions outside 0..3, which a count of 4 does not produce. It
            // falls back to the web page without clearing the cache.
            return WebFragment.newInstance(false);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.label_self_service);
                case 1:
                    return getString(R.string.label_faqs);
                case 2:
                    return getString(R.string.label_contact_us);
                case 3:
                    return getString(R.string.label_settings);
            }
            // The same out-of-range fallback, matching the web page that getItem returns.
            return getString(R.string.label_self_service);
        }
    }
}
