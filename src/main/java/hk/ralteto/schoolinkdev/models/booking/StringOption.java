package hk.ralteto.schoolinkdev.models.booking;

/** A picker choice: a label shown and the value it stands for. */
public class StringOption {

    /**
     * Shown to the user; value is what the choice stands for.
     */
    public String label;

    public String value;

    public StringOption(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
