package app.garden2;

/**
 * Climate zone holding its id, name, region name and description.
 */
public class Zone {
    public final int id;
    public final String name;
    public final String region;
    public final String description;

    /**
     * The values are stored as given, and nulls are not checked.
     */
    public Zone(int id, String name, String region, String description) {
        this.id = id;
        this.name = name;
        this.region = region;
        this.description = description;
    }
}
