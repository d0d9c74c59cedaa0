/*
 * Base for activities that show content fragments and open attachments. openFile routes a URL:
 * remote PDFs go to an in-app viewer, which is the current web fragment or a new
 * PdfReaderFragment. Other remote files are fetched into the cache directory and handed to an
 * external viewer, and local URIs go straight to a viewer. downloadFile queues files into the
 * public Downloads folder through DownloadManager and tracks their IDs in downloadList, so a
 * receiver can report when the whole batch is done. Subclasses supply progress display and the
 * content fragment stack through the abstract methods.
 */
package hk.ralteto.schoolinkdev.base;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.fragments.pdf.PdfReaderFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public abstract class BaseActivity extends AppCompatActivity {

    private static final int REQUEST_PAYMENT_CODE = 8193;
    /**
     * Request code that onRequestPermissionsResult checks to recognise the answer to the storage
     * permission request.
     */
    public final int REQUEST_WRITE_EXTERNAL = 8209;

    /**
     * URL and file name of an open request waiting on the storage permission; both must be
     * non-null for it to be replayed.
     */
    private String openingFileUrl = null;
    private String openingFileName = null;

    /**
     * IDs returned by DownloadManager.enqueue for the current downloadFile batch; whether the list
     * is empty decides when the completion receiver is registered and unregistered.
     */
    private ArrayList<Long> downloadList = new ArrayList<>();

    abstract public void showProgress(boolean withNetwork);
    abstract public void hideProgress();
    abstract public Fragment getContent();
    abstract public void pushContent(Fragment fragment);

    /**
     * Returns true here, so downloadFile goes ahead; when it returns false downloadFile stops
     * without queuing anything.
     */
    public boolean checkFilePermission(String url, String fileName) {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a grant on the first permission of this request replays the pending open.
        // updateContent is true, so even a PDF is downloaded rather than shown in the in-app
        // viewer. The pending values are then cleared so the open runs once.
        if (requestCode == REQUEST_WRITE_EXTERNAL && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // the app can now access phone storage
            if (openingFileUrl != null && openingFileName != null) {
                openFile(openingFileUrl, openingFileName, true);
                openingFileUrl = null;
                openingFileName = null;
            }
        }
    }

    /**
     * Handles a single completion: it unregisters itself on the first ACTION_DOWNLOAD_COMPLETE it
     * receives, then opens that download if it succeeded.
     */
    BroadcastReceiver attachmentDownloadCompleteReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            BaseActivity.this.unregisterReceiver(this);
            // A broadcast without the ID extra yields 0.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            openFileWithViewer(context, downloadId);
        }
    }
    };
    /**
     * Counts down the tracked batch; a completion for an untracked ID leaves the list unchanged
     * but still reaches the empty check below.
     */
    BroadcastReceiver photosDownloadCompleteReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // Get download id and compare with one returned in enqueue()
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                if (BaseActivity.this.downloadList.contains(downloadId)) {
                    BaseActivity.this.downloadList.remove(downloadId);
                }
                // Example: a batch enqueues IDs 5 and 7. Finishing 5 leaves [7], so the receiver
                // stays; finishing 7 empties the list, so the receiver is removed and one
                // completion dialog is shown.
                if (BaseActivity.this.downloadList.size() == 0) {
                    BaseActivity.this.unregisterReceiver(this);
                    UIHelpers.showMessageDialog(BaseActivity.this, R.string.download_photo, R.string.download_complete, null);
                }
            }
        }
    };

    /**
     * Fetches an http(s) URL with OkHttp into the cache directory under fileName, then opens it
     * with an ACTION_VIEW intent through a FileProvider content URI. Non-http URLs do nothing. A
     * failed request hides the progress and shows the network error dialog.
     */
    public void downloadLocalFile(String url, final String fileName) {
        if (url.startsWith("http")) {
            final BaseActivity activity = this;
            showProgress(false);
            OkHttpClient client = new OkHttpClient.Builder()
                .build();
            Request request = new Request.Builder()
                .url(url)
                .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    activity.hideProgress();
                    UIHelpers.showNetworkErrorDialog(activity, null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Save the response body to the cache directory
                    File file = new File(activity.getCacheDir(), fileName);
                    // Writes the whole response body to the file, replacing any earlier file of
                    // the same name.
                    BufferedSink sink = Okio.buffer(Okio.sink(file));
                    sink.writeAll(response.body().source());
                    sink.close();

                    activity.hideProgress();

                    // The authority is the package name plus ".provider"; FileProvider needs a
                    // provider declared with that authority whose paths cover the cache directory.
                    Uri photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                    activity.grantUriPermission(activity.getPackageName(), photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                    shareIntent.setData(photoURI);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If no app can view the file type, the failure is only logged.
                    try {
                        activity.startActivity(shareIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Queues a system download of an http(s) URL into the public Downloads folder under fileName
     * and adds its ID to downloadList; non-http URLs are ignored.
     */
    public void downloadFile(String url, String fileName) {
        if (url.startsWith("http")) {
            if (!checkFilePermission(url, fileName)) {
                return;  // no permission granted
            }

            // The receiver is registered by the first call of a batch; it unregisters itself once
            // the batch is done.
            if (BaseActivity.this.downloadList.size() == 0) {
                BaseActivity.this.registerPackageReceiver(photosDownloadCompleteReceive, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }

            // mkdirs makes sure the Downloads directory exists before DownloadManager writes into
            // it.
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            downloadDir.mkdirs();
            DownloadManager dm = (DownloadManager)this.getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            long downloadId = dm.enqueue(request);
            // The ID is recorded right after enqueue; the photos receiver removes it when the
            // download completes.
            BaseActivity.this.downloadList.add(downloadId);
        }
    }

    /**
     * Looks up the download by ID and opens its local file only when the status is successful and
     * a local URI is present; any other status does nothing. The cursor is closed after the check.
     */
    private void openFileWithViewer(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(columnIndex);
            int columnLocalUri = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            String localUri = c.getString(columnLocalUri);

            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    if (localUri != null) {
                        Uri fileUri = Uri.parse(localUri);
                        openFileWithViewer(context, fileUri);
                    }
                    break;
            }
        }
        c.close();
    }

    public final void openFileWithViewer(Context context, Uri fileUri) {
        if (fileUri != null) {
            if (ContentResolver.SCHEME_FILE.equals(fileUri.getScheme())) {
                File file = new File(fileUri.getPath());
                fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException x) {
            }
        }
    }

    /**
     * From API 33 the receiver is registered as not exported, so other apps cannot send it
     * broadcasts, while system broadcasts such as download completion still arrive. Earlier
     * versions use the plain overload.
     */
    public Intent registerPackageReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
                : registerReceiver(receiver, filter);
    }

    public void openFile(String url, String fileName, boolean updateContent) {
        if (url.startsWith("http")) {
            // The PDF test is a case-insensitive substring check on the whole URL, so a URL ending
            // in "report.PDF?v=1" counts as a PDF.
            if (!updateContent && url.toLowerCase().contains(".pdf")) {
                Fragment fragment = getContent();
                // If the current content is a BaseWebFragment, the PDF opens inside it with the
                // file name as the title. Otherwise a new PdfReaderFragment receives url and
                // fileName as arguments and is pushed.
                if (fragment instanceof BaseWebFragment) {
                    try {
                        ((BaseWebFragment)fragment).setTitle(fileName);
                        ((BaseWebFragment)fragment).showPdfViewer(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("fileName", fileName);
                    fragment = new PdfReaderFragment();
                    fragment.setArguments(bundle);
                    pushContent(fragment);
                }
            } else {
                downloadLocalFile(url, fileName);
            }
        } else {
            // Non-http URLs are parsed as file or content URIs and opened directly.
            Uri fileUri = Uri.parse(url);
            openFileWithViewer(this, fileUri);
        }
    }
}
