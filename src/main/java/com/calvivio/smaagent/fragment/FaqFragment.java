/*
 * Shows a list of FAQ topic titles from getTopics and, on a tap, has the hosting FragmentHost show
 * FaqDetailFragment with that topic's title and raw resource. Subclasses replace only getTopics;
 * since onViewCreated and onItemClick each call it separately, it must return the same topics in
 * the same order every time, or a row opens a different topic than it shows.
 */
package com.calvivio.smaagent.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Pair;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the FAQ topics for South Africa; tapping one shows its entries in FaqDetailFragment.
 */
public class FaqFragment extends Fragment {

    @InjectView(R.id.list_view)
    ListView mListView;

    /**
     * Each topic's title, and the raw JSON resource that holds its entries.
     */
    List<Pair<String, Integer>> getTopics() {
        // Returns a fixed-size list that is rebuilt on each call; row 0 is the account topic, row
        // 1 payments.
        return Arrays.asList(
                new Pair<String, Integer>("My account", R.raw.faq_account),
                new Pair<String, Integer>("Payments and statements", R.raw.faq_payments));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the settings layout; only its R.id.list_view is bound.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.inject(this, view);
        // Titles are copied in topic order, so list position n is topic n when onItemClick looks
        // it up.
        List<String> titles = new ArrayList<String>();
        for (Pair<String, Integer> topic : getTopics()) {
            titles.add(topic.first);
        }
        mListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item_setting, R.id.title, titles));
    }

    @OnItemClick(R.id.list_view)
    void onItemClick(int position) {
        // The topic is looked up again by row position instead of being kept from onViewCreated.
        Pair<String, Integer> topic = getTopics().get(position);
        // When the activity is not a FragmentHost the lookup still runs, but nothing is shown.
        if (getActivity() instanceof FragmentHost) {
            ((FragmentHost) getActivity()).showFragment(FaqDetailFragment.newInstance(topic.first, topic.second));
        }
    }
}
