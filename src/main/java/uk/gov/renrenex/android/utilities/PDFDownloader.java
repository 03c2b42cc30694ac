/*
 * Opens a PDF from a URL in an external viewer app, downloading it first into the app's external
 * Downloads folder unless a file of that name is already there. downloadPDF first checks that the
 * folder exists and that a PDF viewer is installed, and shows an alert if either check fails.
 * startDownload shows a cancelable progress dialog, registers a completion receiver and enqueues
 * the request with the system DownloadManager. The dialog, receiver and download id live in
 * fields, so an instance tracks one download at a time and a new download replaces them.
 * Cancelling the dialog unregisters the receiver, and the download is removed once the user
 * confirms.
 */
package uk.gov.renrenex.android.utilities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import uk.gov.renrenex.android.R;

public class PDFDownloader {

    private static final String PDF_MIME_TYPE = "application/pdf";

    private Context context = null;

    /**
     * Shared with the receiver, which acts only while this dialog is showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Set by enqueue and used only by cancelDownload.
     */
    private long downloadingId;

    private BroadcastReceiver onComplete;

    public PDFDownloader(final Context pContext) {
        context = pContext;
    }

    /**
     * Synchronized on the instance, but the download carries on after this returns; completion is
     * handled later by the receiver.
     */
    public synchronized void downloadPDF(final String pdfURL,
                                         final String pdfFileToSaveAs) {

        if (!isDownloadFolderAvailable()) {
            showMessage(R.string.pdf_download_folder_error);
        } else if (!isPDFSupported()) {
            showMessage(R.string.pdf_no_pdf_app);
        } else {
            downloadAndOpenPDF(pdfURL, pdfFileToSaveAs);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void downloadAndOpenPDF(final String pdfURL,
                                    final String pdfFileToSaveAs) {

        // A file already present under this name is opened as it is, so the URL is not fetched
        // again while that file exists.
        final File downloadFile = new File(context
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                pdfFileToSaveAs);
        if (downloadFile.exists()) {
            openPDF(Uri.fromFile(downloadFile));
        } else {
            startDownload(pdfURL, pdfFileToSaveAs, downloadFile);
        }
    }

    private void startDownload(final String pdfURL, final String pdfFileToSaveAs,
                               final File downloadFile) {

        // Shown before the receiver is registered, because the receiver does nothing unless the
        // dialog is showing.
        progressDialog = showDownloadProgressDialog();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pdfURL));
        request.setDestinationInExternalFilesDir(context,
                Environment.DIRECTORY_DOWNLOADS, pdfFileToSaveAs);

        final DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // Handles any ACTION_DOWNLOAD_COMPLETE broadcast, using the id carried in the intent. It
        // unregisters itself and dismisses the dialog first. It opens the file only on
        // STATUS_SUCCESSFUL, so other statuses just close the dialog.
        onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {

                if (progressDialog.isShowing()) {

                    ctxt.unregisterReceiver(this);

                    progressDialog.dismiss();

                    // Defaults to -1 when the extra is absent; no row matches that id, so
                    // moveToFirst returns false.
                    final long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                    final Cursor cursor = downloadManager
                            .query(new DownloadManager.Query().setFilterById(downloadId));
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_STATUS));

                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            openPDF(Uri.fromFile(downloadFile));
                        }
                    }
                    cursor.close();
                }
            }
        };
        // Registering before enqueue ensures the completion broadcast cannot arrive before a
        // receiver exists.
        context.registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        downloadingId = downloadManager.enqueue(request);
    }

    private ProgressDialog showDownloadProgressDialog() {
        // The dialog is indeterminate and cancelable; cancelling it runs OnCancelDownloadListener.
        ProgressDialog progress = ProgressDialog.show(context, null,
                context.getString(R.string.pdf_progress_content), true, true,
                new OnCancelDownloadListener());

        return progress;
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, and downloading is
     * refused in that case.
     */
    private boolean isDownloadFolderAvailable() {
        File destDir = context
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return destDir != null;
    }

    private void openPDF(final Uri pdfFileURI) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfFileURI, PDF_MIME_TYPE);
        context.startActivity(intent);
    }

    /**
     * Asks PackageManager whether any default activity handles VIEW for a PDF file URI. Creating
     * the File does not create anything on disk. The finally block deletes any existing file named
     * test.pdf in the folder.
     */
    public boolean isPDFSupported() {
        Intent preferred = new Intent(Intent.ACTION_VIEW);
        File testFile = null;

        try {
            testFile = new File(context
                    .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    "test.pdf");
            preferred.setDataAndType(Uri.fromFile(testFile), PDF_MIME_TYPE);

            return context
                    .getPackageManager()
                    .queryIntentActivities(preferred,
                            PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        } finally {
            if (testFile != null) {
                testFile.delete();
            }
        }
    }

    /**
     * DownloadManager.remove cancels the download and deletes any file it has written.
     */
    private void cancelDownload() {
        final DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            downloadManager.remove(downloadingId);
        }
    }

    // ----- Utility Methods. -----

    private void showMessage(int pMessageCode) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(pMessageCode))
                .setNeutralButton(context.getString(R.string.ok), null).show();
    }

    /**
     * Runs when the user cancels the progress dialog. The download keeps running until OK is
     * pressed in the follow-up alert.
     */
    private class OnCancelDownloadListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface pDialog) {
            // The receiver acts no more once the dialog is gone, so it is unregistered here.
            context.unregisterReceiver(onComplete);
            // Dismissing this alert without pressing OK leaves the download running, with no
            // receiver left to open the file.
            new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.pdf_download_cancel))
                    .setNeutralButton(context.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    cancelDownload();
                                }
                            }).show();
        }
    }
}
