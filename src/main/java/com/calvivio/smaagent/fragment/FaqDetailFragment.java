/*
 * Shows a list of question-and-answer entries read from a raw JSON resource whose id, along with
 * the page title, comes from the fragment arguments. onCreate parses the resource once into mFAQs.
 * onViewCreated binds the list view and gives it an adapter that reads mFAQs straight from the
 * fragment. A null mFAQs, whether from a missing id or a parse failure, shows as an empty list.
 * When the activity implements FragmentHost, it is told to show action-bar elevation and a back
 * button, both on attach and each time the view is created.
 */
package com.calvivio.smaagent.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calvivio.smaagent.FragmentHost;
import com.calvivio.smaagent.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqDetailFragment extends Fragment {

    @InjectView(R.id.list_view)
    ListView mListView;

    @Nullable ArrayList<Pair<String, String>> mFAQs;

    @Nullable private FragmentHost mFragmentHost;

    /**
     * Build the fragment through this method: onCreate reads "arg.faqs" and onViewCreated reads
     * "arg.title". The title is stored as a serializable String and read back with getString.
     */
    public static FaqDetailFragment newInstance(@NonNull String pageTitle, int resId) {
        FaqDetailFragment faqDetailFragment = new FaqDetailFragment();
        Bundle args = new Bundle();
        args.putInt("arg.faqs", resId);
        args.putSerializable("arg.title", pageTitle);
        faqDetailFragment.setArguments(args);
        return faqDetailFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing id defaults to -1, and only positive ids are read, so mFAQs then stays null
        // and the list is empty.
        int faqResId = getArguments().getInt("arg.faqs", -1);
        if (faqResId > 0) {
            try {
                mFAQs = readJsonFromRawFile(faqResId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq_details,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come first, because mListView is null until then.
        ButterKnife.inject(this, view);
        mListView.setAdapter(new FaqDetailAdapter());
        // mFragmentHost is set in onAttach, which runs earlier. Repeating the calls here applies
        // them again each time the view is recreated.
        if (mFragmentHost != null) {
            mFragmentHost.setActionBarHasElevation(true);
            mFragmentHost.setShowBackButton(true);
        }

        getActivity().setTitle(getArguments().getString("arg.title"));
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

    /**
     * Reads the whole resource as UTF-8 in 1024-character chunks into one string, closing the
     * stream in finally. It then expects a JSON array of objects, each holding "title" and "body"
     * strings. For example, [{"title":"A","body":"<b>B</b>"}] gives one pair ("A", "<b>B</b>").
     */
    private ArrayList<Pair<String, String>> readJsonFromRawFile(int resId) throws JSONException {
        InputStream is = getResources().openRawResource(resId);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        JSONArray arr = new JSONArray(writer.toString());
        ArrayList<Pair<String, String>> faqs = new ArrayList<Pair<String, String>>();
        for (int i = 0; i < arr.length(); i++) {
            // Each element must be an object. A missing "title" or "body" makes getString throw
            // JSONException, which discards the whole list.
            JSONObject obj = (JSONObject) arr.get(i);
            faqs.add(new Pair<String, String>(obj.getString("title"), obj.getString("body")));
        }
        return faqs;
    }

    /**
     * Reads the outer fragment's mFAQs on every call, treating null as zero rows.
     */
    private class FaqDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFAQs != null ? mFAQs.size() : 0;
        }

        @Nullable
        @Override
        public Pair<String, String> getItem(int position) {
            return mFAQs != null ? mFAQs.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_faq_detail, parent, false);
            }

            TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
            TextView bodyTextView = (TextView) convertView.findViewById(R.id.body);

            Pair<String, String> data = getItem(position);
            if (data != null) {
                titleTextView.setText(data.first);
                // The title is set as plain text and the body is parsed as HTML, so markup in
                // "body" is rendered.
                bodyTextView.setText(Html.fromHtml(data.second));
            }

            return convertView;
        }
    }

}
