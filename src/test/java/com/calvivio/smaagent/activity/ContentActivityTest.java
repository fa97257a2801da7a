/*
 * Robolectric tests of ContentActivity, the main screen: each test saves a country under
 * SelectedCountryCode, builds the activity and drives its tabs, lists, toolbar Up and web views
 * through the helpers. Every helper that acts idles the main looper afterwards so posted fragment
 * transactions and page changes have run before assertions read the view tree. start keeps its
 * controller in a field that recreate, newIntent and pause use, and a second start call replaces
 * it.
 */
package com.calvivio.smaagent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.calvivio.smaagent.R;
import com.calvivio.smaagent.fragment.AfricaFaqFragment;
import com.calvivio.smaagent.fragment.ContactUsFragment;
import com.calvivio.smaagent.fragment.FaqDetailFragment;
import com.calvivio.smaagent.fragment.FaqFragment;
import com.calvivio.smaagent.fragment.PagerFragment;
import com.calvivio.smaagent.fragment.PhoneNumberFragment;
import com.calvivio.smaagent.fragment.SettingsFragment;
import com.calvivio.smaagent.fragment.TwitterFBWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    /**
     * Set by start; after a second start in the same test it controls the newer activity.
     */
    private ActivityController<ContentActivity> controller;

    /**
     * The preference is committed synchronously before the activity is built, because the activity
     * reads the country while it starts.
     */
    private ContentActivity start(String country) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("SelectedCountryCode", country).commit();
        controller = Robolectric.buildActivity(ContentActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The fragment in R.id.container: PagerFragment at the root, or a screen pushed over it such
     * as FaqDetailFragment.
     */
    private static Fragment shown(ContentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Selects the page, then searches the shown fragment's child fragments by type; isInstance
     * also accepts subclasses, so asking for FaqFragment would match AfricaFaqFragment too.
     */
    private static <T extends Fragment> T tab(ContentActivity activity, int position, Class<T> type) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : shown(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Raised when no child fragment of that type exists, for example AfricaFaqFragment while
        // South Africa is saved.
        throw new AssertionError("no " + type.getSimpleName() + " in the pager");
    }

    private static ListView list(Fragment fragment) {
        // The list screens used here share a layout whose list has the id list_view.
        return (ListView) fragment.getView().findViewById(R.id.list_view);
    }

    private static void click(ListView list, int position) {
        // The shadow calls the list's item click listener for that position, as a real tap would.
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void up(ContentActivity activity) {
        // Presses the toolbar home item and requires the activity to report it handled, which the
        // tests expect even at the root.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean showsBackButton(ContentActivity activity) {
        // True when the toolbar shows the Up arrow.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private static String rowText(ListView list, int position, int id) {
        // getChildAt counts from the first visible row, so position equals child index only while
        // the list is scrolled to the top.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static ShadowWebView selfService(ContentActivity activity) {
        // Looked up afresh each time because recreate and a second start produce a new view tree.
        return shadowOf((WebView) activity.findViewById(R.id.dstv_web_view));
    }

    @Test
    public void mainScreenShowsFourTabsUnderTheToolbar() {
        ContentActivity activity = start("South Africa");
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertTrue(shown(activity) instanceof PagerFragment);
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
        // The strip's first child holds one view per page title, in page order.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        String[] titles = {"Self Service", "FAQs", "Contact Us", "Settings"};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // FlurryAgent session calls are checked through their log lines captured by ShadowLog; the
        // start line appears after setup, the end line only after pause and stop.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals("session start: ContentActivity")));
        controller.pause().stop();
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals("session end: ContentActivity")));
    }

    @Test
    public void selfServiceLoadsTheCountrysPageAndKeepsItAcrossRecreation() {
        ContentActivity activity = start("South Africa");
        WebView webView = (WebView) activity.findViewById(R.id.dstv_web_view);
        // South Africa loads the home page, with JavaScript and DOM storage on, a fixed user agent
        // and no cache clearing on a normal start.
        assertEquals("https://home.example", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals("DStv-SelfService/1.0.0 Mobile", webView.getSettings().getUserAgentString());
        assertFalse(shadowOf(webView).wasClearCacheCalled());

        // A link followed inside the page loads in the same view and survives recreation.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://home.example/bills");
        // recreate rebuilds the activity from saved state, so the followed link has to come back
        // from that state and not from the country's start page.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://home.example/bills", selfService(controller.get()).getLastLoadedUrl());

        // Other countries load the regional page with the name percent-encoded as UTF-8: ô becomes
        // %C3%B4 and the space %20, while the apostrophe stays unchanged.
        assertEquals("https://regional.example/?country=C%C3%B4te%20d'Ivoire",
                selfService(start("Côte d'Ivoire")).getLastLoadedUrl());
    }

    @Test
    public void faqTopicsOpenTheirEntriesAndUpReturnsToTheTabs() {
        ContentActivity activity = start("South Africa");
        FaqFragment faqs = tab(activity, 1, FaqFragment.class);
        // tab also matches subclasses, so this exact class check is what proves South Africa gets
        // the base FaqFragment.
        assertEquals(FaqFragment.class, faqs.getClass());
        // Row 1 is the second of the two South African topics.
        assertEquals("Payments and statements", rowText(list(faqs), 1, R.id.title));
        click(list(faqs), 1);

        assertTrue(shown(activity) instanceof FaqDetailFragment);
        assertEquals("Payments and statements", activity.getSupportActionBar().getTitle());
        assertTrue(showsBackButton(activity));
        // Elevation is in pixels, 8 dp times density, e.g. 16 px at density 2, with 0.01 allowed
        // for float rounding.
        assertEquals(8 * activity.getResources().getDisplayMetrics().density,
                activity.getSupportActionBar().getElevation(), 0.01f);
        ListView entries = list(shown(activity));
        // The payments topic's raw file yields two entries.
        assertEquals(2, entries.getCount());
        assertEquals("How can I pay my account?", rowText(entries, 0, R.id.title));
        assertTrue(rowText(entries, 0, R.id.body).startsWith("Pay by debit order"));
        // After rotation the restored entries keep their title and rows.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        assertEquals("Payments and statements", activity.getSupportActionBar().getTitle());
        assertEquals(2, list(shown(activity)).getCount());

        // Up pops the detail screen and restores the app name, the hidden Up arrow and zero
        // elevation.
        up(activity);
        assertTrue(shown(activity) instanceof PagerFragment);
        assertFalse(showsBackButton(activity));
        assertEquals(0f, activity.getSupportActionBar().getElevation(), 0f);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        // At the root, Up is consumed and changes nothing.
        up(activity);
        assertTrue(shown(activity) instanceof PagerFragment);

        // This second start replaces controller, so the count below reads the Kenya activity,
        // whose one topic also yields two entries.
        AfricaFaqFragment africa = tab(start("Kenya"), 1, AfricaFaqFragment.class);
        click(list(africa), 0);
        assertEquals(2, list(shown(controller.get())).getCount());
    }

    @Test
    public void contactUsDialsTheCallCentreAndOpensTwitterOrItsStorePage() {
        ContentActivity activity = start("South Africa");
        click(list(tab(activity, 2, ContactUsFragment.class)), 0);
        assertTrue(shown(activity) instanceof PhoneNumberFragment);
        ListView numbers = list(shown(activity));
        // The phone number screen lists six numbers; row 2 dials the number checked below.
        assertEquals(6, numbers.getCount());
        click(numbers, 2);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL opens the dialler with the number filled in without placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:(021) 508-2222", dial.getDataString());

        // Up first so the pager, and with it the Contact Us page, is shown again.
        up(activity);
        click(list(tab(activity, 2, ContactUsFragment.class)), 1);
        TwitterFBWebFragment twitter = (TwitterFBWebFragment) shown(activity);
        View view = twitter.getView();
        assertEquals("https://twitter.example/selfservice",
                shadowOf((WebView) view.findViewById(R.id.twitter_fb_webview)).getLastLoadedUrl());
        assertEquals("Open in Twitter", ((TextView) view.findViewById(R.id.openInTextView)).getText().toString());
        view.findViewById(R.id.openHolder).performClick();
        // While the app is not installed, tapping the open-in row starts the store page for its
        // package.
        assertEquals("market://details?id=com.twitter.android", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.twitter.android";
        // Once the package counts as installed, the same tap starts the page URL instead and the
        // Twitter icon shows.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        shadowOf(Looper.getMainLooper()).idle();
        view.findViewById(R.id.openHolder).performClick();
        assertEquals("https://twitter.example/selfservice", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(R.drawable.twitter, shadowOf(((ImageView) view.findViewById(R.id.openInImageView)).getDrawable()).getCreatedFromResId());

        up(activity);
        // The Facebook row gets its own label and icon and, with no Facebook app installed, the
        // store page for its package.
        click(list(tab(activity, 2, ContactUsFragment.class)), 2);
        view = shown(activity).getView();
        assertEquals("Open in Facebook", ((TextView) view.findViewById(R.id.openInTextView)).getText().toString());
        assertEquals(R.drawable.facebook, shadowOf(((ImageView) view.findViewById(R.id.openInImageView)).getDrawable()).getCreatedFromResId());
        view.findViewById(R.id.openHolder).performClick();
        assertEquals("market://details?id=com.facebook.katana", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void changingTheCountryInSettingsRefreshesTheRunningMainScreen() {
        ContentActivity activity = start("South Africa");
        ListView settings = list(tab(activity, 3, SettingsFragment.class));
        assertEquals("South Africa", rowText(settings, 0, R.id.subtitle));
        click(settings, 0);
        Intent select = shadowOf(activity).getNextStartedActivity();
        // Settings sets IGNORE_EXISTING so the picker lists countries despite the saved one.
        assertTrue(select.getBooleanExtra("IGNORE_EXISTING", false));

        CountrySelectActivity countries = Robolectric.buildActivity(CountrySelectActivity.class, select).setup().get();
        // Row 4 is Kenya in the sorted list, as CountrySelectActivityTest checks.
        shadowOf((ListView) countries.findViewById(R.id.countriesListView)).performItemClick(4);
        // The picker's intent is delivered to the running activity as a new intent, matching its
        // CLEAR_TOP and SINGLE_TOP flags, rather than building another activity.
        controller.newIntent(shadowOf(countries).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();

        // The new intent reloads the regional page for Kenya, and the web view's cache is cleared
        // this time.
        assertEquals("https://regional.example/?country=Kenya", selfService(activity).getLastLoadedUrl());
        assertTrue(selfService(activity).wasClearCacheCalled());
        // The FAQ tab now holds AfricaFaqFragment, so the pages were rebuilt for the new country.
        tab(activity, 1, AfricaFaqFragment.class);
        assertEquals("Kenya", rowText(list(tab(activity, 3, SettingsFragment.class)), 0, R.id.subtitle));
    }
}
