package hk.ralteto.schoolinkdev.sticker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hk.ralteto.schoolinkdev.models.sticker.StickerCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Serves the sticker packs kept in StickerCache to WhatsApp, in its sticker-pack provider contract:
 * metadata[/identifier], stickers/identifier and stickers_asset/identifier/fileName. A pack is the
 * JSON the web page handed over (identifier, name, publisher, tray_image_file, stickers of
 * {image_file, emojis}, ...); its images are URLs, fetched once into the cache.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * The order must match the row built in query, value for value, because the cursor places
     * cells by position.
     */
    private static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher",
            "sticker_pack_icon", "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email",
            "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website",
            "image_data_version", "whatsapp_will_not_cache_stickers", "animated_sticker_pack"};

    /**
     * Used only for image downloads; it has no interceptor, so no server token goes with them.
     */
    private static final OkHttpClient client = new OkHttpClient();

    @Override
    public boolean onCreate() {
        // There is nothing to prepare; every call reads the cache table afresh.
        return true;
    }

    private static List<JsonObject> packs(String identifier) {
        // A null identifier selects every stored pack, which the metadata listing without an
        // identifier needs.
        List<StickerCache> caches = identifier == null
                ? new Select().from(StickerCache.class).execute()
                : new Select().from(StickerCache.class).where("identifier = ?", identifier).execute();
        List<JsonObject> packs = new ArrayList<>();
        for (StickerCache cache : caches) {
            // Parsed on every call; a row whose json is not an object makes the whole call throw.
            packs.add(JsonParser.parseString(cache.json).getAsJsonObject());
        }
        return packs;
    }

    private static String text(JsonObject pack, String key) {
        JsonElement value = pack.get(key);
        // Missing keys and JSON nulls read as an empty string, so no cursor cell is null.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int flag(JsonObject pack, String key) {
        // Only "true" or "1", matched as the whole string, give 1; "false", "yes" or a missing key
        // give 0.
        return text(pack, key).matches("true|1") ? 1 : 0;
    }

    private static String fileName(String url) {
        // Takes the text after the last slash, so ".../a/tray.png" gives "tray.png"; a value with
        // no slash is returned whole, since lastIndexOf gives -1.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // Any first segment other than metadata is treated as a sticker listing, with the pack
        // identifier in the second segment.
        if (path.get(0).equals("metadata")) {
            MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
            for (JsonObject pack : packs(path.size() > 1 ? path.get(1) : null)) {
                // Some pack keys differ from their columns: ios_app_store_link fills
                // ios_app_download_link, and avoid_cache fills whatsapp_will_not_cache_stickers.
                cursor.addRow(new Object[]{text(pack, "identifier"), text(pack, "name"), text(pack, "publisher"),
                        fileName(text(pack, "tray_image_file")), text(pack, "android_play_store_link"), text(pack, "ios_app_store_link"),
                        text(pack, "publisher_email"), text(pack, "publisher_website"), text(pack, "privacy_policy_website"),
                        text(pack, "license_agreement_website"), text(pack, "image_data_version"), flag(pack, "avoid_cache"),
                        flag(pack, "animated_sticker_pack")});
            }
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
        for (JsonObject pack : packs(path.get(1))) {
            for (JsonElement element : pack.getAsJsonArray("stickers")) {
                JsonObject sticker = element.getAsJsonObject();
                List<String> emojis = new ArrayList<>();
                if (sticker.has("emojis")) {
                    // Emojis are joined with commas into one cell; a sticker with no emojis array
                    // gets an empty cell.
                    for (JsonElement emoji : sticker.getAsJsonArray("emojis")) emojis.add(emoji.getAsString());
                }
                cursor.addRow(new Object[]{fileName(text(sticker, "image_file")), TextUtils.join(",", emojis)});
            }
        }
        return cursor;
    }

    /** The URL of the pack's tray or sticker image with this file name, or null. */
    private static String imageUrl(String identifier, String name) {
        for (JsonObject pack : packs(identifier)) {
            // The tray image is checked before the stickers and the first matching file name wins,
            // so two images with the same last segment resolve to the earlier one.
            if (fileName(text(pack, "tray_image_file")).equals(name)) return text(pack, "tray_image_file");
            for (JsonElement sticker : pack.getAsJsonArray("stickers")) {
                String url = text(sticker.getAsJsonObject(), "image_file");
                if (fileName(url).equals(name)) return url;
            }
        }
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        String identifier = path.get(1), name = path.get(2);
        // Files are cached per pack identifier, so the same file name in two packs is kept
        // separate.
        File file = new File(getContext().getCacheDir(), "stickers/" + identifier + "/" + name);
        // An existing file is served as it is, so each image is downloaded once until the cache
        // directory is cleared.
        if (!file.exists()) {
            String url = imageUrl(identifier, name);
            // A name that matches none of the pack's images is reported as not found.
            if (url == null) throw new FileNotFoundException(uri.toString());
            file.getParentFile().mkdirs();
            // The download runs synchronously on the calling thread; try-with-resources closes
            // both the response and the file sink.
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                 BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                sink.writeAll(response.body().source());
            } catch (IOException e) {
                // Deletes a partly written file so a later request downloads again instead of
                // serving it; the error is rethrown as FileNotFoundException, the only checked
                // exception this method may throw.
                file.delete();
                throw new FileNotFoundException(url + ": " + e.getMessage());
            }
        }
        // UNKNOWN_LENGTH lets the reader take the whole file from offset 0.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        String kind = uri.getPathSegments().get(0);
        // Example: for authority "auth" and a metadata URI the type is
        // vnd.android.cursor.dir/vnd.auth.metadata; image URIs are reported as WebP.
        return kind.equals("stickers_asset") ? "image/webp" : "vnd.android.cursor.dir/vnd." + uri.getAuthority() + "." + kind;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only; insert, delete and update all throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
