package hk.ralteto.schoolinkdev.models.portfolio;

/** A picker choice of a school year, e.g. "2018 - 2019" for 2018. */
public class YearStringOption {

    public String name;

    /**
     * The start year; name is the text the picker shows.
     */
    public int value;

    public YearStringOption(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
