/*
 * Checks that the application, once started under the test runner, has set up image loading,
 * tracking, WorkManager and time zone data, and starts signed out. It then fetches the school's
 * settings from the SchoolServer the base class starts, stores them, and checks the modules,
 * colour tone and stamp menu name that the seed gives. Finally it signs a parent in and checks
 * that user's permissions and stored user type.
 */
package hk.ralteto.schoolinkdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkManager;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import hk.ralteto.schoolinkdev.models.AppSetting;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.models.stamp.StampSettings;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import org.joda.time.DateTimeZone;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class ApplicationTest extends StandInServerTest {

    @Test
    public void startsAndStoresTheSchoolAndUserTheServerSends() throws Exception {
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(app.getTracker());
        assertNotNull(WorkManager.getInstance(app));
        // Hong Kong's offset at epoch 0 is UTC+8, which is 8 × 3600000 = 28800000 ms.
        assertEquals(8 * 3600000, DateTimeZone.forID("Asia/Hong_Kong").getOffset(0L));
        assertFalse(app.isLogin());

        AtomicReference<Object> reply = new AtomicReference<>();
        // The reply arrives on a network thread, and both callbacks set reply, so a failure also
        // ends the wait and then shows up in the assertions that follow.
        APIHttpClient.getJsonObject("/api/getCustomerInfo", new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int statusCode, Object data) {
                app.setCustomer(((JsonObject) data).get("Data").getAsJsonObject());
                reply.set(data);
            }

            @Override
            public void onException(int statusCode, Exception e) {
                reply.set(e);
            }
        });
        await(() -> reply.get() != null);
        // Read back from what setCustomer stored, not from the reply itself.
        CustomerInfo customer = CustomerInfo.getDefaultCustomer(app);
        assertTrue(customer.isDefaultLandingPage() && customer.hasChatModule() && customer.hasActvityModule());
        assertEquals("#1E5AA8", AppSetting.defaultSetting().colorTone);
        assertEquals("Stamps", StampSettings.findByCustomer(customer.customerID).menuName);

        // Stores the server's user JSON as the default user directly, without going through the
        // login screen.
        AppUser parent = login("parent", "parent123");
        assertTrue(app.isLogin() && !app.isGuestLogin());
        assertTrue(parent.canChatMessage() && parent.canReplyMessage(1) && !parent.canSendMessage() && !parent.canViewStatus(1));
        assertEquals("Parent", AppUser.getDefaultUser().getUserType().getName());
    }
}
