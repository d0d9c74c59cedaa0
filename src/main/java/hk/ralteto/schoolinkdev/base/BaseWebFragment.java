/*
 * Hosts a web page in a video-capable WebView and exposes native features to it through a
 * JavaScript bridge registered under the name "app". Lifecycle callbacks build the view, attach
 * the page and chrome clients, and forward pause, resume, save and destroy to the WebView. A page
 * file input parks its callback in one of two fields and opens a native chooser or picture dialog.
 * That callback is then resolved with a chosen file or recording, or with null on cancel. Bridge
 * methods also toggle pull-to-refresh and zoom, read NFC tag ids, record and upload audio, open
 * message screens and hand sticker packs to another app.
 */
package hk.ralteto.schoolinkdev.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.api.entity.ChosenFile;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.fragments.messages.MessageDetailFragment;
import hk.ralteto.schoolinkdev.fragments.messages.flexible.FlexibleMessageDetailFragment;
import hk.ralteto.schoolinkdev.helpers.APIHelper;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.message.Messages;
import hk.ralteto.schoolinkdev.models.sticker.StickerCache;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.network.OnJsonObjectResponseListener;
import hk.ralteto.schoolinkdev.sticker.StickerHelper;
import hk.ralteto.schoolinkdev.ui.SwipeRefreshLayout;
import hk.ralteto.schoolinkdev.ui.webview.VideoEnabledWebChromeClient;
import hk.ralteto.schoolinkdev.ui.webview.VideoEnabledWebView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * Subclasses customise behaviour through the overridable hooks onPageStarted, onPageFinished,
 * onReceivedTitle and shouldOverrideUrlLoading, which the WebView and chrome clients installed
 * here call into.
 */
public class BaseWebFragment extends BasePrinterFragment {

    public SwipeRefreshLayout refreshControl;
    public VideoEnabledWebChromeClient webChromeClient;
    public VideoEnabledWebView webView;
    /**
     * When false, shouldOverrideUrlLoading sends every navigation out as an ACTION_VIEW intent
     * instead of loading it in the page.
     */
    public boolean loadFromLink = false;
    protected View loadingView;
    /**
     * Remembers the last option picked in the file dialog, so a camera permission grant can replay
     * it; -1 falls to the default case of openFileChooser and does nothing.
     */
    private int selectedItem = -1;
    /**
     * Pending single-Uri callback from the openFileChooser overloads; each resolution path passes
     * a value and then clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending array callback from onShowFileChooser; resolution paths check this one before
     * uploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Holds a WebView permission request while the runtime camera permission is being asked for,
     * then is granted and cleared in onCameraPermissionResult.
     */
    public PermissionRequest cameraRequest;
    /**
     * Non-null only between startRecording and the stop in stopRecording or onPause.
     */
    private MediaRecorder recorder = null;
    private String recordingFileName = null;
    private boolean isRecording = false;
    private boolean showingPDF = false;


    /**
     * Launchers are registered as field initialisers because AndroidX requires
     * registerForActivityResult before the fragment is created; registering later throws.
     */
    private ActivityResultLauncher<Intent> stickerResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                onStickerResult(result);
            });

    private final ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        onCameraPermissionResult(isGranted);
                    });

    /**
     * The grant result is ignored here, so a caller that got false from hasRecordingPermission has
     * to try again after the user answers.
     */
    private final ActivityResultLauncher<String> audioPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> {

                    });

    /**
     * Returns true only if RECORD_AUDIO is already granted; otherwise it starts the system request
     * and returns false at once without waiting for the answer.
     */
    private boolean hasRecordingPermission() {
        final String permission = Manifest.permission.RECORD_AUDIO;
        if (ContextCompat.checkSelfPermission(getActivity(), permission)
                == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {
            audioPermissionLauncher.launch(permission);
        }
        return false;
    }

    @JavascriptInterface
    public void addWASticker(Object json, CompletionHandler handler) {
        // The bridge delivers the argument as a JSONObject; it must carry "identifier" and "name",
        // and a missing key throws JSONException, which is only logged.
        JSONObject jsonobject = (JSONObject) json;
        try {
            // 儲存 sticker 資料
            StickerCache.setCache(jsonobject.getString("identifier"), jsonobject.toString());
            Intent intent = new Intent();
            intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
            // The receiving app reads the pack back through the content provider authority below,
            // keyed by the identifier cached just above.
            intent.putExtra("sticker_pack_id", jsonobject.getString("identifier"));
            intent.putExtra("sticker_pack_authority", StickerHelper.getContentProviderAuthority(getContext()));
            intent.putExtra("sticker_pack_name", jsonobject.getString("name"));

            try {
                stickerResultLauncher.launch(intent);
            } catch (ActivityNotFoundException e) {
                // 沒安裝 Whatsapp
                Toast.makeText(getActivity(), "WhatsApp not installed.", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onStickerResult(ActivityResult result) {
        // 不需要知道回傳結果
    }


    /**
     * On denial nothing runs. On grant, a pending WebView request gets all of its requested
     * resources; with none pending, the permission came from the camera option in the file dialog,
     * so that choice is replayed.
     */
    private void onCameraPermissionResult(Boolean isGranted) {

        if (isGranted) {
            // Permission granted. Now you can access the camera.
            if (this.cameraRequest != null) {
                this.cameraRequest.grant(this.cameraRequest.getResources());
                this.cameraRequest = null;
            } else {
                this.openFileChooser(selectedItem);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bails out when the fragment is already detached, since the client setup below needs a
        // live webView.
        if (!isAdded()) return;
        this.webView.setWebViewClient(new CommonWebViewClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
                refreshControl.setRefreshing(false);
                // Order matters: the progress indicator and refresh spinner are cleared before the
                // subclass hook, and the back button state is checked last, after the page has
                // finished.
                BaseWebFragment.this.onPageFinished(view, url);
                checkBackButtonState();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                BaseWebFragment.this.onPageStarted(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The handler is neither proceeded nor cancelled, so the load stays blocked.
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When the base client reports the URL as handled, this returns false so the
                // WebView loads it itself; the fragment's own routing runs only when the base
                // client returned false.
                final boolean hasHandled = super.shouldOverrideUrlLoading(view, url);
                return hasHandled ? false : BaseWebFragment.this.shouldOverrideUrlLoading(view, url);
            }
        });
        final WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Lets page audio and video start without a tap, which the recording cues and embedded
        // media rely on.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled activity resolves the pending page callback with null so the file input is
        // freed for another pick.
        if (resultCode == Activity.RESULT_CANCELED) {
            cancelChooseFile();
        }
    }

    @Override
    public void onCancelPictureDialog() {
        cancelChooseFile();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View layout = inflater.inflate(R.layout.fragment_web, container, false);

        this.refreshControl = layout.findViewById(R.id.refreshControl);
        // Pull-to-refresh starts disabled; the page turns it on through enablePullToRefresh.
        this.refreshControl.setEnabled(false);
        this.refreshControl.setOnRefreshListener(() -> BaseWebFragment.this.webView.reload());

        this.webView = layout.findViewById(R.id.webView);

        // Inflated without a parent because the video chrome client, not this layout, attaches it.
        this.loadingView = inflater.inflate(R.layout.view_loading_video, null);
        return layout;
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView before the superclass teardown. The host activity cast assumes it
        // is a BaseActionBarActivity, and the cast stops any NFC reading the page started.
        this.webView.destroy();
        if(getActivity() != null){
            ((BaseActionBarActivity) getActivity()).stopNFCReader();
        }
        super.onDestroy();
    }

    @Override
    public void onFilesChosen(List<ChosenFile> list) {
        // Only the first chosen file is used; an empty list leaves the page callback pending.
        if (list.size() > 0) {
            final ChosenFile file = list.get(0);
            final String path = file.getOriginalPath();
            final Uri uri = Uri.parse(path.startsWith("/") ? "file://" + path : path);
            if (this.uploadMessageAboveL != null) {
                this.uploadMessageAboveL.onReceiveValue(new Uri[]{uri});
                this.uploadMessageAboveL = null;
            } else if (uploadMessage != null) {
                this.uploadMessage.onReceiveValue(uri);
                this.uploadMessage = null;
            }
        }
    }

    @Override
    public void onGetImage(String fileName) {
        // Returns when no page file input is waiting, so stray image results are dropped.
        if (this.uploadMessage == null && this.uploadMessageAboveL == null) return;

        if (this.uploadMessageAboveL != null) {
            final Uri[] uri = new Uri[]{Uri.fromFile(new File(fileName))};
            this.uploadMessageAboveL.onReceiveValue(uri);
            this.uploadMessageAboveL = null;
        } else if (this.uploadMessage != null) {

            this.uploadMessage.onReceiveValue(Uri.fromFile(new File(fileName)));
            this.uploadMessage = null;
        }
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onPageStarted(WebView view, String url) {
        showProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Calls WebView.onPause through reflection and ignores any failure, so a missing
            // method cannot break the fragment's pause.
            WebView.class.getMethod("onPause").invoke(this.webView);
        } catch (Exception e) {
        }

        // Leaving the screen ends any recording: isRecording is cleared so stopRecording later
        // plays no stop sound, and the recorder is released and nulled.
        if(recorder != null) {
            isRecording = false;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Nothing recorded yet: stop throws, and the recorder is released all the same.
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Grants immediately when the app already holds CAMERA; otherwise the request is parked until
     * the permission result arrives.
     */
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        if (!checkCameraPermission()) {
            this.cameraRequest = permissionRequest;
            askCameraPermission();
        } else {
            permissionRequest.grant(permissionRequest.getResources());
        }
    }

    public void onReadNFCTag(final Tag tag) {
        // The tag id is decoded and reported on the UI thread because it touches the WebView and
        // plays a sound.
        this.runOnUiThread(() -> {
            final byte[] tagIdBytes = tag.getId();
            final StringBuilder hexStringBuilder = new StringBuilder();
            // Bytes are read last to first, so id bytes 04 A1 2B 3C give the hex string
            // "3C2BA104".
            for (int i = tagIdBytes.length - 1; i >= 0; i--) {
                hexStringBuilder.append(String.format("%02X", tagIdBytes[i]));
            }

            // Text after "?prefix=" in the current URL, minus any "#/", is put in front of the
            // number; a URL ending "?prefix=AB#/" gives the prefix "AB".
            final StringBuilder numberBuilder = new StringBuilder(this.webView.getUrl().contains("?prefix=") ? this.webView.getUrl().split("\\?prefix=")[1].replace("#/", "").trim() : "");
            // Parsed as unsigned so ids up to eight bytes stay positive; "3C2BA104" becomes
            // 1009492228, and with the prefix above the page receives "AB1009492228".
            final long decimalNumber = Long.parseUnsignedLong(hexStringBuilder.toString(), 16);
            final String numberString = numberBuilder.append(decimalNumber).toString();

            final MediaPlayer mp = MediaPlayer.create(this.getContext(), R.raw.zxing_beep);
            mp.setVolume(1, 1);
            mp.start();

            // Delivers the result to the page through the bridge WebView; the beep only confirms
            // the read to the user.
            this.webView.sendNfcResult(new Object[]{numberString});
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Same reflective forwarding as in onPause, with failures ignored.
            WebView.class.getMethod("onResume").invoke(this.webView);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onViewCreated so the page history survives recreation.
        this.webView.saveState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment under "app", so every @JavascriptInterface method here becomes
        // callable from page script.
        this.webView.javascriptInterfaces.put("app", this);
        // Fixes text zoom at 100 percent so the system font scale does not resize page text.
        webView.getSettings().setTextZoom(100);


        final View nonVideoLayout = view.findViewById(R.id.nonVideoLayout);
        final ViewGroup videoLayout = view.findViewById(R.id.videoLayout);
        this.webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, this.loadingView, this.webView) {

            // These overloads only record the single-Uri callback and share chooseFile with
            // onShowFileChooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                BaseWebFragment.this.uploadMessage = uploadMsg;
                chooseFile(null);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                BaseWebFragment.this.uploadMessage = uploadMsg;
                chooseFile(acceptType);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                BaseWebFragment.this.uploadMessage = uploadMsg;
                chooseFile(acceptType);
            }

            // An audio accept type only triggers the microphone permission request; the generic
            // three-option dialog still opens. Only "image/" types get the picture dialog.
            private void chooseFile(String acceptType) {
                if(acceptType != null && acceptType.contains("audio/")) {
                    BaseWebFragment.this.hasRecordingPermission();
                }

                if(acceptType != null && acceptType.contains("image/")) {
                    showChoosePictureDialog();
                } else {
                    showChooseFileDialog();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                BaseWebFragment.this.uploadMessageAboveL = filePathCallback;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                String acceptType = acceptTypes.length > 0? acceptTypes[0] : null;

                chooseFile(acceptType);
                // Returning true tells the WebView this fragment owns the callback and will
                // resolve it later.
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                BaseWebFragment.this.onPermissionRequest(request);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                BaseWebFragment.this.checkBackButtonState();
                BaseWebFragment.this.onReceivedTitle(view, title);
            }

        };
        // Fullscreen video gets a black backdrop, and the host activity, cast to
        // AppCompatActivity, toggles its own fullscreen mode to match.
        this.webChromeClient.toggledFullscreenCallback = new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {


            @Override
            public void onFullscreenToggled(boolean enterFullscreen) {
                if (enterFullscreen) {
                    videoLayout.setBackgroundResource(android.R.color.black);
                } else {
                    videoLayout.setBackgroundResource(android.R.color.transparent);
                }
                UIHelpers.toggleFullscreen(enterFullscreen, (AppCompatActivity) getActivity());
            }
        };
        this.webView.setWebChromeClient(this.webChromeClient);



        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Downloads are handed to whichever app can view the URL; when none exists the
                // error is only logged.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));

                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }


            }
        });
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    public void openFileChooser(int index) {
        // Indexes match the item order of showChooseFileDialog, which stores the same index in
        // selectedItem first.
        switch (index) {
            case 0:
                // 0: choose a file
                pickFile();
                break;
            case 1:
                // 1: take a photo by camera
                pickCameraImage();
                break;
            case 2:
                // 2: choose image from gallery
                pickImage();
                break;

            default:
                break;
        }
    }

    @JavascriptInterface
    public boolean openInBrowser(Object text) {
        final String url = (String) text;
        // Always returns true to the page once the intent has been started.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }

    @Override
    public void possibleResultPoints(List resultPoints) {
    }

    @JavascriptInterface
    public void selectPaymentMessage(Object json) {
        // Opens the detail screen of a known message; an unknown id pair does nothing, and a
        // missing or non-integer key throws and is only logged.
        JSONObject jsonobject = (JSONObject) json;
        try {
            int messageID = jsonobject.getInt("messageID");
            int userID = jsonobject.getInt("userID");
            Messages message = Messages.findMessage(messageID, userID);
            if (message != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("Message", message.messageID);
                bundle.putInt("USER", message.userID);
                Fragment fragment;
                // Flexible-reply messages need their own detail fragment, and both types read the
                // ids from the "Message" and "USER" arguments.
                if (message.isFlexibleReply) {
                    fragment = new FlexibleMessageDetailFragment();
                } else {
                    fragment = new MessageDetailFragment();
                }
                fragment.setArguments(bundle);
                this.pushFragment(fragment);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public boolean setWindowTitle(Object text) {
        final String title = (String) text;
        this.setTitle(title);
        return true;
    }

    public void askCameraPermission() {
        final String permission = Manifest.permission.CAMERA;
        cameraPermissionLauncher.launch(permission);
    }

    public void cancelChooseFile() {
        // Resolving with null tells the page nothing was picked; as elsewhere, the array callback
        // takes precedence over the single-Uri one.
        if (this.uploadMessageAboveL != null) {
            this.uploadMessageAboveL.onReceiveValue(null);
            this.uploadMessageAboveL = null;
        } else if (this.uploadMessage != null) {
            this.uploadMessage.onReceiveValue(null);
            this.uploadMessage =null;
        }
    }

    public boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    @JavascriptInterface
    public void disablePullToRefresh(Object text) {
        // Bridge calls arrive off the UI thread, so view changes are posted to it.
        this.runOnUiThread(() -> BaseWebFragment.this.refreshControl.setEnabled(false));
    }

    @JavascriptInterface
    public void disableZoom(Object text) {
        this.runOnUiThread(() -> {
            BaseWebFragment.this.webView.getSettings().setSupportZoom(false);
            BaseWebFragment.this.webView.getSettings().setBuiltInZoomControls(false);
            BaseWebFragment.this.webView.getSettings().setDisplayZoomControls(false);
        });
    }

    @JavascriptInterface
    public void enablePullToRefresh(Object text) {
        this.runOnUiThread(() -> BaseWebFragment.this.refreshControl.setEnabled(true));
    }

    @JavascriptInterface
    public String getOSType(Object text) {
        // Lets shared page script branch on platform; the argument is ignored.
        return "android";
    }


    public void onReceivedTitle(WebView view, String title) {
    }

    public void closePDF() {
        // Only clears the flag set by showPdfViewer; the WebView content is not changed.
        showingPDF = false;
    }

    public boolean isShowingPDF() {
        return showingPDF;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String path) {
        // Without loadFromLink, every link leaves the app as an ACTION_VIEW intent and the WebView
        // never navigates.
        if (!this.loadFromLink) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(path)));
            return true;
        }
        if (path.startsWith("tel:")) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(path)));
            return true;
        } else if (path.startsWith("mailto:")) {
            final MailTo mt = MailTo.parse(path);
            startActivity(CommonWebViewClient.createEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc()));
            return true;
        } else if (path.toLowerCase().matches("^.*\\.(pdf|doc(x?)|ppt(x?)|xls(x?))$")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(path)));
            return true;
        }

        // False lets the WebView load all other URLs itself.
        return false;
    }
    public void showChooseFileDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.chat_attachment_type)
                .setItems(new String[]{getString(R.string.choose_file), getString(R.string.choose_image_camera), getString(R.string.choose_image_gallery)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseWebFragment.this.selectedItem = which;
                        BaseWebFragment.this.openFileChooser(which);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismissing the dialog without a choice releases the page's pending callback with
                // null.
                BaseWebFragment.this.cancelChooseFile();
            }
        });
        builder.show();
    }

    public void showPdfViewer(String path) throws UnsupportedEncodingException {

        // The viewer is served from the document's own host, forced to https and keeping any
        // explicit port, with the whole document URL encoded into the file parameter.
        this.showingPDF = true;
        Uri uri = Uri.parse(path);
        String host = "https://" + uri.getHost();
        if(uri.getPort() != -1) {
            host = new StringBuilder(host).append(":").append(uri.getPort()).toString();
        }
        String viewerURL = new StringBuilder(host).
                append("/js/pdfjs-2.8/web/viewer.html?file=").
                append(URLEncoder.encode(path, "utf-8")).
                toString();
        this.webView.loadUrl(viewerURL);
    }

    @JavascriptInterface
    public void startNFCReader(Object text) {
        if(getActivity() != null){
            ((BaseActionBarActivity) getActivity()).startNFCReader();
        }
    }

    @JavascriptInterface
    public void startRecording(Object text, CompletionHandler handler) {
        // Returns without completing the handler when permission is missing or a recording is
        // already running.
        if(!hasRecordingPermission() || isRecording) {
            return;
        }
        isRecording = true;
        recordingFileName = getActivity().getCacheDir().getAbsolutePath();
        // Every recording goes to the same cache path, so each new one overwrites the previous
        // file.
        recordingFileName = new StringBuilder().append(recordingFileName).append("recording.m4a").toString();

        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then file and encoder, then
        // prepare; setting the format or encoder out of order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(recordingFileName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
        recorder.setAudioEncodingBitRate(128000);
        recorder.setAudioSamplingRate(44100);

        try {
            recorder.prepare();
            final MediaPlayer mp = MediaPlayer.create(this.getContext(), R.raw.start_record);
            mp.setVolume(1, 1);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Recording starts only after the start cue finishes, so the cue is not
                    // captured, and the page is told it may proceed at the same moment.
                    handler.complete();
                    // Stopped while the sound played (the screen paused): nothing is left to start.
                    if (recorder != null) recorder.start();
                }
            });
            mp.start();
        } catch (IOException e) {

        }

    }

    @JavascriptInterface
    public void stopRecording(Object fileName, CompletionHandler handler) {
        if(recorder != null){
            try {
                // The inner finally releases and nulls the recorder even when stop throws, which
                // it does if nothing was recorded; the outer catch then resolves the page callback
                // with null.
                try {
                    recorder.stop();
                } finally {
                    recorder.release();
                    recorder = null;
                }

                // A non-null argument is treated as an upload URL: the file is posted as multipart
                // field "file" and the JSON reply is handed to the page's handler.
                if(fileName != null) {
                    String mimeType = APIHelper.getMimeType(recordingFileName);
                    File file = new File(recordingFileName);
                    MultipartBody.Builder builder = new MultipartBody.Builder()

                            .setType(MultipartBody.FORM);

                    RequestBody requestBody = RequestBody.create(MediaType.parse(mimeType), file);
                    builder.addFormDataPart("file", file.getName(), requestBody);
                    Request request = new Request.Builder()
                            .url((String) fileName)
                            .post(builder.build())
                            .build();

                    APIHttpClient.getHttpClient().newCall(request).enqueue(APIHttpClient.okJsonObjectCallback(new OnJsonObjectResponseListener() {
                        @Override
                        public void onResponse(JSONObject object) {

                            handler.complete(object);
                        }
                    }));

                    // Plays the stop cue here and returns, so the tail of the method does not
                    // repeat it.
                    if(isRecording) {
                        final MediaPlayer mp = MediaPlayer.create(this.getContext(), R.raw.stop_record);
                        mp.setVolume(1, 1);
                        mp.start();
                        isRecording = false;
                    }
                    return;
                }
                // Without an upload URL, the recording answers a pending page file input instead,
                // the array callback first.
                if (this.uploadMessageAboveL != null) {
                    final Uri[] uri = new Uri[]{Uri.fromFile(new File(recordingFileName))};
                    this.uploadMessageAboveL.onReceiveValue(uri);
                    this.uploadMessageAboveL = null;
                } else if (this.uploadMessage != null) {
                    this.uploadMessage.onReceiveValue(Uri.fromFile(new File(recordingFileName)));
                    this.uploadMessage = null;
                }

            } catch (Exception e) {
               if (this.uploadMessageAboveL != null) {
                    this.uploadMessageAboveL.onReceiveValue(null);
                    this.uploadMessageAboveL = null;
                } else if (uploadMessage != null) {
                    this.uploadMessage.onReceiveValue(null);
                    this.uploadMessage = null;
                }

            }

        }

        // Reached after the local-file path or when onPause already released the recorder; onPause
        // also clears isRecording, so no cue plays in that case.
        if(isRecording) {
            final MediaPlayer mp = MediaPlayer.create(this.getContext(), R.raw.stop_record);
            mp.start();
            isRecording = false;
        }
    }
}
