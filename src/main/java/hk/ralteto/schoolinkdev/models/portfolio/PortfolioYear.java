package hk.ralteto.schoolinkdev.models.portfolio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A school year of a student's portfolio, with its sections and records. */
public class PortfolioYear implements Serializable {

    public int startYear;

    public List<PortfolioRecord> records;

    public ArrayList<PortfolioSection> sections = new ArrayList<>();

    /** e.g. "2018 - 2019" */
    public String getName() {
        return startYear + " - " + (startYear + 1);
    }

    /** The section's records, each tied to the section. */
    public ArrayList getRecordsBySection(int sectionID) {
        // Empty when records is null or no section has this ID.
        ArrayList<PortfolioRecord> found = new ArrayList<>();
        if (records == null) return found;
        for (PortfolioSection section : sections) {
            if (section.sectionID != sectionID) continue;
            for (PortfolioRecord record : records) {
                if (record.sectionID == sectionID) {
                    // Sets the record's section, replacing any earlier one. A record whose section
                    // is not in sections is never returned.
                    record.section = section;
                    found.add(record);
                }
            }
        }
        return found;
    }
}
