package app.model;

/** One row of a statistics card. */
public class StatisticItem {
    public String label;
    public String value;
}
