package hk.ralteto.schoolinkdev.models.sticker;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** A sticker pack's data as JSON, kept by its identifier for the sticker app to read. */
@Table(name = "StickerCache")
public class StickerCache extends Model {

    @Column( name = "identifier", unique = true ) public String identifier;
    @Column( name = "json" ) public String json;

    public StickerCache() {
        super();
    }

    /**
     * This always saves a new row and never looks up one already kept under this identifier,
     * although the identifier column is unique.
     */
    public static void setCache(String identifier, String json) {
        StickerCache cache = new StickerCache();
        cache.identifier = identifier;
        cache.json = json;
        cache.save();
    }
}
