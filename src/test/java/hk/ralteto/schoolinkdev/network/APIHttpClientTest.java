/*
 * Exercises APIHttpClient and APIHelper against the test server. The tests cover the access token
 * sent with posts and the statuses failures bring to onException, and how addresses resolve
 * against the serverURL setting. They also cover the encoded message-list password check, JSON
 * reaching a loopj handler on the main thread, and contact records read from a raw reply through
 * SelnoNorParser. Every call is asynchronous, so results land in atomic holders that await polls.
 */
package hk.ralteto.schoolinkdev.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.loopj.android.http.JsonHttpResponseHandler;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.helpers.APIHelper;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.models.ContactRecords;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import cz.msebera.android.httpclient.Header;
import schoolserver.SchoolServer;

public class APIHttpClientTest extends StandInServerTest {

    /** Posts userID as the signed-in parent; returns the status onException heard, or -1 for onGetData. */
    private int statusOfUserInfo(String userID) throws InterruptedException {
        // -2 means no answer yet, -1 means onGetData ran, and any other value is the status that
        // onException reported.
        AtomicInteger status = new AtomicInteger(-2);
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("userID", userID);
        APIHttpClient.post("/api/getUserInfo", params, new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int statusCode, Object data) {
                status.set(-1);
            }

            @Override
            public void onException(int statusCode, Exception e) {
                // Only a call that carries an exception is recorded. An onException call with a
                // null exception leaves the value at -2 and await waiting.
                if (e != null) status.set(statusCode);
            }
        });
        await(() -> status.get() != -2);
        return status.get();
    }

    @Test
    public void tokenGoesWithTheCallsAndErrorsReachOnException() throws Exception {
        // The call is refused with 403 while no one is signed in.
        assertEquals(403, statusOfUserInfo("3"));
        login("parent", "parent123");
        assertEquals(-1, statusOfUserInfo("3"));
        // After signing in, the parent may read user 3, but user 2 is still refused with 403.
        assertEquals(403, statusOfUserInfo("2"));
        server.stop();
        // With the server stopped there is no HTTP reply, and onException reports status 0.
        assertEquals(0, statusOfUserInfo("3"));
    }

    @Test
    public void addressesFollowTheServerSetting() {
        // An empty path gives the bare base URL, and the leading slash is optional.
        assertEquals(server.baseUrl(), APIHttpClient.getAbsoluteUrl(""));
        assertEquals(server.baseUrl() + "/files/logo.png", APIHttpClient.getAbsoluteUrl("/files/logo.png"));
        assertEquals(server.baseUrl() + "/files/logo.png", APIHttpClient.getAbsoluteUrl("files/logo.png"));
        // A full URL is returned unchanged.
        assertEquals("https://cdn.example/a.png", APIHttpClient.getAbsoluteUrl("https://cdn.example/a.png"));
        // commit writes synchronously, so the setting is gone before the next line. Without it,
        // the address falls back to the fixed server URL.
        PreferenceHelper.getSharedPreferences(app).edit().remove("serverURL").commit();
        assertEquals("https://school-server.example/rest/photoAlbums", APIHttpClient.getAbsoluteUrl("/rest/photoAlbums"));
    }

    @Test
    public void messageListPasswordIsCheckedEncoded() throws Exception {
        // The app must encode the password exactly as the server does, or the check below would
        // fail for the right password.
        assertEquals(SchoolServer.encodePassword("parent123"), APIHelper.encodePassword("parent123"));
        login("parent", "parent123");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger runs = new AtomicInteger();
        // The callback runs whether the password is right or wrong, and runs counts each call.
        APIHelper.checkMessageListTabPassword(activity, APIHelper.encodePassword("parent123"), runs::incrementAndGet);
        await(() -> runs.get() == 1);
        // A correct password leaves the reply in place, while a wrong one clears it.
        assertNotNull(APIHelper.getCurrentResponse());
        APIHelper.checkMessageListTabPassword(activity, APIHelper.encodePassword("wrong"), runs::incrementAndGet);
        await(() -> runs.get() == 2);
        assertNull(APIHelper.getCurrentResponse());
    }

    @Test
    public void calendarEventsReachTheLoopjHandlerOnTheMainThread() throws Exception {
        login("parent", "parent123");
        AtomicReference<JSONObject> events = new AtomicReference<>();
        AtomicBoolean onMain = new AtomicBoolean();
        APIHttpClient.getJsonObject("/api/getCalendars", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Records whether onSuccess ran on the main looper before it stores the reply that
                // await waits for.
                onMain.set(Looper.myLooper() == Looper.getMainLooper());
                events.set(response);
            }
        });
        await(() -> events.get() != null);
        assertTrue(onMain.get());
        // The reply nests months under EventsByMonths.Month, and the first month's id is
        // "2025-03".
        assertEquals("2025-03", events.get().getJSONObject("EventsByMonths").getJSONArray("Month").getJSONObject(0).getString("id"));
    }

    @Test
    public void contactRecordsAreReadFromTheRawReply() throws Exception {
        login("parent", "parent123");
        AtomicReference<List<ContactRecords>> records = new AtomicReference<>();
        // BlockResponseHandler passes the raw reply body, which is parsed here with the app
        // context before the records are read.
        APIHttpClient.post("/api/contactGetRecords", Collections.singletonMap("userID", "1"), new BlockResponseHandler() {
            @Override
            public void onSuccess(String content) {
                records.set(SelnoNorParser.parseJsonFromString(content).setupParser(app).readRecords());
            }
        });
        await(() -> records.get() != null);
        ContactRecords.createOrUpdateAll(records.get());
        // relatedUser comes from the server's reply, and one of the stored records is unread.
        assertEquals("Chan Tai Man", ContactRecords.findRecord(1).relatedUser);
        assertEquals(1, ContactRecords.countUnreadRecords());
    }
}
