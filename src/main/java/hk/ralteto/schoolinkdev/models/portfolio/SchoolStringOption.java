package hk.ralteto.schoolinkdev.models.portfolio;

/** A picker choice of where an activity was: 0 inside school, 1 outside. */
public class SchoolStringOption {

    public String name;

    /**
     * The number stored for the choice; name is the text the picker shows.
     */
    public int value;

    public SchoolStringOption(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
