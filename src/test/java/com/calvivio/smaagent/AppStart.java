/*
 * Walks the app one screen at a time: start resolves and builds an activity and drains the main
 * looper, show prints its visible texts and saves a PNG, and the loop then follows whatever
 * activity that screen started next. The walk ends when a screen starts nothing.
 */
package com.calvivio.smaagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.smaagent.model.Country;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as a phone's launcher does, prints each screen's title and texts
 * and writes it to target/screen-N.png. With -Dcountry=NAME it taps that country in the list;
 * with -Dtab=N it then opens tab N of the main screen. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity in this package answering MAIN with LAUNCHER; if none does,
        // get(0) throws IndexOutOfBoundsException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent intent = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        String country = System.getProperty("country", "");
        // screen numbers the output files: the launcher activity writes screen-1.png, the activity
        // it starts screen-2.png, and so on.
        for (int screen = 1; intent != null; screen++) {
            Activity activity = start(intent);
            String tab = System.getProperty("tab", "");
            // The tab is applied on every screen that has a view pager; a non-numeric tab makes
            // Integer.parseInt throw.
            if (activity.findViewById(R.id.view_pager) != null && !tab.isEmpty()) {
                ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(Integer.parseInt(tab), false);
                shadowOf(Looper.getMainLooper()).idle();
            }
            show(activity, screen);
            // Taken before any tap so a screen that forwards by itself still leads on; a country
            // tap below replaces it with the activity that tap started.
            intent = shadowOf(activity).getNextStartedActivity();
            ListView countries = (ListView) activity.findViewById(R.id.countriesListView);
            // With no country property the name is empty and matches no entry, so the list is
            // scanned but nothing is tapped.
            for (int i = 0; countries != null && i < countries.getCount(); i++) {
                if (((Country) countries.getItemAtPosition(i)).name.equals(country)) {
                    // setSelection scrolls the row into view so a child view exists for it; the
                    // child index is the position minus the first visible position, e.g. position
                    // 12 with row 8 first visible is child 4.
                    countries.setSelection(i);
                    shadowOf(Looper.getMainLooper()).idle();
                    System.out.println("-- tapped " + country);
                    countries.performItemClick(countries.getChildAt(i - countries.getFirstVisiblePosition()), i, i);
                    intent = shadowOf(activity).getNextStartedActivity();
                }
            }
        }
    }

    private static Activity start(Intent intent) throws IOException {
        try {
            // Loads the component's class by name; asSubclass throws ClassCastException if it is
            // not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // Wrapped so the method declares only IOException, like the rest of the walk.
            throw new IOException(e);
        }
    }

    private static void show(Activity activity, int screen) throws IOException {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the configured screen qualifiers
        // fix.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String file = "target/screen-" + screen + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-> " + file);
    }

    private static void printTexts(View view) {
        // A view that is not shown or lies wholly off screen is skipped along with all its
        // children, so only visible text is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Text views with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
