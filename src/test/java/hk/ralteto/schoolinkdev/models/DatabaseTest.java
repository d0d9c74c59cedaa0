/*
 * Base for the model tests. It runs each test under Robolectric with a plain Application,
 * initialises ActiveAndroid with the app's own database configuration before each test, and
 * disposes of it after each test.
 */
package hk.ralteto.schoolinkdev.models;

import android.app.Application;

import com.activeandroid.ActiveAndroid;

import hk.ralteto.schoolinkdev.managers.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Opens the app's database, as the application does, around each test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class DatabaseTest {

    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void openDatabase() {
        ActiveAndroid.initialize(DatabaseManager.getDatabaseConfiguration(app));
    }

    @After
    public void closeDatabase() {
        ActiveAndroid.dispose();
    }
}
