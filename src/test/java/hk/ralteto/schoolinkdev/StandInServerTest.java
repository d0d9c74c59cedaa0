package hk.ralteto.schoolinkdev;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;

import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.models.AppUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/** The app as it starts, pointed at a fresh stand-in server through its server setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInServerTest {

    protected final SelnoNorApplication app = (SelnoNorApplication) RuntimeEnvironment.getApplication();
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start();
        PreferenceHelper.getSharedPreferences(app).edit().putString("serverURL", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
        ActiveAndroid.dispose();
    }

    /** Signs a seed user in as the app's login stores it: the server's user JSON as the default user. */
    protected AppUser login(String username, String password) {
        AppUser user = new Gson().fromJson(server.login(username, SchoolServer.encodePassword(password)), AppUser.class);
        user.isDefault = true;
        user.replace();
        return user;
    }

    /** Waits up to 5 s for network threads, running what they post to the main thread. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
