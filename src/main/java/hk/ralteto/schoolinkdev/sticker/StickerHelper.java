package hk.ralteto.schoolinkdev.sticker;

import android.content.Context;

/** The sticker packs the web pages hand to WhatsApp. */
public class StickerHelper {

    /** The authority of StickerContentProvider, as the manifest declares it. */
    public static String getContentProviderAuthority(Context context) {
        // The package name plus a fixed suffix, so the authority follows whichever application id
        // the build has.
        return context.getPackageName() + ".stickercontentprovider";
    }
}
