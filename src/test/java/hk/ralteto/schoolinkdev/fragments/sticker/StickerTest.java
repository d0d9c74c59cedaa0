/*
 * Opens the sticker page as a parent and calls the page's JavaScript bridge the same way its add
 * button does. It then checks that the app starts WhatsApp's enable-sticker-pack intent with the
 * pack's ID, provider authority and name, and caches the pack's JSON in the database.
 */
package hk.ralteto.schoolinkdev.fragments.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.activeandroid.query.Select;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.models.sticker.StickerCache;
import hk.ralteto.schoolinkdev.sticker.StickerHelper;
import hk.selnonor.chw.LaunchActivity;

import org.junit.Test;

import java.lang.reflect.Method;

public class StickerTest extends StandInServerTest {

    @Test
    public void aPackTheStickerPageAddsGoesToWhatsApp() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Stickers");
        StickerWebFragment stickers = awaitContent(activity, StickerWebFragment.class);
        String page = page(() -> stickers.webView);
        assertTrue(page, page.contains("<td>School mascot</td>"));

        // the page's "add" button calls the app through the bridge
        Object bridge = shadowOf(stickers.webView).getJavascriptInterface("_dsbridge");
        // The bridge is reached through Robolectric's WebView shadow, which returns the object
        // registered under "_dsbridge".
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        // setAccessible lets invoke succeed even when the bridge's class is not public.
        call.setAccessible(true);
        // The argument is the JSON the page sends: a "data" object holding the pack's identifier
        // and name.
        call.invoke(bridge, "app.addWASticker", "{\"data\": {\"identifier\": \"1\", \"name\": \"School mascot\"}}");
        // The intent is started for a result, so it is taken from the for-result queue rather than
        // the plain started-activity queue.
        Intent whatsApp = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", whatsApp.getAction());
        assertEquals("1", whatsApp.getStringExtra("sticker_pack_id"));
        assertEquals(StickerHelper.getContentProviderAuthority(app), whatsApp.getStringExtra("sticker_pack_authority"));
        assertEquals("School mascot", whatsApp.getStringExtra("sticker_pack_name"));
        // The cached row is looked up by the identifier "1" that the bridge call passed.
        StickerCache cached = new Select().from(StickerCache.class).where("identifier = ?", "1").executeSingle();
        assertTrue(cached.json.contains("School mascot"));
    }
}
