/*
 * Tests that statement links in the Self Service page start PdfDownloadService, which fetches the
 * PDF with the web view's cookies, saves it to external storage and posts a notification whose tap
 * makes ContentActivity open a PDF viewer. setUp starts a loopback server on a free port that
 * records each request's Cookie header and answers 403 for paths containing "refused" and 200 with
 * PDF otherwise, then mounts external storage and starts ContentActivity for South Africa;
 * tearDown stops the server.
 */
package com.calvivio.smaagent.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.calvivio.smaagent.R;
import com.calvivio.smaagent.activity.ContentActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A server on loopback stands in for the statement server, and an activity registered for
 * application/pdf for the phone's PDF viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfDownloadServiceTest {

    /**
     * The body the server sends and the saved file is compared against.
     */
    private static final byte[] PDF = "%PDF-1.4 statement".getBytes(StandardCharsets.US_ASCII);

    private HttpServer server;
    /**
     * Cookie header of each request in arrival order; getFirst gives null for a request with no
     * cookie.
     */
    private final List<String> cookies = new ArrayList<String>();
    private ActivityController<ContentActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress in each test.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
            boolean refused = exchange.getRequestURI().getPath().contains("refused");
            // For 403 the length -1 tells HttpServer no body follows; for 200 the exact PDF length
            // is declared before writing it.
            exchange.sendResponseHeaders(refused ? 403 : 200, refused ? -1 : PDF.length);
            if (!refused) {
                exchange.getResponseBody().write(PDF);
            }
            // Closing the exchange ends the response so the client's read completes.
            exchange.close();
        });
        server.start();
        // Marked mounted so the service can write to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("SelectedCountryCode", "South Africa").commit();
        controller = Robolectric.buildActivity(ContentActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Follows a link in the Self Service page and returns the service intent it started, if any. */
    private Intent followLink(String url) {
        WebView webView = (WebView) controller.get().findViewById(R.id.dstv_web_view);
        // The cookie is set for the link's URL so the test can see whether the download request
        // carries it.
        CookieManager.getInstance().setCookie(url, "session=abc");
        // The client must report every link as handled, whether it loads the link in the view or
        // starts the download.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        // Null when the link started no service.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private void download(Intent intent) {
        // onHandleIntent is called directly on the test thread, so the download has finished when
        // this returns.
        Robolectric.buildService(PdfDownloadService.class, intent).create().get().onHandleIntent(intent);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void statementLinkDownloadsThePdfAndItsNotificationOpensIt() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        ContentActivity activity = controller.get();
        // An ordinary link starts no service and is loaded in the web view.
        assertNull(followLink(base + "/bills"));
        assertEquals(base + "/bills",
                shadowOf((WebView) activity.findViewById(R.id.dstv_web_view)).getLastLoadedUrl());

        // Both this mixed-case path and the lowercase one in the refused test start the service.
        download(followLink(base + "/Account/DownloadStatement?month=11"));

        // The latest request carried the web view's cookie for the link.
        assertEquals("session=abc", cookies.get(cookies.size() - 1));
        File pdf = new File(Environment.getExternalStorageDirectory(), "DSTV/statement.pdf");
        assertArrayEquals(PDF, Files.readAllBytes(pdf.toPath()));
        // No notification with id 1 is left posted; id 2 is the finished download.
        assertNull(shadowOf(notifications()).getNotification(1));
        Notification done = shadowOf(notifications()).getNotification(2);
        assertEquals("Statement downloaded", shadowOf(done).getContentTitle().toString());

        Intent tapped = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(ContentActivity.class.getName(), tapped.getComponent().getClassName());
        IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW);
        viewer.addCategory(Intent.CATEGORY_DEFAULT);
        viewer.addDataType("application/pdf");
        // Registers a fake viewer for application/pdf so ACTION_VIEW can resolve; without one the
        // activity shows the toast checked in the next test.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("viewer.pdf", "viewer.pdf.View"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("viewer.pdf", "viewer.pdf.View"), viewer);
        // Delivered to the running activity as a new intent, as a notification tap would do.
        controller.newIntent(tapped);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(pdf), view.getData());
    }

    @Test
    public void refusedDownloadLeavesNoNotificationAndNoViewerGivesAToast() {
        download(followLink("http://127.0.0.1:" + server.getAddress().getPort() + "/downloadstatement/refused"));
        // A 403 leaves no notification at all.
        assertEquals(0, shadowOf(notifications()).size());

        // A start without a downloaded file says nothing about PDFs.
        assertNull(ShadowToast.getLatestToast());
        // A path extra alone makes the activity try to open a PDF; with no viewer registered it
        // shows a toast instead.
        controller.newIntent(new Intent().putExtra(PdfDownloadService.DOWNLOADED_PDF_PATH, "/statement.pdf"));
        assertEquals("No app available to open a pdf", ShadowToast.getTextOfLatestToast());
    }
}
