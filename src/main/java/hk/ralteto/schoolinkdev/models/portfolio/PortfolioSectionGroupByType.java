package hk.ralteto.schoolinkdev.models.portfolio;

import android.content.res.Resources;

import java.util.Comparator;

/** The records of a section that are of one activity type, listed under the type's name. */
public class PortfolioSectionGroupByType {

    public static final Comparator<PortfolioSectionGroupByType> NameComparator = new Comparator<PortfolioSectionGroupByType>() {
        @Override
        public int compare(PortfolioSectionGroupByType a, PortfolioSectionGroupByType b) {
            // String.valueOf turns a null name into "null", so it sorts as that text instead of
            // throwing.
            return String.valueOf(a.name).compareTo(String.valueOf(b.name));
        }
    };

    public int typeID;
    public String name;
    public String nameChi;
    public PortfolioSection section;
    public double totalHours;

    /** The group gets a copy of the section with a list of its own records. */
    public PortfolioSectionGroupByType(int typeID, String name, String nameChi, PortfolioSection section) {
        this.typeID = typeID;
        this.name = name;
        this.nameChi = nameChi;
        // A fresh section with only the ID and name copied. Its records list starts empty, so the
        // group's list is its own. location, needApproval and the teacher keep their defaults:
        // null, 0 and -1.
        this.section = new PortfolioSection();
        this.section.sectionID = section.sectionID;
        this.section.sectionName = section.sectionName;
    }

    public String getTitle(Resources resources) {
        // As in PortfolioPages.getName: only the first locale counts, and it needs API level 24.
        return resources.getConfiguration().getLocales().get(0).getLanguage().equals("zh") ? nameChi : name;
    }
}
