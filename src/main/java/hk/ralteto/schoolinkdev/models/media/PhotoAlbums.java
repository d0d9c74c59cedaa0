/*
 * A photo album as a plain object; toBundle copies every field into a Bundle under a key equal to
 * the field's name.
 */
package hk.ralteto.schoolinkdev.models.media;

import android.os.Bundle;

/** A photo album, from /api/getAlbums. */
public class PhotoAlbums {

    public int albumID;
    public int accessLevelID;
    public int siteID;
    public String albumName;
    public String albumLocation;
    public String createdDate;
    public String albumImage;
    public String coverImage;

    public String getAlbumName() {
        return albumName;
    }

    /** The album's values as the arguments of the screen that shows its photos. */
    public Bundle toBundle() {
        // The screen reading these arguments must use the same keys, so renaming a field here also
        // needs its key changed where the Bundle is read.
        Bundle bundle = new Bundle();
        bundle.putInt("albumID", albumID);
        bundle.putInt("accessLevelID", accessLevelID);
        bundle.putInt("siteID", siteID);
        bundle.putString("albumName", albumName);
        bundle.putString("albumLocation", albumLocation);
        bundle.putString("createdDate", createdDate);
        bundle.putString("albumImage", albumImage);
        bundle.putString("coverImage", coverImage);
        return bundle;
    }
}
