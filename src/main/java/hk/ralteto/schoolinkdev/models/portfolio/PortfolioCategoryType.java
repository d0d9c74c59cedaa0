package hk.ralteto.schoolinkdev.models.portfolio;

/** A category a portfolio record can be ticked for. */
public class PortfolioCategoryType {

    public int categoryID;

    public String name;

    public boolean ticked;

    public String getName() {
        return name;
    }

    public void setTicked(boolean ticked) {
        this.ticked = ticked;
    }

    /**
     * Lists that show an item's toString, such as ArrayAdapter, display the name. The result is
     * null when name is unset.
     */
    @Override
    public String toString() {
        return name;
    }
}
