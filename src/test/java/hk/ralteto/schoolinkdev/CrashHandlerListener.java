package hk.ralteto.schoolinkdev;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Gives the test JVM the default crash handler a device always has: ACRA, which the application
 * starts, wraps it and refuses to start without one.
 */
public class CrashHandlerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        // A handler that is already set is kept; this only fills the gap.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            // It prints the error instead of ending the JVM.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        }
    }
}
