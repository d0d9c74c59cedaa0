package hk.ralteto.schoolinkdev.models;

import java.io.Serializable;

/** A tab of the main screen: its title and icon resources and its badge count. */
public class TabData implements Serializable {

    /**
     * Resource IDs for the tab's title and icon; only the badge count can change after
     * construction.
     */
    private final int text;
    private final int image;
    private int badgeCount;

    public TabData(int text, int image, int badgeCount) {
        this.text = text;
        this.image = image;
        this.badgeCount = badgeCount;
    }

    public int getText() {
        return text;
    }

    public int getImage() {
        return image;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }
}
