package com.zenbebex.zenbebex.dataengine.metadata;

/**
 * Class which represents a table in BQ.
 */
public class BQTable {

  /** The names of the table's metadata. */
  private final String m_catalogName;
  private final String m_schemaName;
  private final String m_tableName;
  private final String m_tableType;

  /**
   * Constructor.
   * @param in_catalogName - The catalog name.
   * @param in_schemaName - The schema name.
   * @param in_tableName - The table name.
   * @param in_tableType - The table type.
   */
  public BQTable(final String in_catalogName, final String in_schemaName, final String in_tableName,
                 final String in_tableType) {
    // Values are stored as given and may be null when the source had no table reference.
    m_catalogName = in_catalogName;
    m_schemaName = in_schemaName;
    m_tableName = in_tableName;
    m_tableType = in_tableType;
  }

  /**
   * Returns the catalog name of the table.
   * @return The catalog name of the table.
   */
  public String getCatalogName() {
    return m_catalogName;
  }

  /**
   * Returns the schema name of the table.
   * @return The schema name of the table.
   */
  public String getSchemaName() {
    return m_schemaName;
  }

  /**
   * Returns the name of the table.
   * @return The name of the table.
   */
  public String getTableName() {
    return m_tableName;
  }

  /**
   * Returns the type of the table.
   * @return The type of the table.
   */
  public String getTableType() {
    return m_tableType;
  }
}
