package com.zenbebex.zenbebex.dataengine.metadata;

import com.google.api.services.bigquery.model.DatasetList;
import com.google.api.services.bigquery.model.DatasetReference;
import com.google.api.services.bigquery.model.Table;
import com.google.api.services.bigquery.model.TableFieldSchema;
import com.google.api.services.bigquery.model.TableList;
import com.google.api.services.bigquery.model.TableReference;
import com.zenbebex.dsi.dataengine.utilities.TypeMetadata;
import com.zenbebex.zenbebex.client.BQClient;
import com.zenbebex.zenbebex.core.BQConnection;
import com.zenbebex.zenbebex.core.BQConnectionOptions;
import com.zenbebex.zenbebex.core.BQDriver;
import com.zenbebex.zenbebex.exceptions.BQMessageKey;
import com.zenbebex.zenbebex.utils.BQCoreUtils;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.LogUtilities;
import com.zenbebex.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class which handles catalog, schema, table and column metadata for the BQ driver.
 */
public class BQMetadataUtils {

  /** The client which communicates with the BigQuery. */
  private final BQClient m_bqClient;

  /** The statement's logger. */
  private final ILogger m_stmt_logger;

  /** Enum representing the BQ query dialect. */
  private final BQConnectionOptions.QueryDialect m_queryDialect;


  /**
   * Constructor that accepts a logger and a connection.
   */
  public BQMetadataUtils(final ILogger stmt_logger, final BQConnection in_connection) {
    // The dialect is read once here, so a later change to the connection's settings is not seen by
    // this instance.
    m_stmt_logger = stmt_logger;
    m_bqClient = in_connection.getClient();
    m_queryDialect = in_connection.getSettings().m_queryDialect;
  }

  /********************************* Filter Methods ********************************************/

  private static List<BQColumnMetadata> filterByColumnName(
      List<BQColumnMetadata> in_columns,
      String columnName) throws NullPointerException {
    // A null list raises NullPointerException. A null or empty name returns the same list object,
    // not a copy.
    if (null == in_columns) {
      throw new NullPointerException();
    }
    if (isNullOrEmpty(columnName)) {
      return in_columns;
    } else {
      List<BQColumnMetadata> filteredColumns = new ArrayList<BQColumnMetadata>();
      for (BQColumnMetadata column : in_columns) {
        // An exact, case-sensitive match.
        if (columnName.equals(column.getName())) {
          filteredColumns.add(column);
        }
      }
      return filteredColumns;
    }
  }

  private static List<BQTable> filterByTableName(
      List<BQTable> in_tables,
      String tableName) throws NullPointerException {
    if (null == in_tables) {
      throw new NullPointerException();
    }
    // A null or empty table name means no narrowing. The same list object is returned.
    if (isNullOrEmpty(tableName)) {
      return in_tables;
    } else {
      List<BQTable> filteredTables = new ArrayList<BQTable>();
      for (BQTable table : in_tables) {
        if (table.getTableName().equals(tableName)) {
          filteredTables.add(table);
        }
      }
      return filteredTables;
    }
  }

  private static List<BQTable> filterByType(
      List<BQTable> in_tables,
      String typeStr) throws NullPointerException {
    if (null == in_tables) {
      throw new NullPointerException();
    }
    // A null or empty type means no narrowing. The same list object is returned.
    if (isNullOrEmpty(typeStr)) {
      return in_tables;
    } else {
      List<BQTable> filteredTypes = new ArrayList<BQTable>();
      for (BQTable table : in_tables) {
        if (typeStr.equals(table.getTableType())) {
          filteredTypes.add(table);
        }
      }
      return filteredTypes;
    }
  }

  /****************************** Metadata Type Conversion Helpers ********************************/

  public static boolean isNullOrEmpty(String in_str) {
    // Null and the empty string are treated alike, as "no restriction".
    return (in_str == null || in_str.isEmpty()) ? true : false;
  }

  /** Maps TableFieldSchemas to BQColumnMetadata. */
  private List<BQColumnMetadata> convertColumns(
      final String in_catalog, final String in_schema, final String in_table,
      final List<TableFieldSchema> schemas) throws ErrorException {
    LogUtilities.logFunctionEntrance(m_stmt_logger);
    List<BQColumnMetadata> columns = new ArrayList<BQColumnMetadata>();

    TypeMetadata colTypeMetadata;
    for (TableFieldSchema schema : schemas) {
      // The SQL type comes from the BigQuery type name. The reported BigQuery type name below
      // depends on the query dialect.
      colTypeMetadata = TypeMetadata.createTypeMetadata(
          BQCoreUtils.bigqueryToSqlTypeConverter(schema.getType()));
      BQColumnMetadata col = new BQColumnMetadata(colTypeMetadata);
      col.setCatalogName(in_catalog);
      col.setSchemaName(in_schema);
      col.setTableName(in_table);
      col.setName(schema.getName());
      col.setbqTypeName(BQCoreUtils.getBqTypeFromDialect(m_queryDialect, schema));
      // Nullability is taken from the field's mode string.
      col.setNullable(schema.getMode());

      columns.add(col);
    }
    return columns;
  }

  /** Converts the datasetListRes object into a list of schemas. */
  protected List<String> convertDatasetsToSchemas(List<DatasetList> in_datasetList, String in_catalog)
                                                  throws ErrorException {
    List<String> schemas = new ArrayList<String>();
    // convert datasets to Schemas
    try {
      for (DatasetList datasetList : in_datasetList) {
        List<DatasetList.Datasets> datasets = datasetList.getDatasets();
        // A project without datasets has no dataset list.
        if (datasets == null) {
          continue;
        }

        // Iterate through dataset list and add them as schemas.
        for (DatasetList.Datasets dset : datasets) {
          DatasetReference datasetReference = dset.getDatasetReference();
          if (datasetReference != null) {
            schemas.add(datasetReference.getDatasetId());
          } else {
            // One dataset without a reference aborts the whole conversion. No partial list is
            // returned.
            throw BQDriver.s_BQMessages.createGeneralException(
              BQMessageKey.METADATA_CATALOG_SCHEMA_ERR.name());
          }
        } // for ends here
      }
    } catch (ErrorException eEx) {
        // Driver errors pass through unchanged. Any other exception is wrapped, with its text as
        // the message argument.
        throw eEx;
    } catch (Exception ex) {
        throw BQDriver.s_BQMessages.createGeneralException(
          BQMessageKey.METADATA_CATALOG_SCHEMA_ERR.name(), new String[]{ ex.toString() });
    }
    return schemas;
  }

  /** Converts the table Response object into a list of Tables. */
  private List<BQTable> convertTables(
    final List<TableList> in_tableLists) {
    LogUtilities.logFunctionEntrance(m_stmt_logger);
    List<BQTable> tables = new ArrayList<BQTable>();
    for (TableList tableList: in_tableLists) {
      List <TableList.Tables> tableItems = tableList.getTables();
      if (tableItems != null) {
        for (TableList.Tables  pTable : tableItems) {
          TableReference ref = pTable.getTableReference();
          // Without a table reference, all three names are null.
          String projectId = (ref != null)? ref.getProjectId() : null;
          String datasetId = (ref != null)? ref.getDatasetId() : null;
          String tableId = (ref != null)? ref.getTableId() : null;
          BQTable table = new BQTable(projectId, datasetId, tableId, pTable.getType());
          tables.add(table);
        }
      }
    }
    return tables;
  }

  /****************************** Public Interface **********************************************/

  /**
   * Fill out column positions. Columns are listed in order of origin table.
   * Given a set of columns from 2 tables (ex. A, B) with columns 1, 2, 3 from
   * table A and columns 4, 5 from table B, the ordinal position for columns 1, 2, 3 is 1, 2, 3
   * respectively; the ordinal position for columns 4, 5 is 1, 2 respectively.
   */
  public void fillColumnPositions(List<BQColumnMetadata> in_columns) {
    // Requires a non-empty list (get(0)) whose columns are grouped by table. Example: tables A, A,
    // A, B, B give positions 1, 2, 3, 1, 2.
    int pos = 1;
    in_columns.get(0).setPosition(pos);
    for (int i = 1; i < in_columns.size(); ++i) {
      BQColumnMetadata curColMetadata = in_columns.get(i);
      BQColumnMetadata prevColMetadata = in_columns.get(i-1);
      // The schema is compared too, so equally named tables in different schemas each start at 1.
      if (curColMetadata.getTableName().equals(prevColMetadata.getTableName())
          && curColMetadata.getSchemaName().equals(prevColMetadata.getSchemaName())) {
        pos++;
        curColMetadata.setPosition(pos);
      } else {
        pos = 1;
        curColMetadata.setPosition(pos);
      }
    }
  }

  /**
   * Gets a list of columns that belong to the tables matching the given catalog, schema
   * and table. Fields that are populated are all considered for narrowing metadata output.
   */
  public List<BQColumnMetadata> getColumns(final String in_catalog, final String in_schema,
                                  final String in_table) throws ErrorException {
    LogUtilities.logFunctionEntrance(m_stmt_logger);

    // Get columns metadata for each matching table
    List<BQColumnMetadata> allColumns = new ArrayList<BQColumnMetadata>();
    // A null type means no table-type narrowing.
    List<BQTable> matchingTables = getTables(in_catalog, in_schema, in_table, null);
    for (BQTable table : matchingTables) {
      List<TableFieldSchema> schemas = m_bqClient.getColumns(in_catalog, table.getSchemaName(),
                                                             table.getTableName());
      // A table whose field list is null contributes no columns.
      if (null != schemas) {
        List<BQColumnMetadata> columns = convertColumns(in_catalog, table.getSchemaName(),
                                                        table.getTableName(),
                                                        schemas);
        allColumns.addAll(columns);
      }
    }

    // Guard needed because fillColumnPositions reads the first element.
    if (!allColumns.isEmpty()) {
      fillColumnPositions(allColumns);
    }
    return allColumns;
  }

  /**
   * Gets a list of tables that belong to a given catalog and schema.
   */
  public List<BQTable> getTables(final String in_catalog, final String in_schema,
                                 final String in_table, final String in_type)
                                 throws ErrorException {
    LogUtilities.logFunctionEntrance(m_stmt_logger);

    // Get table list from BQ API.
    List<BQTable> tables = new ArrayList<BQTable>();
    // With both schema and table given, one table is fetched directly. Otherwise the whole table
    // list of the catalog and schema is fetched and narrowed below.
    if (isNullOrEmpty(in_schema) == false && isNullOrEmpty(in_table) == false) {
      Table table = m_bqClient.getTable(in_catalog, in_schema, in_table);
      TableReference ref = table.getTableReference();
      String projectId = (ref != null)? ref.getProjectId() : null;
      String datasetId = (ref != null)? ref.getDatasetId() : null;
      String tableId = (ref != null)? ref.getTableId() : null;
      BQTable returnTable = new BQTable(projectId, datasetId, tableId, table.getType());
      tables.add(returnTable);
    } else {
      tables = convertTables(m_bqClient.getTableList(in_catalog, in_schema));
    }

    // Apply restrictions
    if (isNullOrEmpty(in_table) == false) {
      // Keeps only exact, case-sensitive matches on the table id.
      tables = filterByTableName(tables, in_table);
    }
    if (isNullOrEmpty(in_type) == false) {
      tables = filterByType(tables, in_type);
    }
    return tables;
  }
}
