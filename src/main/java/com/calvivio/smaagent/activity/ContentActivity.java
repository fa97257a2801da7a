/*
 * Main screen: a toolbar above a frame into which fragments are swapped, starting with a
 * PagerFragment. Through FragmentHost it exposes navigation to another fragment, the toolbar
 * shadow and the up arrow. When it is launched, or handed a new intent whose extras carry a
 * downloaded PDF path, it opens that file in an external viewer if one is installed. The up button
 * pops the fragment back stack. Analytics sessions open in onStart and close in onStop.
 */
package com.calvivio.smaagent.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.calvivio.smaagent.FragmentHost;
import com.calvivio.smaagent.R;
import com.calvivio.smaagent.fragment.PagerFragment;
import com.calvivio.smaagent.service.PdfDownloadService;

import java.io.File;
import java.util.List;

public class ContentActivity extends ActionBarActivity implements FragmentHost {

    /**
     * ButterKnife fills these two fields in onCreate through the generated injector, so they are
     * null before that.
     */
    @InjectView(R.id.container)
    FrameLayout mContentView;

    @InjectView(R.id.splash)
    ImageView mSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // Injection must come after setContentView, because it looks the views up in the inflated
        // layout.
        ButterKnife.inject(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.app_name));

        // On recreation the fragment manager restores the earlier fragments itself, so a fresh
        // PagerFragment is added only on first creation, and without back-stack history.
        if (savedInstanceState == null) {
            showFragment(new PagerFragment(), false);
        }

        showContent();
        // The launching intent may itself carry the path of a PDF downloaded earlier.
        openPdfIfDownloaded(getIntent().getExtras());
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the original launch
        // intent.
        setIntent(intent);
        // Each new intent resets the screen to a fresh PagerFragment, and because addAsHistory is
        // false it is not put on the back stack.
        showFragment(new PagerFragment(), false);
        openPdfIfDownloaded(intent.getExtras());

    }

    private void openPdfIfDownloaded(Bundle extras) {
        // Only an intent that carries the path extra is about a PDF, so the viewer check comes
        // inside.
        if (extras != null && extras.containsKey(PdfDownloadService.DOWNLOADED_PDF_PATH)) {
            // The viewer check comes before the path is read, so a device with no viewer gets the
            // toast even when the path is null.
            if (!canDeviceOpenFile(this, "pdf")) {
                Toast.makeText(this, "No app available to open a pdf", Toast.LENGTH_SHORT).show();
            } else {
                String path = extras.getString(PdfDownloadService.DOWNLOADED_PDF_PATH);
                if (path != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
                    intent.setType(mimeType);
                    File file = new File(path);
                    // If the file is gone, nothing is shown. setDataAndType then replaces the
                    // type-only setting above.
                    if (file.exists()) {
                        intent.setDataAndType(Uri.fromFile(file), mimeType);
                        // Starting the viewer can still throw, and any such failure is reported as
                        // a toast instead of crashing the activity.
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(this, "There was a problem opening the downloaded file", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }


    /**
     * Resolves the extension to a MIME type and asks the package manager for activities that
     * handle ACTION_VIEW for it. The result is true when at least one activity is found.
     */
    public static boolean canDeviceOpenFile(Context context, String fileExtension) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String mimeType = myMime.getMimeTypeFromExtension(fileExtension);
        intent.setType(mimeType);
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the search to activities that an implicit startActivity could
        // actually pick.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list != null && list.size() > 0)
            return true;
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Up pops one back-stack entry if there is one. The item counts as handled even when
            // the stack is empty.
            case android.R.id.home:

                FragmentManager fragmentManager = getSupportFragmentManager();
                int count = fragmentManager.getBackStackEntryCount();
                if (count > 0) {
                    fragmentManager.popBackStack();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void hideContent() {
        mContentView.setVisibility(FrameLayout.GONE);
        mSplash.setVisibility(ImageView.VISIBLE);
    }

    /**
     * Shows the fragment frame and hides the splash image. onCreate calls it after the first
     * fragment is set up.
     */
    private void showContent() {
        mContentView.setVisibility(FrameLayout.VISIBLE);
        mSplash.setVisibility(ImageView.GONE);
    }

    /*package*/ void showFragment(Fragment fragment, boolean addAsHistory) {
        // The fragment's simple class name serves both as its tag and as the back-stack entry
        // name, for example "PagerFragment".
        FragmentManager manager = getSupportFragmentManager();
        String backStackTag = fragment.getClass().getSimpleName();

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, fragment, backStackTag);
        // Only history entries get the open transition and a back-stack entry, which the up button
        // or the back key can later pop.
        if (addAsHistory) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.addToBackStack(backStackTag);
        }
        // commit schedules the transaction on the main thread instead of running it at once.
        transaction.commit();
    }

    /**
     * A fragment shown at a hosted fragment's request is always added to history.
     */
    @Override
    public void showFragment(Fragment fragment) {
        showFragment(fragment, true);
    }

    @Override
    public void setActionBarHasElevation(boolean hasElevation) {
        float elevation = 0;
        if (hasElevation) {
            // Converts 8 dp to pixels for the current screen density; at density 2.0 that is 16
            // px. Passing false leaves 0, which removes the shadow.
            elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        }
        // The toolbar is installed as the action bar in onCreate, so this guards only against
        // calls made before that.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(elevation);
        }
    }

    @Override
    public void setShowBackButton(boolean showBackButton) {
        if (getSupportActionBar() != null) {
            // The up arrow's taps arrive in onOptionsItemSelected as android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(showBackButton);
        }
    }
}
