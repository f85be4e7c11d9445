package com.zenbebex.zenbebex.dataengine.metadata;

import com.google.api.services.bigquery.model.DatasetList;
import com.zenbebex.dsi.dataengine.filters.IFilter;
import com.zenbebex.dsi.dataengine.utilities.DataWrapper;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.zenbebex.zenbebex.core.BQConnection;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.LogUtilities;
import com.zenbebex.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Walks catalogs, then schemas, then tables, then columns, one level at a time. When a level's
 * list is used up, the next batch is fetched from the level above. Subclasses must allocate
 * m_filters before filters are passed down.
 */
public abstract class BQMetadataSource implements IFilterableMetadataSource {

  protected final BQConnection m_connection;
  protected final ILogger m_logger;
  protected final BQMetadataUtils m_bqMetadataUtils;

  /**
   * Catalogs being iterated over.
   */
  protected List<String> m_catalogs = new ArrayList<String>();

  /**
   * Predicates passed down to columns of the metadata source.
   */
  protected IFilter[] m_filters;

  /**
   * Filter constraint placed on the metadata source.
   */
  protected final Map<MetadataSourceColumnTag, String> m_restrictions;

  /**
   * Metadata; will change depending on the set of restrictions used on the catalog
   * name, the schema name, the table name, and the column name.
   */
  protected List<BQColumnMetadata> m_columns = null;
  protected List<String> m_schemas = null;
  protected List<BQTable> m_tables = null;

  /**
   * Metadata used to keep track current position.
   */
  protected int m_catalogIdx = 0;
  protected int m_columnIdx = 0;
  protected int m_schemaIdx = 0;
  protected int m_tableIdx = 0;

  /**
   * Metadata source must keep track of exceptions thrown when moveToNextRow is called. These
   * exceptions must be thrown the next time the caller calls getMetadata.
   */
  protected ErrorException m_cachedException;

  /**
   * Whether fetching has started at each metadata level.
   */
  protected boolean m_hasStartedCatalogsFetch = false;
  protected boolean m_hasStartedColumnsFetch = false;
  protected boolean m_hasStartedSchemasFetch = false;
  protected boolean m_hasStartedTablesFetch = false;

  /**
   * True if catalog and schema restrictions present; else false;
   * Assume only all or nothing restrictions on catalog and schema implying
   * metadata requests performed using simple filtering can not have only catalog
   * and schema name restrictions on the request.
   */
  protected boolean m_haveAllRestrictions = false;

  /**
   * Slots in m_filters, one per name column. The array a subclass allocates must be long enough
   * for every slot it receives a filter for.
   */
  protected final static int CATALOG_FILTER_IDX = 0;
  protected final static int SCHEMA_FILTER_IDX = 1;
  protected final static int TABLE_FILTER_IDX = 2;
  protected final static int COLUMN_FILTER_IDX = 3;

  /***************************** Constructor, Destructor and Initializer ****************************/

  public BQMetadataSource(final ILogger stmt_logger,
                          final BQConnection in_connection,
                          final Map<MetadataSourceColumnTag, String> in_restrictions
                          ) throws ErrorException {
    LogUtilities.logFunctionEntrance(stmt_logger, stmt_logger);
    m_logger = stmt_logger;
    m_connection = in_connection;
    m_restrictions = in_restrictions;
    m_bqMetadataUtils = new BQMetadataUtils(stmt_logger, in_connection);
  }

  /********************************** IFilterableMetadataSource Methods *****************************/

  // Can call this more than once.
  @Override
  public void passdownFilters(final List<IFilter> filter_arr) throws ErrorException {
    LogUtilities.logFunctionEntrance(m_logger);
    // A later call replaces an earlier filter for the same tag. Filters on any other column are
    // ignored.
    for (IFilter filter : filter_arr) {
      switch (filter.getColumnTag()) {
        case CATALOG_NAME :
          m_filters[CATALOG_FILTER_IDX] = filter;
          break;
        case SCHEMA_NAME :
          m_filters[SCHEMA_FILTER_IDX] = filter;
          break;
        case TABLE_NAME :
          m_filters[TABLE_FILTER_IDX] = filter;
          break;
        case COLUMN_NAME :
          m_filters[COLUMN_FILTER_IDX] = filter;
          break;
        default :
          break;
      }
    }
  }

  /********************************* Helper Methods ***************************************/

  /*
   * Fetches the columns associated with the next table.
   */
  protected boolean fetchNextSetOfColumns() throws ErrorException {
    LogUtilities.logFunctionEntrance(m_logger);
    m_columns.clear();
    String catalogName = null;
    String schemaName = null;
    String tableName = null;

    // If catalog, schema restrictions specified.
    if (m_haveAllRestrictions) {
      catalogName = m_restrictions.get(MetadataSourceColumnTag.CATALOG_NAME);
      schemaName = m_restrictions.get(MetadataSourceColumnTag.SCHEMA_NAME);
      tableName = m_restrictions.get(MetadataSourceColumnTag.TABLE_NAME);
    } else {
      // Advancing the table cursor may in turn fetch the next schema or catalog. It returns false
      // once every catalog is exhausted.
      if (!moveToNextTable()) {
        return false;
      }
      // Use restrictions to further restrict output if necessary.
      tableName = (null != m_restrictions.get(MetadataSourceColumnTag.TABLE_NAME))
          ? m_restrictions.get(MetadataSourceColumnTag.TABLE_NAME)
          : m_tables.get(m_tableIdx).getTableName();
      schemaName = (null != m_restrictions.get(MetadataSourceColumnTag.SCHEMA_NAME))
          ? m_restrictions.get(MetadataSourceColumnTag.SCHEMA_NAME)
          : m_schemas.get(m_schemaIdx);
      catalogName = (null != m_restrictions.get(MetadataSourceColumnTag.CATALOG_NAME))
          ? m_restrictions.get(MetadataSourceColumnTag.CATALOG_NAME)
          : m_catalogs.get(m_catalogIdx);
    }

    m_columns = m_bqMetadataUtils.getColumns(catalogName, schemaName, tableName);
    // A column whose name equals the column restriction is kept even if the filter would reject
    // it. Without a column filter, no narrowing happens here at all.
    if (null != m_filters[COLUMN_FILTER_IDX] && m_columns.size() > 0) {
      List<BQColumnMetadata> filteredColumns = new ArrayList<BQColumnMetadata>();
      for (BQColumnMetadata column : m_columns) {
        // Restriction specifies a column.
        if (null != m_restrictions.get(MetadataSourceColumnTag.COLUMN_NAME)
            && column.getName().equals(m_restrictions.get(MetadataSourceColumnTag.COLUMN_NAME))) {
          filteredColumns.add(column);
        } else if (doesMetadataPassFilter(column.getName(), m_filters[COLUMN_FILTER_IDX])) {
          filteredColumns.add(column);
        }
      }
      m_columns = filteredColumns;
    }

    return true;
  }

  /*
   * Fetches the schemas associated with the next catalog.
   */
  protected boolean fetchNextSetOfSchemas() throws ErrorException {
    LogUtilities.logFunctionEntrance(m_logger);
    m_schemas.clear();
    // Schemas are fetched per catalog, so the catalog cursor moves first.
    if (!moveToNextCatalog()) {
      return false;
    }
    /*
     * NOTE: getDatasetLists may return dataset lists with no contents, so m_schemas
     * might be empty.
     */
    List<DatasetList> datasetLists = m_connection.getClient().getDatasetLists(m_catalogs.get(m_catalogIdx));
    m_schemas = m_bqMetadataUtils.convertDatasetsToSchemas(datasetLists, m_catalogs.get(m_catalogIdx));

    // A schema matching the schema restriction is kept whether or not the filter accepts it.
    if (null != m_filters[SCHEMA_FILTER_IDX] && m_schemas.size() > 0) {
      List<String> filteredSchemas = new ArrayList<String>();
      for (String schema : m_schemas) {
        // Restriction specifies a schema.
        if (null != m_restrictions.get(MetadataSourceColumnTag.SCHEMA_NAME)
            && schema.equals(m_restrictions.get(MetadataSourceColumnTag.SCHEMA_NAME))) {
          filteredSchemas.add(schema);
        } else if (doesMetadataPassFilter(schema, m_filters[SCHEMA_FILTER_IDX])) {
          filteredSchemas.add(schema);
        }
      }
      m_schemas = filteredSchemas;
    }

    return true;
  }

  /*
   * Fetches the tables associated with the next schema.
   */
  protected boolean fetchNextSetOfTables() throws ErrorException {
    LogUtilities.logFunctionEntrance(m_logger);
    m_tables.clear();

    // Empty table name and type mean getTables applies no name or type narrowing here.
    String tableName, tableType = null;
    tableName = tableType = "";

    //Retrieve tables.
    String catalogName = null;
    String schemaName = null;
    // If catalog and schema restricted, then we don't have to move to the next schema.
    if (null != m_restrictions.get(MetadataSourceColumnTag.SCHEMA_NAME)) {
      if (!moveToNextCatalog()) {
        return false;
      }
      catalogName = m_catalogs.get(m_catalogIdx);
      schemaName = m_restrictions.get(MetadataSourceColumnTag.SCHEMA_NAME);
    } else {
      if (!moveToNextSchema()) {
        return false;
      }
      catalogName = m_catalogs.get(m_catalogIdx);
      schemaName = m_schemas.get(m_schemaIdx);
    }
    m_tables = m_bqMetadataUtils.getTables(catalogName, schemaName, tableName, tableType);

    // A table matching the table restriction is kept whether or not the filter accepts it.
    if (null != m_filters[TABLE_FILTER_IDX] && m_tables.size() > 0) {
      List<BQTable> filteredTables = new ArrayList<BQTable>();
      for (BQTable table : m_tables) {
        // Restriction specifies a given table.
        if (null != m_restrictions.get(MetadataSourceColumnTag.TABLE_NAME)
            && table.getTableName().equals(m_restrictions.get(MetadataSourceColumnTag.TABLE_NAME))) {
          filteredTables.add(table);
        }
        else if (doesMetadataPassFilter(table.getTableName(), m_filters[TABLE_FILTER_IDX])) {
          filteredTables.add(table);
        }
      }
      m_tables = filteredTables;
    }

    return true;
  }

  /***************************** Various Metadata Source Navigation Helper Methods ******************/

  /**
   * Moves to the next catalog. On the first call the project list is fetched and
   * narrowed by the catalog restriction and filter.
   */
  protected boolean moveToNextCatalog() throws ErrorException {
    LogUtilities.logFunctionEntrance(m_logger);

    // An empty list is treated as not yet fetched. If the project list, or the list left after
    // filtering, is empty, each call fetches the projects again.
    if (m_catalogs.isEmpty()) {
      m_hasStartedCatalogsFetch = true;
      m_catalogs = m_connection.getClient().getProjects();
      if (null != m_filters[CATALOG_FILTER_IDX] && m_catalogs.size() > 0) {
        List<String> filteredCatalogs = new ArrayList<String>();
        for (String catalog : m_catalogs) {
          if (null != m_restrictions.get(MetadataSourceColumnTag.CATALOG_NAME)
              && catalog.equals(m_restrictions.get(MetadataSourceColumnTag.CATALOG_NAME))) {
            filteredCatalogs.add(catalog);
          } else if (null != m_filters[CATALOG_FILTER_IDX]
            && doesMetadataPassFilter(catalog, m_filters[CATALOG_FILTER_IDX])) {
            filteredCatalogs.add(catalog);
          }
        }
        // The index is reset only on this filtering path. On the unfiltered first fetch it is
        // still at its starting value of 0.
        m_catalogIdx = 0;
        m_catalogs = filteredCatalogs;
      }
    } else {
      ++m_catalogIdx;
    }
    // Past the last catalog the index stays at size, so every later call keeps returning false.
    return m_catalogIdx < m_catalogs.size();
  }

  /**
   * Move to the next column.
   * If additional columns are to be retrieved, this routine will do so.
   */
  protected boolean moveToNextColumn() throws ErrorException {
    LogUtilities.logFunctionEntrance(m_logger);

    // With all restrictions there is a single fetch, and the cursor then only advances through
    // that one list.
    if (m_haveAllRestrictions) {
      if (!m_hasStartedColumnsFetch) {
        m_columns = new ArrayList<BQColumnMetadata>();
        fetchNextSetOfColumns();
        m_columnIdx = 0;
        m_hasStartedColumnsFetch = true;
      } else {
        ++m_columnIdx;
      }
      return m_columnIdx != m_columns.size();
    } else {
      if (!m_hasStartedColumnsFetch) {
        m_columns = new ArrayList<BQColumnMetadata>();
        m_columnIdx = 0;
        m_hasStartedColumnsFetch = true;
      } else {
        ++m_columnIdx;
      }
      // A loop rather than an if, so tables with no columns (or none passing the filter) are
      // skipped until a non-empty set is found or tables run out.
      while (m_columnIdx == m_columns.size()) {
        if (!fetchNextSetOfColumns()) {
          return false;
        } else {
          m_columnIdx = 0;
        }
      }
      return true;
    }
  }

  /*
   * Moves to the next schema in the queue.
   * If additional schemas are to be retrieved, this routine will do so.
   */
  protected boolean moveToNextSchema() throws ErrorException {
    LogUtilities.logFunctionEntrance(m_logger);
    if (!m_hasStartedSchemasFetch) {
      m_schemas = new ArrayList<String>();
      m_schemaIdx = 0;
      m_hasStartedSchemasFetch = true;
    } else {
      ++m_schemaIdx;
    }
    // Catalogs with no datasets leave m_schemas empty, so fetching continues until a non-empty set
    // is found or catalogs run out.
    while (m_schemas.isEmpty() || m_schemaIdx >= m_schemas.size()) {
      if (!fetchNextSetOfSchemas()) {
        return false;
      } else {
        m_schemaIdx = 0;
      }
    }
    return true;
  }

  /**
   * Move to the next table.
   * If additional tables are to be retrieved, this routine will do so.
   */
  protected boolean moveToNextTable() throws ErrorException {
    LogUtilities.logFunctionEntrance(m_logger);

    // With catalog and schema both restricted, the tables are fetched once. Afterwards the index
    // only advances through that list.
    if (m_haveAllRestrictions) {
      if (!m_hasStartedTablesFetch) {
        m_tables = new ArrayList<BQTable>();
        m_tableIdx = 0;
        fetchNextSetOfTables();
        m_hasStartedTablesFetch = true;
      } else {
        ++m_tableIdx;
      }
      return m_tableIdx < m_tables.size();
    } else {
      if (!m_hasStartedTablesFetch) {
        m_tables = new ArrayList<BQTable>();
        m_tableIdx = 0;
        m_hasStartedTablesFetch = true;
      } else {
        ++m_tableIdx;
      }
      // Skips schemas with no tables (or none passing the filter), fetching until a non-empty set
      // is found or schemas run out.
      while (m_tables.isEmpty() || m_tableIdx >= m_tables.size()) {
        if (!fetchNextSetOfTables()) {
          return false;
        } else {
          m_tableIdx = 0;
        }
      }
      return true;
    }
  }

  /** Wraps a metadata string value in a DataWrapper so that it can be evaluated by the filter.*/
  private boolean doesMetadataPassFilter(final String metadata, final IFilter filter) {
    // Only checked when assertions are enabled. Every caller tests the filter for null before
    // calling.
    assert null != filter;
    DataWrapper metadataWrapper = new DataWrapper();
    // The name is presented to the filter as a VARCHAR value.
    metadataWrapper.setVarChar(metadata);
    return filter.filter(metadataWrapper);
  }
}
