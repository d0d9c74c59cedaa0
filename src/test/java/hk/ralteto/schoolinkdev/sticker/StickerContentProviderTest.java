/*
 * Checks that a sticker pack stored as JSON in StickerCache comes back out of
 * StickerContentProvider as a metadata row, sticker rows and an image stream. The test starts a
 * SchoolServer, builds the pack's file URLs on its base URL and stores the pack. It then checks
 * that the manifest declares the provider's authority, registers the provider with Robolectric and
 * reads it through the app's ContentResolver. The server is stopped in finally.
 */
package hk.ralteto.schoolinkdev.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import hk.ralteto.schoolinkdev.models.DatabaseTest;
import hk.ralteto.schoolinkdev.models.sticker.StickerCache;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;

import schoolserver.SchoolServer;

public class StickerContentProviderTest extends DatabaseTest {

    @Test
    public void whatsAppReadsThePackTheWebPageAdded() throws Exception {
        SchoolServer server = SchoolServer.start();
        try {
            // The pack JSON is written with single quotes, and replace turns them into double
            // quotes. Its file entries are full URLs under /files/, yet the assertions expect only
            // the last segment, for example tray.png.
            String files = server.baseUrl() + "/files/";
            // what BaseWebFragment.addWASticker keeps for the pack a page hands over
            StickerCache.setCache("pack1", ("{'identifier': 'pack1', 'name': 'School Pals', 'publisher': 'Example School',"
                    + " 'tray_image_file': '" + files + "tray.png', 'image_data_version': '1', 'avoid_cache': true, 'stickers': ["
                    + "{'image_file': '" + files + "wave.webp', 'emojis': ['\uD83D\uDC4B', '\uD83D\uDE00']}, {'image_file': '" + files + "star.webp'}]}")
                    .replace('\'', '"'));

            String authority = StickerHelper.getContentProviderAuthority(app);
            // Fails when the manifest declares no provider for this authority, before Robolectric
            // registers one by hand.
            assertNotNull(app.getPackageManager().resolveContentProvider(authority, 0));
            Robolectric.setupContentProvider(StickerContentProvider.class, authority);
            ContentResolver resolver = app.getContentResolver();

            try (Cursor packs = resolver.query(Uri.parse("content://" + authority + "/metadata/pack1"), null, null, null, null)) {
                assertEquals(1, packs.getCount());
                packs.moveToFirst();
                assertEquals("School Pals", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_name")));
                assertEquals("tray.png", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_icon")));
                // The pack's avoid_cache true reads back as 1 here. The pack sets no animated
                // flag, which reads back as 0.
                assertEquals(1, packs.getInt(packs.getColumnIndexOrThrow("whatsapp_will_not_cache_stickers")));
                assertEquals(0, packs.getInt(packs.getColumnIndexOrThrow("animated_sticker_pack")));
            }
            try (Cursor stickers = resolver.query(Uri.parse("content://" + authority + "/stickers/pack1"), null, null, null, null)) {
                assertEquals(2, stickers.getCount());
                stickers.moveToFirst();
                // Column 0 holds the file name and column 1 the emojis joined with a comma. The
                // second sticker, star.webp, has no emojis and isn't checked.
                assertEquals("wave.webp", stickers.getString(0));
                assertEquals("\uD83D\uDC4B,\uD83D\uDE00", stickers.getString(1));
            }
            try (InputStream image = resolver.openInputStream(Uri.parse("content://" + authority + "/stickers_asset/pack1/wave.webp"))) {
                // Only the first four bytes are compared, against the PNG signature, even though
                // the requested name ends in .webp.
                assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(image.readAllBytes(), 4));
            }
            // A name that isn't among the pack's stickers must end in FileNotFoundException rather
            // than an empty stream.
            assertThrows(FileNotFoundException.class,
                    () -> resolver.openInputStream(Uri.parse("content://" + authority + "/stickers_asset/pack1/other.webp")));
        } finally {
            // Runs in finally, so the server stops even when an assertion fails.
            server.stop();
        }
    }
}
