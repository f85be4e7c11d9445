/*
 * Serves one metadata row per table, with catalog, schema, table name, type and remarks, by
 * driving the table cursor inherited from BQMetadataSource. The caller advances with
 * moveToNextRow, which calls moveToNextTable, and then reads fields with getMetadata, which
 * indexes m_tables at m_tableIdx. Errors raised while advancing are held in m_cachedException and
 * thrown by the next getMetadata call.
 */
package com.zenbebex.zenbebex.dataengine.metadata;

import com.zenbebex.dsi.dataengine.filters.IFilter;
import com.zenbebex.dsi.dataengine.utilities.DSITypeUtilities;
import com.zenbebex.dsi.dataengine.utilities.DataWrapper;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.zenbebex.zenbebex.core.BQConnection;
import com.zenbebex.zenbebex.core.BQDriver;
import com.zenbebex.zenbebex.exceptions.BQMessageKey;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.LogUtilities;
import com.zenbebex.support.exceptions.ErrorException;

import java.util.Map;

public class BQTablesMetadataSource extends BQMetadataSource {

  /**
   * Constructor.
   */
  public BQTablesMetadataSource(final ILogger stmt_logger,
                                final BQConnection in_connection,
                                final Map<MetadataSourceColumnTag, String> in_restrictions
                                ) throws ErrorException {
    super(stmt_logger, in_connection, in_restrictions);
    LogUtilities.logFunctionEntrance(stmt_logger, stmt_logger);
    // Slots 0 to 2 hold the catalog, schema and table filters that passdownFilters stores at
    // CATALOG_FILTER_IDX, SCHEMA_FILTER_IDX and TABLE_FILTER_IDX.
    m_filters = new IFilter[3];
    // With both catalog and schema restricted, moveToNextTable fetches that one schema's tables
    // once and then only steps m_tableIdx, rather than walking schemas one by one.
    if (null != m_restrictions.get(MetadataSourceColumnTag.CATALOG_NAME)
        && null != m_restrictions.get(MetadataSourceColumnTag.SCHEMA_NAME)) {
      m_haveAllRestrictions = true;
    }
  }

  @Override
  public void close() {
    LogUtilities.logFunctionEntrance(m_logger);
    closeCursor();
  }

  @Override
  public void closeCursor() {
    LogUtilities.logFunctionEntrance(m_logger);
    // Clearing the flag makes the next moveToNextTable start a fresh fetch, and makes hasMoreRows
    // report true again.
    m_hasStartedTablesFetch = false;
  }

  @Override
  public boolean getMetadata(MetadataSourceColumnTag in_columnTag, long in_columnBufferOffset,
                             long in_columnBufferLength, DataWrapper out_value)
                             throws ErrorException {
    LogUtilities.logFunctionEntrance(m_logger, in_columnTag, in_columnBufferOffset,
                                     in_columnBufferLength);

    // The field is never cleared here, so once an advance has failed, every later getMetadata call
    // throws the same error.
    if (null != m_cachedException) {
      throw m_cachedException;
    }

    boolean hasMoreData = false;
    switch (in_columnTag) {

    case CATALOG_NAME :
      // Valid only after moveToNextRow has returned true, because m_tableIdx must point inside
      // m_tables; the utility's result is returned to the caller unchanged.
      hasMoreData = DSITypeUtilities.outputVarCharStringData(m_tables.get(m_tableIdx).getCatalogName(),
                                                             out_value,
                                                             in_columnBufferOffset,
                                                             in_columnBufferLength);
      break;

    case SCHEMA_NAME :
      hasMoreData = DSITypeUtilities.outputVarCharStringData(m_tables.get(m_tableIdx).getSchemaName(),
                                                             out_value,
                                                             in_columnBufferOffset,
                                                             in_columnBufferLength);
      break;

    case TABLE_NAME :
      hasMoreData = DSITypeUtilities.outputVarCharStringData(m_tables.get(m_tableIdx).getTableName(),
                                                             out_value,
                                                             in_columnBufferOffset,
                                                             in_columnBufferLength);
      break;
    case TABLE_TYPE :
      hasMoreData = DSITypeUtilities.outputVarCharStringData(m_tables.get(m_tableIdx).getTableType(),
                                                             out_value,
                                                             in_columnBufferOffset,
                                                             in_columnBufferLength);
      break;
    case REMARKS :
      // Remarks are always reported as the empty string.
      hasMoreData = DSITypeUtilities.outputVarCharStringData("" ,
                                                             out_value,
                                                             in_columnBufferOffset,
                                                             in_columnBufferLength);
      break;
    // Tags outside the five table columns, such as COLUMN_NAME, are reported as an error naming
    // the tag.
    default :
      throw BQDriver.s_BQMessages.createGeneralException(BQMessageKey.METADATA_COLUMN_NOT_FOUND_ERR.name(),
                                                         new String[]{ in_columnTag.toString() });
    }
    return hasMoreData;
  }

  @Override
  public boolean hasMoreRows() {
    LogUtilities.logFunctionEntrance(m_logger);
    // True only while no fetch has started, that is, before the first moveToNextRow or after
    // closeCursor; after that it returns false whatever tables remain.
    return (m_hasStartedTablesFetch == false) ? true : false;
  }

  @Override
  public boolean moveToNextRow() {
    LogUtilities.logFunctionEntrance(m_logger);

    // Cache any exceptions thrown to be thrown later by getMetadata.
    try {
      // Returns false once every catalog and schema has run out of tables, which ends the rows.
      return moveToNextTable();
    } catch (ErrorException eEx) {
      // Returning true leads the caller to call getMetadata, which then throws this cached error.
      m_cachedException = eEx;
      /* The error will be thrown by the next call to getMetadata(), so tell the caller
       * that there are potentially more tables. */
      return true;
    }
  }
}
