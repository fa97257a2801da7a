/*
 * Tests the country picker's three ways in: with nothing saved it lists countries and a choice
 * saves it, logs a countryChanged event and opens ContentActivity; with a country saved it
 * forwards without a list; with IGNORE_EXISTING it lists again and offers Up. saveCountry commits
 * the preference before each activity is built.
 */
package com.calvivio.smaagent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.smaagent.R;
import com.calvivio.smaagent.model.Country;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric gives each test fresh preferences, so the first test starts with no saved country.
 */
@RunWith(RobolectricTestRunner.class)
public class CountrySelectActivityTest {

    private static void saveCountry(String country) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("SelectedCountryCode", country).commit();
    }

    @Test
    public void firstStartListsCountriesAndChoosingOneOpensTheMainScreen() {
        CountrySelectActivity activity = Robolectric.buildActivity(CountrySelectActivity.class).setup().get();
        assertEquals("Select Country", activity.getSupportActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(R.id.countriesListView);
        // Sorted ignoring case: "eSwatini" stands between the B and G names.
        String[] first = {"Angola", "Botswana", "eSwatini", "Ghana"};
        for (int i = 0; i < first.length; i++) {
            assertEquals(first[i], ((Country) list.getItemAtPosition(i)).name);
        }
        // Row 4 in the view is Kenya, the item performItemClick(4) chooses below.
        assertEquals("Kenya", ((TextView) list.getChildAt(4).findViewById(R.id.countryNameTextView)).getText());

        shadowOf(list).performItemClick(4);

        assertEquals("Kenya", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("SelectedCountryCode", null));
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log ->
                log.msg.startsWith("event countryChanged") && log.msg.contains("newCountry=Kenya")
                        && log.msg.contains("oldCountry=none")));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), started.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP lets a running ContentActivity take the choice as a new
        // intent, which the settings flow in ContentActivityTest relies on.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
        // The cache-invalidation extra is set on the first choice too.
        assertTrue(started.getBooleanExtra("arg.invalidate_cache", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartShowsTheSplashAndForwardsToTheMainScreen() {
        saveCountry("Kenya");
        CountrySelectActivity activity = Robolectric.buildActivity(CountrySelectActivity.class).setup().get();
        // No list view exists because the splash is shown instead of the country list.
        assertEquals(null, activity.findViewById(R.id.countriesListView));
        assertEquals(ContentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changingTheCountryOffersUpAndLogsTheOldOne() {
        // Zambia is saved first so the event can name it as the old country.
        saveCountry("Zambia");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountrySelectActivity.class)
                .putExtra("IGNORE_EXISTING", true);
        CountrySelectActivity activity = Robolectric.buildActivity(CountrySelectActivity.class, intent).setup().get();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ListView list = (ListView) activity.findViewById(R.id.countriesListView);
        // Row 0 is Angola, the first name in the sorted list.
        shadowOf(list).performItemClick(0);
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log ->
                log.msg.contains("newCountry=Angola") && log.msg.contains("oldCountry=Zambia")));

        // Up is checked on a fresh instance built from the same intent; pressing it finishes the
        // picker.
        CountrySelectActivity second = Robolectric.buildActivity(CountrySelectActivity.class, intent).setup().get();
        MenuItem up = new RoboMenuItem(android.R.id.home);
        assertTrue(second.onOptionsItemSelected(up));
        assertTrue(second.isFinishing());
    }
}
