/*
 * Static helpers that apply the app's configurable look to views and show its standard dialogs and
 * toasts. Colors come from AppSetting.defaultSetting() when that setting and the needed field
 * exist, parsed from hex strings by getColorFromString; otherwise they come from color resources,
 * and the style setters for buttons, arrows and the toolbar build on these getters. Remote images
 * for the app background, the title bar and the toolbar logo go through the shared ImageLoader
 * with disk-only caching and reach their views asynchronously on success; a failed load leaves the
 * views as they were. Every dialog method posts its work to the UI thread and builds a
 * non-cancelable dialog, and several pass button presses to handlers given as plain Objects
 * through runHandler.
 */
package hk.ralteto.schoolinkdev.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.MainActivity;
import hk.ralteto.schoolinkdev.base.BaseActionBarActivity;
import hk.ralteto.schoolinkdev.models.AppSetting;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

/**
 * Helper methods for view styling, dialogs and toasts.
 */
public class UIHelpers {
    
    // Convert dp value to px value
    public static int dpToPixels(Context context, float dpValue) {
        // Density is the dp-to-px factor, for example 2.625 on a 420 dpi screen. Adding 0.5 before
        // the int cast rounds positive results to the nearest pixel: 4 dp gives 10.5 + 0.5 = 11
        // px. Negative results round toward zero instead, because the cast truncates.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * The setting is read again on each call, so a change to the default AppSetting shows up the
     * next time a style is applied. A missing setting or a null arrowColor falls back to the
     * action bar color resource.
     */
    public static int getArrowColor(Context context) {
        final AppSetting appSetting = AppSetting.defaultSetting();
        if (appSetting != null && appSetting.arrowColor != null) {
            return getColorFromString(appSetting.arrowColor);
        }
        else {
            return ContextCompat.getColor(context, R.color.actionbar_color);
        }
    }
    
    /**
     * Falls back to the same action bar color as the arrow, so by default buttons match the top
     * bar.
     */
    public static int getButtonColor(Context context) {
        final AppSetting appSetting = AppSetting.defaultSetting();
        if (appSetting != null && appSetting.buttonColor != null) {
            return getColorFromString(appSetting.buttonColor);
        }
        else {
            return ContextCompat.getColor(context, R.color.actionbar_color);
        }
    }
    
    /**
     * Falls back to the action bar text color, so default button text contrasts the way the top
     * bar title does.
     */
    public static int getButtonTextColor(Context context) {
        final AppSetting appSetting = AppSetting.defaultSetting();
        if (appSetting != null && appSetting.buttonTextColor != null) {
            return getColorFromString(appSetting.buttonTextColor);
        }
        else {
            return ContextCompat.getColor(context, R.color.actionbar_textcolor);
        }
    }
    
    /**
     * Expects six hex digits, with or without '#'; a string that isn't hex makes parseInt throw
     * NumberFormatException. A null string gives white rather than the resource fallbacks the
     * callers use.
     */
    public static int getColorFromString(String color) {
        if (color != null) {
            String hex = color.replace("#", "");
            // Subtracting 0x1000000 wraps the 24-bit RGB value into an int with alpha 0xFF, so the
            // color is opaque. For example "#FF0000" parses to 16711680, and 16711680 - 16777216 =
            // -65536, which is 0xFFFF0000, opaque red.
            return Integer.parseInt(hex, 16) - 16777216;
        }
        else {
            return Color.WHITE;
        }
    }
    
    /**
     * Wraps an HTML fragment in a full page whose viewport meta tag and CSS keep tables and images
     * within the screen width and let long words wrap. The page loads jQuery from a CDN, so image
     * clicks work only when that script loads. Its script sends each image click to a URL made of
     * the prefix native:loadImage: followed by the image's src.
     */
    public static String getHTML(String content) {
        return "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width, initial-scale=1'><style type='text/css'>table { width: 100% !important;} p {margin: 0 0 10px; max-width: 100%;} * {word-wrap: break-word; word-break: keep-all;} body { margin: 0px; padding: 0px; line-height: 1.3; } img {max-width: 100%; height: auto;} </style><script src='https://ajax.googleapis.com/ajax/libs/jquery/2.2.0/jquery.min.js'></script></head><body>" +
                content +
                "<script>$(document).ready(function(){$('img').click(function(){location.href = 'native:loadImage:' + $(this).attr('src');});});</script></body></html>";
    }

    /**
     * Same page as getHTML except that the body has 10px padding instead of none.
     */
    public static String getHTMLWithPadding(String content) {
        return "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width, initial-scale=1'><style type='text/css'>table { width: 100% !important;} p {margin: 0 0 10px; max-width: 100%;} * {word-wrap: break-word; word-break: keep-all;} body { margin: 0px; padding: 10px; line-height: 1.3; } img {max-width: 100%; height: auto;} </style><script src='https://ajax.googleapis.com/ajax/libs/jquery/2.2.0/jquery.min.js'></script></head><body>" +
                content +
                "<script>$(document).ready(function(){$('img').click(function(){location.href = 'native:loadImage:' + $(this).attr('src');});});</script></body></html>";
    }
    
    // Makes a color whiter: each of the rounds moves every channel
    // a quarter of the remaining way towards 255
    public static int getTintColor(int color, int rounds) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        
        for(int i=0;i<rounds;i++)
        {
            // Casting to int truncates, so a channel never overshoots 255. For example, starting
            // from r = 0, one round gives 63 (63.75 truncated) and two rounds give 111 (63 + 48).
            // Near the top the steps can vanish: 253 stays 253. Zero or fewer rounds return the
            // same RGB. Alpha is always dropped, because Color.rgb builds an opaque color.
            r = (int)((255 - r) * 0.25 + r);
            g = (int)((255 - g) * 0.25 + g);
            b = (int)((255 - b) * 0.25 + b);
        }
        return Color.rgb(r,g,b);
    }
    
    /**
     * The top bar color comes from the colorTone field, not from a field named after the bar.
     */
    public static int getTopBarColor(Context context) {
        final AppSetting appSetting = AppSetting.defaultSetting();
        if (appSetting != null && appSetting.colorTone != null) {
            return UIHelpers.getColorFromString(appSetting.colorTone);
        }
        else {
            return ContextCompat.getColor(context, R.color.actionbar_color);
        }
    }
    
    public static int getTopBarTextColor(Context context) {
        final AppSetting appSetting = AppSetting.defaultSetting();
        if (appSetting != null && appSetting.titleBarTextColor != null) {
            return UIHelpers.getColorFromString(appSetting.titleBarTextColor);
        }
        else {
            return ContextCompat.getColor(context, R.color.actionbar_textcolor);
        }
    }
    
    /**
     * The token is the window token of the view that has focus; flag 0 hides the keyboard however
     * it was opened.
     */
    public static void hideKeyboard(Context context, IBinder token) {
        ((InputMethodManager) context.getSystemService(android.app.Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(token, 0);
    }
    
    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }
    
    /**
     * Walks the whole tree under root depth first and hides every descendant whose tag matches.
     * The root's own tag is never checked.
     */
    public static void hideViewsByTag(ViewGroup root, String tag) {
        final int childCount = root.getChildCount();
        
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            
            // Recursion runs before the child's own tag check, so a matching group still has its
            // matching children hidden as well, and hiding it does not stop the walk.
            if (child instanceof ViewGroup) {
                hideViewsByTag((ViewGroup) child, tag);
            }
            
            final Object tagObj = child.getTag();
            
            // equals is called on the view's tag, so only a tag that equals the String matches; a
            // view without a tag is skipped.
            if (tagObj != null && tagObj.equals(tag)) {
                child.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Does nothing unless the setting asks for a custom background. The image is loaded
     * asynchronously, so this returns before any image is shown.
     */
    public static void setAppBackground(final Activity activity, final View backgroundView) {
        final AppCompatImageView backgroundImageView = activity.findViewById(R.id.backgroundImageView);
        final AppSetting appSetting = AppSetting.defaultSetting();
        if (appSetting != null && appSetting.customAppBackground) {
            final DisplayImageOptions options;
            final DisplayImageOptions.Builder builder;
            builder = new DisplayImageOptions.Builder();
            // Skipping the memory cache keeps a large background bitmap out of RAM between uses,
            // while the disk cache spares repeat downloads. EXIF parameters keep the photo's
            // rotation.
            builder.cacheInMemory(false);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            options = builder.build();
            ImageLoader.getInstance().loadImage(APIHttpClient.getAbsoluteUrl (appSetting.appBackgroundFile), options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            // The plain background of backgroundView is cleared only after the
                            // bitmap arrives, so it stays visible as a fallback while loading and
                            // after a failure.
                            backgroundImageView.setImageBitmap(bitmap);
                            ViewCompat.setBackground(backgroundView, null);
                        }
                    });
        }
    }
    
    public static void setArrowStyle(ImageView arrow, Context context) {
        // MULTIPLY multiplies each channel by the tint, so white pixels take the arrow color
        // exactly, black stays black, and transparent areas stay transparent.
        arrow.setColorFilter(UIHelpers.getArrowColor(context), PorterDuff.Mode.MULTIPLY);
    }
    
    public static void setButtonStyle(Button button, Context context) {
        // setBackgroundColor replaces the button's whole background drawable with a plain color.
        button.setBackgroundColor(UIHelpers.getButtonColor(context));
        button.setTextColor(UIHelpers.getButtonTextColor(context));
    }
    
    /**
     * Colors the bar, its title and the drawer toggle, then sets up the optional title bar image
     * and the logo. The image and the logo may arrive later through asynchronous loads.
     */
    public static void setToolBarStyle(BaseActionBarActivity activity, Toolbar toolBar, ActionBarDrawerToggle drawerToggle, boolean isFragmentActivity) {
        toolBar.setBackgroundColor(getTopBarColor(activity));
        int topBarTextColor = getTopBarTextColor(activity);
        toolBar.setTitleTextColor(topBarTextColor);
        // The drawer arrow uses the title text color, so the toggle stays readable on the bar
        // color.
        drawerToggle.getDrawerArrowDrawable().setColor(topBarTextColor);
        
        final AppSetting appSetting = AppSetting.defaultSetting();
        if (appSetting != null) {
            RelativeLayout imageViewContainer = toolBar.findViewById(R.id.titleBarImageViewContainer);
            if (imageViewContainer != null) {
                // The image container is shown only in fragment activities whose setting asks for
                // an image title bar. Every other case hides it, so the plain title shows.
                if (isFragmentActivity && appSetting.titleBarType.equals("image")) {
                    // With type "image" but no file, the container's visibility is left as the
                    // layout set it.
                    if (appSetting.titleBarImageFile != null) {
                        imageViewContainer.setVisibility(View.VISIBLE);
                        setToolbarBackgroundImage(imageViewContainer, appSetting.titleBarImageFile);
                    }
                }
                else {
                    imageViewContainer.setVisibility(View.GONE);
                }
            }
        }
        
        // A non-empty remote icon is loaded; any other case uses the bundled drawable. While the
        // remote icon loads, the toolbar keeps whatever logo it already had.
        final CustomerInfo appInfo = CustomerInfo.getDefaultCustomer(activity);
        if (appInfo != null && appInfo.appIcon != null && appInfo.appIcon.length() > 0) {
            setToolbarLogo(toolBar, appInfo.appIcon);
        }
        else {
            toolBar.setLogo(R.drawable.toolbar_icon);
        }
    }
    
    /**
     * Uses the same disk-only caching as the app background. On success the bitmap goes into the
     * image view inside the container; on failure nothing changes.
     */
    private static void setToolbarBackgroundImage(final RelativeLayout container, String appBackgroundFile) {
        final DisplayImageOptions options;
        final DisplayImageOptions.Builder builder;
        builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        options = builder.build();
        ImageLoader.getInstance().loadImage(APIHttpClient.getAbsoluteUrl (appBackgroundFile), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason reason) {
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // The image view is looked up only once the bitmap arrives, through the container
                // captured by the listener.
                ImageView imageView = container.findViewById(R.id.titleBarImageView);
                imageView.setImageBitmap(bitmap);
            }
        });
    }
    
    /**
     * Loads the customer's icon and sets it as the toolbar logo once it arrives, with 4 dp of
     * padding added around it.
     */
    private static void setToolbarLogo(final Toolbar toolbarView, String appIconUrl) {
        final DisplayImageOptions options;
        final DisplayImageOptions.Builder builder;
        builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        options = builder.build();
        ImageLoader.getInstance().loadImage(APIHttpClient.getAbsoluteUrl (appIconUrl), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason reason) {
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Scales to a fixed 120x120 pixels whatever the screen density, without filtering,
                // so the logo's size in pixels is the same on every device.
                Bitmap iconImage = Bitmap.createScaledBitmap(bitmap, 120, 120, false);
                BitmapDrawable iconDrawable = new BitmapDrawable(toolbarView.getResources(), iconImage);
                LayerDrawable layeredIcon = new LayerDrawable(new Drawable[]{iconDrawable});
                // The single layer is inset on all four sides by 4 dp converted to pixels. At
                // density 2.0 the offset is 8 px, which adds 8 px of space on each side of the
                // icon.
                int offset = dpToPixels(toolbarView.getContext(), 4f);
                layeredIcon.setLayerInset(0, offset, offset, offset, offset);
                
                toolbarView.setLogo(layeredIcon);
            }
        });
    }
    
    /**
     * Same depth-first walk as hideViewsByTag, but it sets a background color on matching
     * descendants. The root itself is never recolored.
     */
    public static void setViewsBackgroundByTag(ViewGroup root, String tag, int color) {
        final int childCount = root.getChildCount();
        
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            
            if (child instanceof ViewGroup) {
                setViewsBackgroundByTag((ViewGroup) child, tag, color);
            }
            
            final Object tagObj = child.getTag();
            
            if (tagObj != null && tagObj.equals(tag)) {
                child.setBackgroundColor(color);
            }
        }
    }
    
    public static void showConfirmDialog (final Activity activity, final int title, final int message, final Object yesHandler) {
        // Passing null for the no handler makes the cancel button only close the dialog.
        showConfirmDialog(activity, title, message, yesHandler, null);
    }

    public static void showConfirmDialog (final Activity activity, final int title, final int message, final Object yesHandler, final Object noHandler) {
        // A null activity is checked before getString is called, so no resource lookup runs
        // without one.
        if (activity != null) showConfirmDialog(activity, activity.getString(title), activity.getString(message), yesHandler, noHandler);
    }

    public static void showConfirmDialog (final Activity activity, final String title, final String message, final Object yesHandler) {
        showConfirmDialog(activity, title, message, yesHandler, null);
    }
    
    /**
     * Main confirm dialog. All other confirm overloads and showNetworkRetryDialog end up here.
     */
    public static void showConfirmDialog (final Activity activity, final String title, final String message, final Object yesHandler, final Object noHandler) {
        if (activity == null) {
            return;
        }
        
        // Posting to the UI thread lets network callbacks and other background threads call this.
        // If the caller is already on the UI thread, the dialog is built right away.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder popDialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                popDialog.setTitle(title);
                popDialog.setMessage(message);
                popDialog.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runHandler(yesHandler, dialog, which);
                    }
                });
                popDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runHandler(noHandler, dialog, which);
                    }
                });
                // Non-cancelable means the back key and outside touches don't close it, so the
                // dialog closes only when a button is pressed and that button's handler runs.
                popDialog.setCancelable(false);
                popDialog.show();
            }
        });
    }
    
    /**
     * Runs a dialog button's handler, which callers give as a Runnable, a
     * DialogInterface.OnClickListener or a DialogCallback; null does nothing.
     */
    private static void runHandler(Object handler, DialogInterface dialog, int which) {
        // The checks run in this order, so a handler that is both a Runnable and a listener only
        // has run() called. ConfirmPasswordInterface and MessageListTabInputPasswordInterface
        // extend Runnable, so they are run. Any other type is ignored.
        if (handler instanceof Runnable) ((Runnable) handler).run();
        else if (handler instanceof DialogInterface.OnClickListener) ((DialogInterface.OnClickListener) handler).onClick(dialog, which);
        else if (handler instanceof DialogCallback) ((DialogCallback) handler).onSuccess((Dialog) dialog);
    }

    /**
     * Resource-id version with a single neutral OK button. Its handler goes through runHandler, so
     * it accepts the same three handler types as the confirm dialogs.
     */
    public static void showMessageDialog (final Activity activity, final int title, final int message, final Object okHandler) {
        if (activity == null) {
            return;
        }
        
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder popDialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                // The ids are resolved by the builder inside the posted Runnable.
                popDialog.setTitle(title);
                popDialog.setMessage(message);
                popDialog.setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runHandler(okHandler, dialog, which);
                    }
                });
                popDialog.setCancelable(false);
                popDialog.show();
            }
        });
    }
    
    /**
     * String version. It takes only a Runnable, and a null one just closes the dialog.
     */
    public static void showMessageDialog (final Activity activity, final String title, final String message, final Runnable okHandler) {
        if (activity == null) {
            return;
        }
        
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder popDialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                popDialog.setTitle(title);
                popDialog.setMessage(message);
                popDialog.setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (okHandler != null) {
                            okHandler.run();
                        }
                    }
                });
                popDialog.setCancelable(false);
                popDialog.show();
            }
        });
    }

    /**
     * The layout brings its own confirm and cancel buttons instead of builder buttons, so the
     * dialog stays open until the code dismisses it: on a successful check or on cancel. okHandler
     * is called on every response, so it must not be null.
     */
    public static void showMessageListTabPasswordInputDialog (final Activity activity, final MessageListTabInputPasswordInterface okHandler) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder popDialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                popDialog.setCancelable(false);

                LayoutInflater inflater = activity.getLayoutInflater();
                // No parent is passed when inflating, because the dialog supplies the parent when
                // it is shown.
                View dialogView = inflater.inflate(R.layout.dialog_enter_password, null);

                final EditText password = dialogView.findViewById(R.id.password);
                final TextView passwordMessage = dialogView.findViewById(R.id.resultMessage);
                Button confirmButton = dialogView.findViewById(R.id.confirmButton);
                Button cancelButton = dialogView.findViewById(R.id.cancel);

                popDialog.setView(dialogView);

                // The dialog is created before the click listeners are set, so those listeners can
                // dismiss this exact instance.
                final AlertDialog realDialog = popDialog.create();

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String entered = password.getText().toString();
                        // Only the encoded form of the password is sent to the server.
                        String enteredHashed = APIHelper.encodePassword(entered);
                        APIHelper.checkMessageListTabPassword(activity, enteredHashed, new Runnable() {
                            @Override
                            public void run() {
                                // The result is read from APIHelper's shared current response
                                // rather than from a callback argument; null means the check
                                // failed.
                                JsonElement response = APIHelper.getCurrentResponse();
                                // The handler sees the response before the dialog reacts, on
                                // failures as well.
                                okHandler.onResponse(response);
                                if (response != null) {
                                    // On success the encoded password is stored under
                                    // messagePassword. commit writes synchronously, so the value
                                    // is on disk before the dialog closes.
                                    PreferenceHelper.getSharedPreferences(activity).edit()
                                            .putString("messagePassword", APIHelper.encodePassword(entered))
                                            .commit();
                                    realDialog.dismiss();
                                } else {
                                    // A failed check keeps the dialog open with the error text, so
                                    // the user can try again.
                                    passwordMessage.setText(activity.getString(R.string.change_password_failed_message));
                                }
                            }
                        });
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        realDialog.dismiss();
                    }
                });

                realDialog.show();
            }
        });
    }

    public static void showNetworkErrorDialog(Activity activity, Runnable onDismiss) {
        // The Runnable goes through the Object overload, so runHandler runs it when OK is pressed.
        showMessageDialog(activity, R.string.network_error_title, R.string.network_error_message, onDismiss);
    }
    
    public static void showNetworkRetryDialog(Activity activity, Runnable yesHandler, Runnable noHandler) {
        // Pressing confirm runs yesHandler, for example to repeat a request, and pressing cancel
        // runs noHandler.
        showConfirmDialog(activity, R.string.network_retry_title, R.string.network_retry_message, yesHandler, noHandler);
    }
    
    /** delegate is a ConfirmPasswordInterface, given the field, or an OnPasswordConfirmListener, given its text. */
    public static void showPasswordConfirmDialog (final Activity activity, final int titleResourceId, final int hintResourceId, final Object delegate) {
        if (activity == null) {
            return;
        }
    
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder popDialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                popDialog.setTitle(titleResourceId);    
                                
                LayoutInflater inflater = activity.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.ui_dialog_password, null);
    
                final EditText password = dialogView.findViewById(R.id.password);
                password.setHint(hintResourceId);
                popDialog.setView(dialogView);
                
                popDialog.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The listener type is checked first. Any other non-null delegate is cast
                        // to ConfirmPasswordInterface, so a delegate of an unrelated type throws
                        // ClassCastException when confirm is pressed.
                        if (delegate instanceof OnPasswordConfirmListener) {
                            ((OnPasswordConfirmListener) delegate).onConfirm(dialog, password.getText().toString());
                        } else if (delegate != null) {
                            ((ConfirmPasswordInterface) delegate).onPasswordEntered(password);
                        }
                    }
                });
    
                // An empty listener still adds the cancel button; pressing it only closes the
                // dialog.
                popDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
    
                popDialog.setCancelable(false);
                popDialog.show();
            }
        });
    }
    
    public static void showToast (Context context, String message) {
        // Short toasts are centered on screen instead of using the default bottom position.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    
    public static void showToast (Context context, int messageResourceId) {
        Toast toast = Toast.makeText(context, messageResourceId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    
    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }
    
    /**
     * Mirror of hideViewsByTag: makes every matching descendant visible, and never checks the
     * root.
     */
    public static void showViewsByTag(ViewGroup root, String tag) {
        final int childCount = root.getChildCount();
        
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            
            if (child instanceof ViewGroup) {
                showViewsByTag((ViewGroup) child, tag);
            }
            
            final Object tagObj = child.getTag();
            
            if (tagObj != null && tagObj.equals(tag)) {
                child.setVisibility(View.VISIBLE);
            }
        }
    }
    
    // Convert sp value to px value
    public static int spToPixels(Context context, float spValue) {
        // scaledDensity includes the user's font size setting, so text sizes follow it. For
        // example 14 sp at a scaledDensity of 3.45 gives 48.3 + 0.5, cast to 48 px.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
    
    /**
     * A null activity does nothing. The activity must have a support action bar, because it is
     * hidden or shown without a null check.
     */
    public static void toggleFullscreen(boolean fullscreen, AppCompatActivity activity) {
        if (activity != null) {
            if (fullscreen) {
                activity.getSupportActionBar().hide();
                
                // FLAG_FORCE_NOT_FULLSCREEN would override FLAG_FULLSCREEN, so it is cleared
                // first.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                
                // Low profile dims the navigation bar but does not hide it.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
            else {
                activity.getSupportActionBar().show();
                
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Forcing not-fullscreen keeps the status bar shown, and laying out in screen
                // places the content within the whole screen area.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Only a MainActivity whose customer has tabs enabled is touched. The badge is set before
     * refreshTabs so the refreshed tabs show it.
     */
    public static void updateTabBadges(Activity activity) {
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity.tabsEnabledForCustomer()) {
                mainActivity.setTabBadge();
                mainActivity.refreshTabs();
            }
        }
    }

    /**
     * Because it extends Runnable, runHandler treats an implementation passed as a button handler
     * as a Runnable and calls run().
     */
    public interface MessageListTabInputPasswordInterface extends Runnable {
        void onResponse(JsonElement response);

        void onDialogShown(Dialog dialog);
    }

    /**
     * Confirmation of a reply: run() for a plain confirm, onPasswordEntered for the password
     * dialog, verifyPassword (a null password for a plain confirm) for the reply confirm dialog.
     * It can also be the message-list password dialog's handler.
     */
    public interface ConfirmPasswordInterface extends MessageListTabInputPasswordInterface {
        /**
         * Every method has a default, so an implementation overrides only the callbacks its dialog
         * uses; it can be passed where a Runnable or the message-list password handler is
         * expected.
         */
        default void run() {}

        default void onPasswordEntered(EditText password) {}

        default void verifyPassword(String password, AlertDialog dialog) {}

        default void onResponse(JsonElement response) {}

        default void onDialogShown(Dialog dialog) {}
    }

    /**
     * Receives the clicked dialog cast to Dialog, which holds for AlertDialog.
     */
    public interface DialogCallback {
        void onSuccess(Dialog dialog);
    }

    /**
     * Receives the raw text typed into the field, before any encoding.
     */
    public interface OnPasswordConfirmListener {
        void onConfirm(DialogInterface dialog, String password);
    }
}
