package hk.ralteto.schoolinkdev.models.media;

import java.util.ArrayList;
import java.util.List;

/** A folder of photo albums, from /api/getFolders; folderImage is the JSON "albumCover". */
public class AlbumFolders {

    public int folderID;

    public int siteID;

    public String folderName;

    public String folderImage;

    /**
     * Folders nest to any depth; the list starts empty, so a leaf folder needs no null check.
     */
    public List<AlbumFolders> subFolders = new ArrayList<>();

    public String getName() {
        return folderName;
    }
}
