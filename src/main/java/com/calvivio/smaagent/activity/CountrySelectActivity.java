/*
 * Decides on creation whether a country must be chosen. If default shared preferences hold no
 * saved country name, or the intent asks to ignore the saved one, it lists the country names from
 * a bundled JSON array resource, sorted case-insensitively. Otherwise it shows a splash layout and
 * forwards straight to ContentActivity. Tapping a country saves its name, logs an analytics event
 * with the new and previous names, and returns to ContentActivity with flags that reuse an
 * instance already in the task.
 */
package com.calvivio.smaagent.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calvivio.smaagent.R;
import com.calvivio.smaagent.model.Country;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CountrySelectActivity extends ActionBarActivity {
    private SharedPreferences sharedpreferences;
    /**
     * Filled and sorted only in the picker branch of onCreate. The adapter wraps this same list,
     * so a clicked position indexes straight into it.
     */
    private List<Country> countries;

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
            // The key says "code" but it stores the country's display name. It is read before
            // being overwritten so the event can report the old value.
            String previousCountryName = sharedpreferences.getString("SelectedCountryCode", null);
            Country country = countries.get(position);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("SelectedCountryCode",country.name);
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();
            HashMap<String,String> parms = new HashMap<String, String>();
            parms.put("newCountry", country.name);
            // On the first selection there is no previous value, so "none" is logged as the old
            // country.
            if(previousCountryName != null) {
                parms.put("oldCountry", previousCountryName);
            }else{
                parms.put("oldCountry", "none");
            }
            FlurryAgent.logEvent("countryChanged",parms);

            Intent intent = new Intent(view.getContext(), ContentActivity.class);
            // CLEAR_TOP together with SINGLE_TOP brings an existing ContentActivity to the front
            // and delivers this intent to its onNewIntent, instead of creating a second instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("arg.invalidate_cache",true);
            startActivity(intent);
            // Finishing removes the picker, so pressing back from the content screen does not
            // return to it.
            CountrySelectActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean ignoreExisting = false;

        if(getIntent() != null){
            // The IGNORE_EXISTING extra forces the picker even when a country is already saved,
            // which is how the choice can be changed.
            ignoreExisting = getIntent().getBooleanExtra("IGNORE_EXISTING", false);
        }

        String countryName = getCountryName();
        // When the key is absent getCountryName returns "", so a first launch always shows the
        // picker.
        if (ignoreExisting || countryName.isEmpty()) {

            setContentView(R.layout.activity_country_select);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The up arrow appears only when a country is already saved. On a first run the user
            // has to pick one.
            if(!countryName.isEmpty()){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            setTitle("Select Country");

            // Neither step throws: a read or parse error is printed and the list ends up empty.
            final String json = readJsonFromRawCountries();
            countries = deSerializeJson(json);

            ListView countriesListView = (ListView) findViewById(R.id.countriesListView);
            // Sorting happens before the adapter is created. The comparison ignores case, so
            // "angola" sorts before "Botswana".
            Collections.sort(countries, new Comparator<Country>() {
                public int compare(@NonNull Country c1, @NonNull Country c2) {
                    return c1.name.compareToIgnoreCase(c2.name);
                }
            });
            ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(this, R.layout.list_item_country_view, countries) {
                @Override
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                    // A recycled row view is reused, and a new row is inflated only when none is
                    // offered.
                    View newView = convertView;
                    if (newView == null) {
                        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Passing parent with false applies the parent's layout params without
                        // attaching the row, because the ListView attaches it itself.
                        newView = li.inflate(R.layout.list_item_country_view, parent, false);
                    }

                    TextView tv = (TextView) newView.findViewById(R.id.countryNameTextView);
                    final Country c = getItem(position);
                    tv.setText(c.name);
                    return newView;
                }

            };

            countriesListView.setAdapter(adapter);
            countriesListView.setOnItemClickListener(mOnItemClickListener);
        } else {
            // A country is already chosen, so the activity shows the splash layout, starts
            // ContentActivity and finishes, which keeps this screen off the back stack.
            setContentView(R.layout.activity_splash);
            Intent intent = new Intent(getApplicationContext(), ContentActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up simply closes the picker and returns to whatever started it.
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Expects a top-level JSON array of strings. For example, ["Kenya","Ghana"] yields two Country
     * objects, each with name set from one element. On a parse error the exception is printed and
     * the list is returned as it stands.
     */
    private ArrayList<Country> deSerializeJson(String json) {
        ArrayList<Country> countryArrayList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                Country country = new Country();
                country.name = jsonArray.getString(i);
                countryArrayList.add(country);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return countryArrayList;
    }

    private String readJsonFromRawCountries() {
        // Reads the whole raw resource as UTF-8 in chunks of 1024 characters. On an IOException,
        // the text read so far is returned.
        InputStream inputStream = getResources().openRawResource(R.raw.countries);
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The raw stream is closed in finally, so it is released whether reading succeeds
                // or fails.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return writer.toString();
    }

    private String getCountryName() {
        // Returns the saved country name, or "" when none has been stored.
        return sharedpreferences.getString("SelectedCountryCode", "");
    }
}
