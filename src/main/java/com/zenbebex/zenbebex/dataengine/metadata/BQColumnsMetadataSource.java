/*
 * Serves the rows of a column-metadata result set, one row per entry in the inherited m_columns
 * list, with m_columnIdx marking the current row. The constructor sizes the filter array for four
 * filters and records whether the catalog, schema and table restrictions were all given.
 * moveToNextRow advances through moveToNextColumn and, on failure, stores the exception so that
 * the next getMetadata call rethrows it instead of returning data. getMetadata writes one result
 * column of the current row into the data wrapper, deriving sizes, digits, radix and nullability
 * from each column's java.sql.Types code and nullability.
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

import java.sql.Types;
import java.util.Map;

/**
 * The metadata source for the result of the getColumns() call.
 */
public class BQColumnsMetadataSource extends BQMetadataSource
{

    /**
     * Constructor.
     * 
     * @param in_logger The ILogger object to track API calls.
     * @param in_connection The BQConnection object used to retrieve the metadata.
     * @param in_filterValues The map containing filter information. 
     */
    public BQColumnsMetadataSource(
        ILogger in_logger,
        BQConnection in_connection,
        Map<MetadataSourceColumnTag, String> in_filterValues)
        throws ErrorException
    {
        // The restriction check below reads m_restrictions, so it can only run after the base
        // constructor has completed.
        super(in_logger, in_connection, in_filterValues);
        LogUtilities.logFunctionEntrance(in_logger, in_logger);

        // The BQColumnsMetadataSource class supports 4 filters (catalog/project name, schema/dataset name, table name and column name);
        m_filters = new IFilter[4];
        
        // All three restrictions - catalog, schema, and table name - must be specified.
        if (m_restrictions.get(MetadataSourceColumnTag.CATALOG_NAME) != null 
            && m_restrictions.get(MetadataSourceColumnTag.SCHEMA_NAME) != null 
            && m_restrictions.get(MetadataSourceColumnTag.TABLE_NAME) != null 
            ) {
            
            // The flag is only ever set to true here; if any of the three restrictions is null,
            // this constructor leaves it untouched.
            m_haveAllRestrictions = true;
        }
     }

    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Closing only resets the fetch flag through closeCursor; neither the column list nor the
        // current index is cleared here.
        closeCursor();
    }

    @Override
    public void closeCursor()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Resets the columns fetch flag.
        m_hasStartedColumnsFetch = false;
    }

    @Override
    public boolean getMetadata(
        MetadataSourceColumnTag in_column,
        long in_offsetInBytes,
        long in_capacityBytes,
        DataWrapper in_dataWrapper)
        throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, in_column, in_offsetInBytes, in_capacityBytes);

        // m_cachedException holds an exception caught in moveToNextRow() from .moveToNextColumn();
        // it is rethrown here.
        if (null != m_cachedException) {
            // m_cachedException is not cleared here, so after a failed move every column request
            // on that row throws the same exception.
            throw m_cachedException;
        }

        switch (in_column) {
            case CATALOG_NAME:
                // The name columns come straight from the current column's metadata, and the
                // boolean from outputVarCharStringData is passed back to the caller unchanged.
                return DSITypeUtilities.outputVarCharStringData(
                    m_columns.get(m_columnIdx).getCatalogName(), in_dataWrapper, in_offsetInBytes, in_capacityBytes);

            case SCHEMA_NAME:
                return DSITypeUtilities.outputVarCharStringData(
                    m_columns.get(m_columnIdx).getSchemaName(), in_dataWrapper, in_offsetInBytes, in_capacityBytes);

                
            case TABLE_NAME:
                return DSITypeUtilities.outputVarCharStringData(
                    m_columns.get(m_columnIdx).getTableName(), in_dataWrapper, in_offsetInBytes, in_capacityBytes);
            
                
            case COLUMN_NAME:
                return DSITypeUtilities.outputVarCharStringData(
                    m_columns.get(m_columnIdx).getName(), in_dataWrapper, in_offsetInBytes, in_capacityBytes);

            case DATA_TYPE:
                // DATA_TYPE carries the java.sql.Types code, so a BIGINT column reports -5 and a
                // VARCHAR column reports 12; SQL_DATA_TYPE below writes the same value.
                in_dataWrapper.setSmallInt(
                    m_columns.get(m_columnIdx).getTypeMetadata().getType());
                    
            
                // We return false here because in_dataWrapper datatype is SmallInt 
                // and no additional work is required.
                
                return false;

                
            case DATA_TYPE_NAME:
                return DSITypeUtilities.outputVarCharStringData(
                    m_columns.get(m_columnIdx).getBqTypeName(), in_dataWrapper, in_offsetInBytes, in_capacityBytes);
                                    
             
            case COLUMN_SIZE:
                // COLUMN_SIZE is a fixed value per type code, with no per-column length. For
                // example, a BIGINT column reports 19 and a TIMESTAMP reports 26, while VARCHAR,
                // VARBINARY and any unlisted type all report 65535.
                switch (m_columns.get(m_columnIdx).getTypeMetadata().getType()) {
                    case Types.VARCHAR:
                    case Types.VARBINARY:
                        in_dataWrapper.setInteger(65535l);
                        return false;
                    case Types.BIGINT:
                        in_dataWrapper.setInteger(19l);
                        return false;
                    case Types.DOUBLE:
                        in_dataWrapper.setInteger(15l);
                        return false;
                    case Types.TIMESTAMP:
                        in_dataWrapper.setInteger(26l);
                        return false;
                    case Types.BOOLEAN:
                        in_dataWrapper.setInteger(1l);
                        return false;
                    default:
                        in_dataWrapper.setInteger(65535l);
                        return false;
                }

            // The wrapper is not written, so the caller receives whatever value it already held
            // for this column.
            case BUFFER_LENGTH:  
                // BUFFER_LENGTH is not populated.
                return false;
                
            case DECIMAL_DIGITS:
                // Integer types report 0 decimal digits and TIMESTAMP reports 6; for any other
                // type, such as DOUBLE or VARCHAR, nothing is written.
                switch (m_columns.get(m_columnIdx).getTypeMetadata().getType()) {
                    case Types.BIGINT:      
                    case Types.INTEGER:
                        in_dataWrapper.setSmallInt(0);
                        return false;
                    case Types.TIMESTAMP:
                        in_dataWrapper.setSmallInt(6);
                        return false;
                    default:
                        return false;
                }

            case NUM_PREC_RADIX:
                // Integer types report radix 10 and DOUBLE reports 2; every other type, including
                // TIMESTAMP, gets 0 instead of being left unwritten.
                switch (m_columns.get(m_columnIdx).getTypeMetadata().getType()) {
                    case Types.BIGINT:      
                    case Types.INTEGER:
                        in_dataWrapper.setSmallInt(10);
                        return false;
                    case Types.DOUBLE:
                        in_dataWrapper.setSmallInt(2);
                        return false;
                    default:
                        in_dataWrapper.setSmallInt(0);
                        return false;
                }

            case NULLABLE:
                // With BQColumnMetadata's mapping, a mode of "NULLABLE" writes 1, a mode of
                // "REQUIRED" reaches the default branch and writes 0, and any other mode,
                // including null, yields UNKNOWN and writes 2.
                switch (m_columns.get(m_columnIdx).getNullable()) {
                    case NULLABLE:
                        in_dataWrapper.setInteger(1l);
                        return false;
                    case UNKNOWN:
                        in_dataWrapper.setSmallInt(2);
                        return false;           
                    default:
                        in_dataWrapper.setSmallInt(0);
                        return false;      
                }

            case REMARKS:
                // Nothing is written, so the value is SQL NULL.
                return false;

            // COLUMN_DEF, and SQL_DATETIME_SUB below, are left unwritten in the same way as
            // REMARKS.
            case COLUMN_DEF:
                return false;
                
            case SQL_DATA_TYPE:
                in_dataWrapper.setSmallInt(
                    m_columns.get(m_columnIdx).getTypeMetadata().getType());
                                    
                // We return false here because in_dataWrapper datatype is SmallInt 
                // and no additional work is required.
                
                return false;

            case SQL_DATETIME_SUB:
                return false;
                
            case CHAR_OCTET_LENGTH:
                // Only VARCHAR and VARBINARY columns report an octet length of 65535, matching
                // their COLUMN_SIZE; every other type reports 0.
                switch (m_columns.get(m_columnIdx).getTypeMetadata().getType()) {
                    case Types.VARCHAR:
                    case Types.VARBINARY: 
                        in_dataWrapper.setInteger(65535l);
                        return false;
                    default:
                        in_dataWrapper.setInteger(0l);
                        return false;
                }    

            case ORDINAL_POSITION:
                // The position defaults to 1 in BQColumnMetadata, so a column whose position was
                // never set reports 1.
                in_dataWrapper.setInteger(m_columns.get(m_columnIdx).getPosition());
                return false;

            case IS_NULLABLE:
                // NULLABLE yields "YES", unknown an empty string and required "NO".
                switch (m_columns.get(m_columnIdx).getNullable()) {
                     case NULLABLE:
                        return DSITypeUtilities.outputVarCharStringData(
                            "YES", in_dataWrapper, in_offsetInBytes, in_capacityBytes);

                    case UNKNOWN: 
                        return DSITypeUtilities.outputVarCharStringData(
                            "", in_dataWrapper, in_offsetInBytes, in_capacityBytes);
                            
                    default:
                        return DSITypeUtilities.outputVarCharStringData(
                                "NO", in_dataWrapper, in_offsetInBytes, in_capacityBytes);
                  }                  

            // IS_AUTOINCREMENT and IS_GENERATEDCOLUMN are always "NO", and USER_DATA_TYPE is
            // always 0, whatever the column's type.
            case IS_AUTOINCREMENT:
                return DSITypeUtilities.outputVarCharStringData(
                    "NO", in_dataWrapper, in_offsetInBytes, in_capacityBytes);
            
            case USER_DATA_TYPE:
                in_dataWrapper.setSmallInt(0);
                return false;
            
            case IS_GENERATEDCOLUMN:
                return DSITypeUtilities.outputVarCharStringData(
                "NO", in_dataWrapper, in_offsetInBytes, in_capacityBytes);  
                
            default: {
                // Any tag without a case here, such as a tag belonging to a different result set,
                // raises METADATA_COLUMN_NOT_FOUND_ERR with the tag's name as the message
                // parameter.
                throw BQDriver.s_BQMessages.createGeneralException(
                    BQMessageKey.METADATA_COLUMN_NOT_FOUND_ERR.name(), new String[] { in_column.toString() });
            }
        }
    }

    @Override
    public boolean hasMoreRows()
    {
        LogUtilities.logFunctionEntrance(m_logger);

        // There are more rows while the next column index is within the fetched columns.
        return m_columnIdx + 1 < m_columns.size();
    }

    @Override
    public boolean moveToNextRow()
    {
        LogUtilities.logFunctionEntrance(m_logger);

        try {
            // A failed move still returns true, so the caller goes on to request column values,
            // and getMetadata then throws the cached exception instead of reading a row that was
            // never loaded.
            return moveToNextColumn();
        } catch (ErrorException ex) {
            m_cachedException = ex;
            return true;
        }
    }   
}
