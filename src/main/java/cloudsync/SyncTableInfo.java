package cloudsync;

/**
 * The local table of a SyncEntity and the column its queue entries refer to.
 */
public class SyncTableInfo {
  public final String tableName;
  public final String idColumn;

  public SyncTableInfo(String tableName, String idColumn) {
    this.tableName = tableName;
    this.idColumn = idColumn;
  }
}
