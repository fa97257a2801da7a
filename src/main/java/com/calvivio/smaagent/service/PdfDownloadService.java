/*
 * Downloads a PDF over HTTP on the IntentService worker thread, sending the caller's cookie, and
 * writes it to one fixed file in external storage, replacing the earlier download.
 * startActionDownloadPdf puts the URL and cookie into an intent, and onHandleIntent takes them out
 * again. The download runs between showing an ongoing notification and cancelling it.
 * showOnGoingProgressNotification sets the manager and builder fields that the progress updates
 * and the final notification reuse, so it must run first. After a successful download, a second
 * notification opens ContentActivity and passes it the file path.
 */
package com.calvivio.smaagent.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.calvivio.smaagent.R;
import com.calvivio.smaagent.activity.ContentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PdfDownloadService extends IntentService {

    private static final String DIRECTORY_NAME = "DSTV";
    private static final String FILE_NAME = "statement.pdf";
    /**
     * Because the two ids differ, the finished notification stays when the progress one is
     * cancelled.
     */
    private static final int DOWNLOADING_NOTIFICATION_ID = 1;
    private static final int OPEN_NOTIFICATION_ID = 2;
    /**
     * This is the extra key under which ContentActivity gets the absolute path of the downloaded
     * file.
     */
    public static final String DOWNLOADED_PDF_PATH = "com.calvivio.smaagent.service.action.DOWNLOADED_PDF_PATH";

    private static final String ACTION_DOWNLOAD_PDF = "com.calvivio.smaagent.service.action.DOWNLOAD_PDF";
    private static final String EXTRA_PARAM_URL = "com.calvivio.smaagent.service.extra.PARAM_URL";
    private static final String EXTRA_PARAM_COOKIE = "com.calvivio.smaagent.service.extra.PARAM_COOKIE";

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    public static void startActionDownloadPdf(Context context, String url, String cookie) {
        Intent intent = new Intent(context, PdfDownloadService.class);
        intent.setAction(ACTION_DOWNLOAD_PDF);
        intent.putExtra(EXTRA_PARAM_URL, url);
        intent.putExtra(EXTRA_PARAM_COOKIE, cookie);
        context.startService(intent);
    }

    public PdfDownloadService() {
        super("PdfDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or any action other than the download action, is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD_PDF.equals(action)) {
                final String url = intent.getStringExtra(EXTRA_PARAM_URL);
                final String cookie = intent.getStringExtra(EXTRA_PARAM_COOKIE);
                handleActionDownloadPdf(url, cookie);
            }
        }
    }

    /**
     * An IOException only ends the download: the progress notification is still cancelled and no
     * finished notification appears.
     */
    private void handleActionDownloadPdf(String url, String cookie) {
        showOnGoingProgressNotification();
        boolean downloaded = false;
        try {
            downloaded = downloadPdf(url, cookie);
        } catch (IOException e) {
            e.printStackTrace();
        }
        dismissOnGoingProgressNotification();
        if(downloaded) {
            showOpenDownloadedPdfNotification();
        }
    }

    private void showOnGoingProgressNotification() {
        mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.label_pdf_download))
                .setContentText(getString(R.string.label_download_in_progress))
                .setSmallIcon(R.drawable.ic_notification);
        // A max of zero with indeterminate set shows a busy bar until notifyProgress sets real
        // values from the content length.
        mBuilder.setProgress(0, 0, true);
        // An ongoing notification cannot be swiped away, so it stays until
        // dismissOnGoingProgressNotification cancels it.
        mBuilder.setOngoing(true);
        mNotificationManager.notify(DOWNLOADING_NOTIFICATION_ID, mBuilder.build());
    }

    private void dismissOnGoingProgressNotification() {
        mNotificationManager.cancel(DOWNLOADING_NOTIFICATION_ID);
    }

    private void showOpenDownloadedPdfNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.label_pdf_downloaded))
                .setContentText(getString(R.string.label_open_downloaded_file))
                .setSmallIcon(R.drawable.ic_notification);

        // With CLEAR_TOP and SINGLE_TOP, an existing ContentActivity at the top gets this intent
        // instead of a new instance being made.
        Intent resultIntent = new Intent(this, ContentActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This rebuilds the same path that createDirectoryAndFile writes to, so the two must stay
        // in step.
        String filePath = Environment
                .getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + DIRECTORY_NAME + File.separator + FILE_NAME;
        resultIntent.putExtra(DOWNLOADED_PDF_PATH, filePath);
        // With FLAG_UPDATE_CURRENT and request code 0, a pending intent that already exists has
        // its extras replaced by this path.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(OPEN_NOTIFICATION_ID, mBuilder.build());
    }

    private boolean downloadPdf(String url, String cookie) throws IOException {
        final URL link = new URL(url);
        final HttpURLConnection connection = (HttpURLConnection) link.openConnection();
        connection.setRequestProperty("Cookie", cookie);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        // A null file means external storage is not mounted; the method then returns false without
        // reading the response.
        final File file = createDirectoryAndFile();
        if (file != null) {
            final InputStream fileInputStream = connection.getInputStream();
            final OutputStream fileOutputStream = new FileOutputStream(file);
            // Closed and disconnected in finally, so a read or write that throws leaks neither.
            try {
                // Without this header the total stays 0, so no progress updates are posted and the
                // bar stays indeterminate.
                List<String> progressHeader = connection.getHeaderFields().get("content-Length");
                int totalBytesToDownload = 0;
                if (progressHeader != null && !progressHeader.isEmpty()) {
                    String header = progressHeader.get(0);
                    totalBytesToDownload = Integer.parseInt(header);
                }
                byte[] buffer = new byte[1024];
                int bytesDownloaded = 0;
                int numRead;
                // The loop runs until read gives -1 at the end of the stream; each chunk is
                // written before the count grows.
                while ((numRead = fileInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, numRead);
                    bytesDownloaded += numRead;
                    // For example, if each read fills the buffer, a body of 10240 bytes posts ten
                    // updates: 1024/10240, 2048/10240, and so on.
                    if (totalBytesToDownload != 0) {
                        notifyProgress(bytesDownloaded, totalBytesToDownload);
                    }
                }
                // The finally block still runs after this return, so if a close throws, the caller
                // gets an IOException instead of true.
                return true;
            } finally {
                fileOutputStream.close();
                fileInputStream.close();
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * The ongoing notification is rebuilt under the same id, so it updates in place instead of
     * stacking.
     */
    private void notifyProgress(int bytesDownloaded, int totalBytesToDownload) {
        mBuilder.setProgress(totalBytesToDownload, bytesDownloaded, false);
        mNotificationManager.notify(DOWNLOADING_NOTIFICATION_ID, mBuilder.build());
    }


    private File createDirectoryAndFile() throws IOException {
        File destinationFile = null;
        String extStorageState = Environment.getExternalStorageState();
        // The method returns null when storage is not mounted; otherwise it makes the DSTV folder
        // and an empty file if they are missing, and an existing file is reused.
        if (extStorageState.equals(Environment.MEDIA_MOUNTED)) {

            String fullDir = Environment.getExternalStorageDirectory() + File.separator +
                    DIRECTORY_NAME;

            File folder = new File(fullDir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            destinationFile = new File(folder, FILE_NAME);
            if (!destinationFile.exists()) {
                destinationFile.createNewFile();
            }
        }

        return destinationFile;
    }
}
