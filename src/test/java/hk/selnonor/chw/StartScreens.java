package hk.selnonor.chw;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.fragments.login.LoginFragment;
import hk.ralteto.schoolinkdev.models.AppUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the app on the stand-in server, as its launcher starts it, with what the
 * screen shows saved under target/ (start-1-startup.png, start-2-login.png, start-3-landing.png).
 * Sign in as another seed user with -Dstart.user=teacher -Dstart.password=teacher123.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens extends StandInServerTest {

    @Test
    public void start() throws Exception {
        LaunchActivity activity;
        // the startup screen shows while the customer's settings load: the stand-in answers
        // no request while its lock is held here
        synchronized (server) {
            // setup() runs while the lock is held, so the picture below shows the startup screen
            // before any settings arrive.
            activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            savePicture(activity, "start-1-startup");
        }
        awaitContent(activity, LoginFragment.class);
        savePicture(activity, "start-2-login");
        // Signs in as the parent seed user unless the system properties name another user.
        signIn(activity, System.getProperty("start.user", "parent"), System.getProperty("start.password", "parent123"));
        // Waits until a user is stored and the login screen has been replaced.
        await(() -> AppUser.getDefaultUser() != null && !(activity.getContent() instanceof LoginFragment));
        // the sync the login starts, run as the system runs the app's services
        runStartedServices(3000);
        savePicture(activity, "start-3-landing");
        System.out.println("Screens saved: target/start-1-startup.png, target/start-2-login.png, target/start-3-landing.png");
    }
}
