package hk.ralteto.schoolinkdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.activeandroid.ActiveAndroid;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import hk.ralteto.schoolinkdev.base.BaseActionBarActivity;
import hk.ralteto.schoolinkdev.base.BaseTask;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.base.BaseWebFragment;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import schoolserver.SchoolServer;

/** The app as it starts, pointed at a fresh stand-in server through its server setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInServerTest {

    /**
     * Robolectric builds a new application for each test.
     */
    protected final SelnoNorApplication app = (SelnoNorApplication) RuntimeEnvironment.getApplication();
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // There is a fresh server per test, so a seed changed in one test never reaches the next.
        server = SchoolServer.start();
        // a crash on a background thread is printed by the test JVM's handler; ACRA would end the JVM
        ACRA.getErrorReporter().setEnabled(false);
        // FileProvider keeps for good the folders of the first test that shared a file; each test has its own
        Field sharedFolders = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of FileProvider; the lookup throws NoSuchFieldException
        // if the library renames it.
        sharedFolders.setAccessible(true);
        ((Map<?, ?>) sharedFolders.get(null)).clear();
        // the device is online: WorkManager runs the syncs that wait for a validated network
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // The app takes its server from this setting, so it must be set before launch().
        PreferenceHelper.getSharedPreferences(app).edit().putString("serverURL", server.baseUrl()).commit();
    }

    /** Starts the stand-in again, before the app is launched, on a copy of the seed changed by {@code change}. */
    protected void changeSeed(Consumer<JsonObject> change) throws IOException {
        // The stopped server's address is gone; the new one is stored below.
        server.stop();
        // Each call starts from the original seed file, so changes from two calls do not combine;
        // make them all in one.
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get(SchoolServer.SEED))).getAsJsonObject();
        change.accept(seed);
        // The copy goes under target/, relative to the working directory, which must exist.
        Path copy = Files.writeString(Files.createTempFile(Paths.get("target"), "seed", ".json"), seed.toString());
        server = SchoolServer.start(copy);
        PreferenceHelper.getSharedPreferences(app).edit().putString("serverURL", server.baseUrl()).commit();
    }

    /** Changes the school's settings in the seed (see {@link #changeSeed}). */
    protected void changeCustomer(Consumer<JsonObject> change) throws IOException {
        // change edits the seed's "customer" object in place.
        changeSeed(seed -> change.accept(seed.getAsJsonObject("customer")));
    }

    @After
    public void stopServer() throws InterruptedException {
        // replies still on their way, and the background work they hand on (which may send more), end before the
        // database closes; the main looper is left alone, so that nothing new starts
        do {
            // This waits up to 200 × 25 ms, that is 5 s, per round for calls in flight.
            for (int i = 0; i < 200 && APIHttpClient.getHttpClient().dispatcher().runningCallsCount() > 0; i++) Thread.sleep(25);
            CountDownLatch drained = new CountDownLatch(1);
            new BaseTask() {
                @Override
                public void run() {
                    drained.countDown();
                }
            }.execute();
            // A timeout is not an error here; the loop ends only once no call is running.
            drained.await(5, TimeUnit.SECONDS);
        } while (APIHttpClient.getHttpClient().dispatcher().runningCallsCount() > 0);
        // The server is stopped only after the calls end, so no reply is cut off.
        server.stop();
        // This closes the app's database.
        ActiveAndroid.dispose();
    }

    /** Signs a seed user in as the app's login stores it: the server's user JSON as the default user. */
    protected AppUser login(String username, String password) {
        // The password is encoded as the app sends it, and the server answers with the user JSON
        // it would give the app.
        AppUser user = new Gson().fromJson(server.login(username, SchoolServer.encodePassword(password)), AppUser.class);
        // The flag marks the user that getDefaultUser returns.
        user.isDefault = true;
        user.replace();
        return user;
    }

    /** Waits up to 5 s for network threads, running what they post to the main thread. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // This runs up to 200 × 25 ms, that is 5 s; the looper runs before each check, so
        // main-thread posts from network callbacks are handled.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A last run handles what was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
        // The test fails when time runs out.
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app as its launcher does, and waits for the first screen. */
    protected LaunchActivity launch() throws InterruptedException {
        // setup takes the activity through create, start, resume and visible.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        await(() -> activity.getContent() != null);
        return activity;
    }

    /** Types into the login screen and presses its button, as a user does. */
    protected static void signIn(BaseActionBarActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    /** Waits until the activity shows a screen of the given class, and returns it. */
    protected static <T extends Fragment> T awaitContent(BaseActionBarActivity activity, Class<T> type) throws InterruptedException {
        // A view that is not null means the screen is drawn, not only added.
        await(() -> type.isInstance(activity.getContent()) && activity.getContent().getView() != null);
        return type.cast(activity.getContent());
    }

    /** Opens the drawer and taps the side-menu row with the given title, once the menu shows it. */
    protected static void tapMenu(BaseActionBarActivity activity, String title) throws InterruptedException {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer at once, without animation.
        drawer.openDrawer(GravityCompat.START, false);
        ListView menu = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menuFragment)).getListView();
        // The rows can come late, from a server reply.
        await(() -> rowShowing(menu, title) >= 0);
        tapRow(menu, title);
        // the app closes the drawer with an animation, which does not run here
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer closes at once, so the next screen is not under it.
        drawer.closeDrawer(GravityCompat.START, false);
    }

    /** Taps the row of a list that shows the given text. */
    protected static void tapRow(AbsListView list, String text) {
        int i = rowShowing(list, text);
        // The click gets a freshly built row, not the one on screen, together with its position
        // and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    /** The position of the list row that shows the given text, or -1. */
    protected static int rowShowing(AbsListView list, String text) {
        // A list with no adapter yet counts as having no row, so it can be awaited; each row is
        // built fresh, with no convertView.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (shows(list.getAdapter().getView(i, null, list), text)) return i;
        return -1;
    }

    /** Whether the view or one of its children shows the given text. */
    protected static boolean shows(View view, String text) {
        // A hidden view never matches, and neither do its children; the text must match in full,
        // case included.
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Builds and shows, as the system would, the next activity of the given class the app started. */
    protected <T extends Activity> T started(Class<T> type) {
        // This skips the started activities of other classes; the class must have been started, or
        // the null that ends the queue throws.
        Intent intent;
        while (!(intent = shadowOf(app).getNextStartedActivity()).getComponent().getClassName().equals(type.getName())) ;
        // The app's own intent is used, so its extras reach the activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** What a web view shows: the stand-in's answer to the address it loads, fetched once it has one. */
    protected static String page(Supplier<WebView> webView) throws InterruptedException, IOException {
        await(() -> webView.get() != null && shadowOf(webView.get()).getLastLoadedUrl() != null);
        return fetch(shadowOf(webView.get()).getLastLoadedUrl());
    }

    /** The labels of the side menu's rows, as the drawer shows them. */
    protected static List<String> menuLabels(BaseActionBarActivity activity) {
        ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menuFragment)).getListView();
        ListAdapter rows = list.getAdapter();
        List<String> labels = new ArrayList<>();
        // Each row must have an android.R.id.text1.
        for (int i = 0; i < rows.getCount(); i++)
            labels.add(((TextView) rows.getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        return labels;
    }

    /** Waits for the web screen of the given class to show and load its page; returns the page's address. */
    protected static String loadedPage(BaseActionBarActivity activity, Class<? extends BaseWebFragment> screen) throws InterruptedException {
        BaseWebFragment web = awaitContent(activity, screen);
        await(() -> shadowOf(web.webView).getLastLoadedUrl() != null);
        return shadowOf(web.webView).getLastLoadedUrl();
    }

    /** What the stand-in serves at a page address: a GET, or a POST of the given form's names and values. */
    protected static String fetch(String url, String... form) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        // form holds name and value pairs; an odd count throws on the last name.
        if (form.length > 0) {
            FormBody.Builder body = new FormBody.Builder();
            for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
            request.post(body.build());
        }
        // Its own client makes the call, so stopServer's wait on the app's client does not see it;
        // it is synchronous anyway.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // Any status but 200 fails the test.
            assertEquals(200, response.code());
            return response.body().string();
        }
    }

    /** Saves what the window shows as a PNG under target/. */
    protected static void savePicture(BaseActionBarActivity activity, String name) throws IOException {
        View window = activity.getWindow().getDecorView();
        // The window must be laid out: createBitmap throws for a width or height of 0.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // target/ must exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Starts the app and signs a seed user in on its login screen; returns once the landing screen shows. */
    protected LaunchActivity signedIn(String username, String password) throws InterruptedException {
        LaunchActivity activity = launch();
        await(() -> activity.getContent() instanceof hk.ralteto.schoolinkdev.fragments.login.LoginFragment);
        signIn(activity, username, password);
        // Both must happen: the user is stored, and the drawn content is no longer the login
        // screen.
        await(() -> AppUser.getDefaultUser() != null && activity.getContent() != null
                && !(activity.getContent() instanceof hk.ralteto.schoolinkdev.fragments.login.LoginFragment)
                && activity.getContent().getView() != null);
        return activity;
    }

    /**
     * Runs the services the app has started (Robolectric only records them), as the system would,
     * for up to the given time, so that work the app hands to a service (the sync, push handling)
     * happens. Returns the number of services run.
     */
    @SuppressWarnings("unchecked")
    protected int runStartedServices(long millis) throws Exception {
        int run = 0;
        // This loop runs at least once, even for 0 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // The queue is read again, so services started by a service run here are also run.
            while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // startId counts up from 1 over the run, so each start gets its own id, as the
                // system gives; the flags are 0.
                Robolectric.buildService(type, intent).create().startCommand(0, ++run);
            }
            Thread.sleep(25);
        } while (System.currentTimeMillis() < end);
        // A last run handles what the services posted.
        shadowOf(Looper.getMainLooper()).idle();
        return run;
    }

    /** Selects the bottom tab made for the given string. */
    protected static void selectTab(BaseActionBarActivity activity, int label) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tabs are matched by id; with no match nothing is selected, and no error is raised.
        for (int i = 0; i < tabs.getTabCount(); i++) if (tabs.getTabAt(i).getId() == label) tabs.getTabAt(i).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the chooser's given item (the gallery) and hands back a picture as the system does. */
    protected static void pickPicture(BaseActionBarActivity activity, int galleryItem) throws Exception {
        // The permission is granted before the item is picked, so the gallery opens without a
        // permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(galleryItem);
        shadowOf(Looper.getMainLooper()).idle();
        File png = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 4 × 4 bitmap is enough for a valid PNG.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This answers the activity's last start-for-result with the file's Uri as data; the
        // chooser must have started one.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** Types the password into the confirm dialog shown and confirms. */
    protected static void password(String password) throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        // It presses the dialog's own confirm button if there is one, or else the standard
        // positive button.
        if (dialog.findViewById(R.id.confirmButton) != null) dialog.findViewById(R.id.confirmButton).performClick();
        else dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The view of the list's row that shows the given text, as the list draws it. */
    protected static ViewGroup row(ListView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // The text must show, or rowShowing gives -1 and getView fails.
        return (ViewGroup) list.getAdapter().getView(rowShowing(list, text), null, list);
    }

    /** The row of a form (the QMBForm stand-in's: its title, then its value) with the given title. */
    protected static ViewGroup formRow(ListView form, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < form.getAdapter().getCount(); i++) {
            View row = form.getAdapter().getView(i, null, form);
            // Rows that are not ViewGroups are skipped; child 0 of the others must be a TextView.
            if (row instanceof ViewGroup && ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString().equals(title)) return (ViewGroup) row;
        }
        throw new AssertionError("No form row " + title);
    }

    /** Clicks the form row with the given title and chooses the given item in the picker dialog it opens. */
    protected static void pick(ListView form, String title, String item) throws InterruptedException {
        await(() -> rowShowing(form, title) >= 0);
        formRow(form, title).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Items are compared by their whole label.
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++)
            if (items[i].toString().equals(item)) {
                shadowOf(dialog).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError(title + " offers no " + item);
    }

    /** Clicks the form's date row with the given title and sets the date in the picker it opens. */
    protected static void pickDate(ListView form, String title, LocalDate date) {
        formRow(form, title).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0 and LocalDate months at 1, so month 3 becomes 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the toolbar's action of the given id, once the screen has put it there. */
    protected static void tapAction(BaseActionBarActivity activity, int id) throws InterruptedException {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        await(() -> {
            // idleFor moves the looper clock 20 ms, so delayed posts such as a menu rebuild run
            // while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return menu.findItem(id) != null && menu.findItem(id).isVisible();
        });
        menu.performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog that shows the given message, and presses its OK button. */
    protected static void awaitMessage(String message) throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The neutral button is the OK of these dialogs.
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
    }

    /** Presses the button of the dialog shown last. */
    protected static void pressDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        // This runs what the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the text field of the form row with the given title. */
    protected static void type(ListView form, String title, String text) {
        ((EditText) formRow(form, title).getChildAt(1)).setText(text);
    }
}
