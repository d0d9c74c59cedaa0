package hk.ralteto.schoolinkdev.models.portfolio;

/** A category ticked for a portfolio record. */
public class PortfolioCategoryRecord implements java.io.Serializable {

    /**
     * Must stay Serializable: PortfolioRecord is Serializable and holds a list of these.
     */
    public int categoryID;
}
