package com.calvivio.smaagent.fragment;

import android.util.Pair;

import com.calvivio.smaagent.R;

import java.util.Collections;
import java.util.List;

/**
 * The FAQ topics for every country other than South Africa.
 */
public class AfricaFaqFragment extends FaqFragment {

    @Override
    List<Pair<String, Integer>> getTopics() {
        return Collections.singletonList(new Pair<String, Integer>("Payments and reconnection", R.raw.faq_africa));
    }
}
