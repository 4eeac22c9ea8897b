package app.garden2;

/**
 * Label descriptor holding an ordering value, name, code and description.
 */
public class LabelSet {
    public final int order;
    public final String name;
    public final String code;
    public final String description;

    /**
     * The values are stored as given, and nulls are not checked.
     */
    public LabelSet(int order, String name, String code, String description) {
        this.order = order;
        this.name = name;
        this.code = code;
        this.description = description;
    }
}
