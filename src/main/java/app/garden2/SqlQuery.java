package app.garden2;

/**
 * An SQL text with its bind arguments. The args array is stored as given, not copied.
 */
public class SqlQuery {
  public final String sql;
  public final String[] args;

  public SqlQuery(String sql, String[] args) {
    this.sql = sql;
    this.args = args;
  }
}
