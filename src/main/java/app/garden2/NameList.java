package app.garden2;

/**
 * A named list. The values array is stored as given, not copied.
 */
public class NameList {
  public final String name;
  public final String[] values;

  public NameList(String name, String[] values) {
    this.name = name;
    this.values = values;
  }
}
