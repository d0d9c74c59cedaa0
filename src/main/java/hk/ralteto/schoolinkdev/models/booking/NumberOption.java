package hk.ralteto.schoolinkdev.models.booking;

/** A picker choice: a label shown and the number it stands for. */
public class NumberOption {

    /**
     * Shown to the user; value is the number the choice stands for.
     */
    public String label;

    public int value;

    public NumberOption(String label, int value) {
        this.label = label;
        this.value = value;
    }
}
