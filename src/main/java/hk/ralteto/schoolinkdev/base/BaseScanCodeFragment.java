/*
 * Embeds a barcode camera view in a fragment and drives it from JavaScript through dsbridge-style
 * calls that each take params plus a CompletionHandler. showBarCodeView sizes and places the view
 * from dp coordinates, then shows it and starts the camera if CAMERA is already granted.
 * startScanCode stores the caller's handler and sets up a one-shot decode, and barcodeResult
 * returns the decoded text to that handler once. closeBarCodeView pauses and hides the view, and
 * onResume/onPause keep the camera in step with the fragment lifecycle.
 */
package hk.ralteto.schoolinkdev.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import hk.selnonor.chw.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

abstract class BaseScanCodeFragment extends BaseImagePickerFragment implements BarcodeCallback {

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * while the fragment is being created.
     */
    private final ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            isGranted -> {

            });

    protected DecoratedBarcodeView barcodeView;
    /**
     * Pending reply for the current scan; set by startScanCode and cleared after the first
     * delivered result.
     */
    private CompletionHandler scanCodeHandler;

    protected void setScanCodeHandler(CompletionHandler scanCodeHandler) {
        this.scanCodeHandler = scanCodeHandler;
    }

    /**
     * Returns true only if CAMERA is already granted; otherwise it starts the system request and
     * returns false, so the caller does not show the camera during this call.
     */
    protected boolean requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
            return false;
        }
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void barcodeResult(BarcodeResult result) {

        // A scan with no pending handler, or a decode with no text, produces no reply.
        if(scanCodeHandler == null || result.getText() == null)
            return;

        scanCodeHandler.complete(result.getText());
        // Clearing the handler makes later decode callbacks no-ops until startScanCode supplies a
        // new one.
        scanCodeHandler = null;
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stays null if the layout has no view with this id, and every bridge method then returns
        // early.
        barcodeView = view.findViewById(R.id.barCodeView);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(barcodeView != null) {
            barcodeView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(barcodeView != null) {
            barcodeView.pause();
        }
    }

    @JavascriptInterface
    public void showBarCodeView(final Object params, final CompletionHandler completionHandler) {

        if(barcodeView == null)
            return;

        // JavascriptInterface methods are called off the main thread, so all view changes are
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // params must be a JSONObject with integer x, y, width and height; a missing
                    // key throws before any layout change, so the view stays as it was.
                    JSONObject json = (JSONObject) params;

                    int x = json.getInt("x");
                    int y = json.getInt("y");
                    int width = json.getInt("width");
                    int height = json.getInt("height");

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                    // The cast requires the barcode view's parent to be a FrameLayout.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) barcodeView.getLayoutParams();
                    // Converts dp to pixels, truncating: width 300 at density 1.5 gives 450 px,
                    // and 301 gives 451.
                    params.width = (int)(width * displayMetrics.density);
                    params.height = (int)(height * displayMetrics.density);
                    params.leftMargin = (int)(x * displayMetrics.density);
                    params.topMargin = (int)(y * displayMetrics.density);

                    barcodeView.setLayoutParams(params);

                    barcodeView.getCameraSettings().setFocusMode(CameraSettings.FocusMode.CONTINUOUS);

                    if (requestCameraPermission()) {
                        barcodeView.setVisibility(View.VISIBLE);
                        barcodeView.resume();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @JavascriptInterface
    public void startScanCode(final Object params, final CompletionHandler completionHandler) {

        if(barcodeView == null)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The handler is stored before decoding starts, so barcodeResult has somewhere to
                // reply.
                BaseScanCodeFragment.this.setScanCodeHandler(completionHandler);

                // Decoding is limited to QR plus six linear formats.
                Collection<BarcodeFormat> formats = Arrays.asList(
                        BarcodeFormat.QR_CODE,
                        BarcodeFormat.EAN_13,
                        BarcodeFormat.EAN_8,
                        BarcodeFormat.UPC_E,
                        BarcodeFormat.CODE_39,
                        BarcodeFormat.CODE_93,
                        BarcodeFormat.CODE_128);

                Map<DecodeHintType, Object> hints = new Hashtable<>();
                // Asks the decoder to read text as UTF-8 and to spend extra effort on hard images.
                hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
                hints.put(DecodeHintType.TRY_HARDER, true);

                barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats, hints, "utf-8", 0));
                // Applies any scanner options carried in the host activity's intent extras.
                barcodeView.initializeFromIntent(getActivity().getIntent());
                // Decodes one barcode, then calls barcodeResult on this fragment.
                barcodeView.decodeSingle(BaseScanCodeFragment.this);
            }
        });
    }

    @JavascriptInterface
    public void closeBarCodeView(final Object params, final CompletionHandler completionHandler) {
        if(barcodeView == null)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pauses the camera before hiding the view; any pending scan handler is left
                // unchanged.
                barcodeView.pause();
                barcodeView.setVisibility(View.GONE);
            }
        });
    }
}
