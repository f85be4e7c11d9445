/*
 * Exposes the rows of a BigQuery query job to the DSI layer one at a time, converting each cell's
 * value into the DSI type of its column. When the job has no id, the constructor builds columns
 * from the job's own schema and fetches no pages. Otherwise it starts a BQDoubleBuffer producer on
 * its own thread and blocks until the first page arrives; that page becomes m_bqResults and
 * supplies the schema. doMoveToNextRow walks the rows of the current page and blocks on the buffer
 * for the next page when one runs out. getData reads from the row it selected, and doCloseCursor
 * stops the producer.
 */
package com.zenbebex.zenbebex.dataengine;

import com.google.api.client.util.ArrayMap;
import com.google.api.client.util.Data;
import com.google.api.services.bigquery.model.GetQueryResultsResponse;
import com.google.api.services.bigquery.model.Job;
import com.google.api.services.bigquery.model.TableCell;
import com.google.api.services.bigquery.model.TableFieldSchema;
import com.google.api.services.bigquery.model.TableRow;
import com.zenbebex.dsi.dataengine.impl.DSISimpleResultSet;
import com.zenbebex.dsi.dataengine.utilities.ColumnMetadata;
import com.zenbebex.dsi.dataengine.utilities.DSITypeUtilities;
import com.zenbebex.dsi.dataengine.utilities.DataWrapper;
import com.zenbebex.dsi.dataengine.utilities.Nullable;
import com.zenbebex.dsi.dataengine.utilities.Searchable;
import com.zenbebex.dsi.dataengine.utilities.TypeMetadata;
import com.zenbebex.dsi.dataengine.utilities.Updatable;
import com.zenbebex.zenbebex.core.BQConnection;
import com.zenbebex.zenbebex.core.BQConnectionOptions;
import com.zenbebex.zenbebex.core.BQDriver;
import com.zenbebex.zenbebex.exceptions.BQMessageKey;
import com.zenbebex.zenbebex.utils.BQCoreUtils;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.LogUtilities;
import com.zenbebex.support.Warning;
import com.zenbebex.support.WarningCode;
import com.zenbebex.support.conv.CharConverter;
import com.zenbebex.support.conv.ConversionResult;
import com.zenbebex.support.exceptions.ErrorException;

import java.math.BigInteger;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

public class BQResultSet extends DSISimpleResultSet {
    /**
     * The page of results currently being read; its total row count bounds row movement, and it is
     * replaced each time a new page is taken from the buffer.
     */
    private GetQueryResultsResponse m_bqResults;
    private final BQConnectionOptions m_connectionOptions;
    private final ArrayList<ColumnMetadata> m_columns;
    private final ILogger m_logger;
    /**
     * Stays null when the job has no id, since no producer is started then.
     */
    private BQDoubleBuffer m_doubleBuffer;

    /**
     * Cells of the current row, set by doMoveToNextRow; getData indexes into this list, so a row
     * must have been moved to first.
     */
    private List<TableCell> m_rowData;
    /**
     * Index of the current row within the current page; it starts at -1 so the first move advances
     * it to 0.
     */
    private int m_currPageRowNum;

    /**
     * Creates a result set for the given job.
     *
     * @param connection The connection used for this response.
     * @param queryResult The original job used for this response.
     * @param logger The logger to log into.
     */
    public BQResultSet(ILogger logger, BQConnection connection, Job queryResult) throws ErrorException {
        m_bqResults = null;
        m_columns = new ArrayList<>();
        LogUtilities.logFunctionEntrance(logger, connection, queryResult);
        this.m_logger = logger;
        m_connectionOptions = connection.getSettings();
        m_currPageRowNum = -1;
        // A job without an id has nothing to page through, so only column metadata is built here
        // and m_bqResults stays null.
        if (queryResult.getJobReference().getJobId() == null) {
            //Without a job id there are no pages to fetch,
            //fill the columns from the job itself.
            initializeColumns(queryResult.getStatistics().getQuery().getSchema().getFields());
            return;
        }
        //Start the double buffer producer.
        m_doubleBuffer = new BQDoubleBuffer(m_logger, connection, queryResult);
        (new Thread(m_doubleBuffer)).start();

        //until we receive the first page of result from the buffer
        //keep waiting at this level.
        GetQueryResultsResponse pageOne = m_doubleBuffer.getBuffer();
        // The first page is stored before the columns are built, so row reads can start from it
        // right away.
        setQueryResult(pageOne);
        //use pageOne to populate the columns
        initializeColumns(pageOne.getSchema().getFields());

    }

    /**
     * Builds one ColumnMetadata per schema field in schema order, so a column index in getData
     * lines up with the cell index in each row. Any failure inside, including the unsupported-type
     * error from the switch, is rethrown as a RESULT_COLUMN_INIT_ERR carrying the original
     * message.
     */
    private void initializeColumns(List<TableFieldSchema> schemaFields) throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger, schemaFields);
        // Clearing first keeps a second call from appending duplicate columns.
        m_columns.clear();
        try {
            short sqlType;
            for (TableFieldSchema field : schemaFields) {

                sqlType = BQCoreUtils.bigqueryToSqlTypeConverter(field.getType());
                TypeMetadata typeMetaData = TypeMetadata.createTypeMetadata(sqlType);
                // The dialect-specific BigQuery type name serves as both the local and the
                // reported type name.
                String localTypeName= BQCoreUtils.getBqTypeFromDialect(m_connectionOptions.m_queryDialect,field);
                typeMetaData.setLocalTypeName(localTypeName);
                typeMetaData.setTypeName(localTypeName);
                final ColumnMetadata columnMetadata = new ColumnMetadata(typeMetaData);
                // We don't support autoUnique and caseSensitive columns for
                // BigQuery.
                // These columns should always be false.
                columnMetadata.setAutoUnique(false);
                columnMetadata.setCaseSensitive(false);

                final String fieldName = field.getName();
                columnMetadata.setLabel(fieldName);
                columnMetadata.setName(fieldName);

                // With no mode, nullability is left at whatever ColumnMetadata sets by default.
                if (null != field.getMode()) {
                    String fieldMode = field.getMode();
                    if (fieldMode.equals("NULLABLE")) {
                        columnMetadata.setNullable(Nullable.NULLABLE);
                    } else if (fieldMode.equals("REQUIRED")) {
                        columnMetadata.setNullable(Nullable.NO_NULLS);
                    } else {
                        columnMetadata.setNullable(Nullable.UNKNOWN);
                    }
                }
                columnMetadata.setSearchable(Searchable.SEARCHABLE);
                columnMetadata.setUpdatable(Updatable.WRITE);
                // Display lengths follow each type's text width: DATE is 10 for yyyy-MM-dd, TIME
                // is 15 for HH:mm:ss plus six fractional digits (8+1+6), and TIMESTAMP is 26, a
                // date, a space and such a time (10+1+15). BIGINT is 19, the digit count of the
                // largest long.
                switch (columnMetadata.getTypeMetadata().getType()) {
                    case Types.BIGINT:
                        columnMetadata
                                .setColumnLength(19L);
                    break;
                    case Types.VARBINARY:
                        columnMetadata
                                .setColumnLength(65535L);
                    break;
                    case Types.DOUBLE:
                        columnMetadata
                                .setColumnLength(15L);
                    break;
                    case Types.VARCHAR:
                        columnMetadata
                                .setColumnLength(m_connectionOptions.m_stringColumnLength);
                    break;
                    case Types.BOOLEAN:
                        columnMetadata
                                .setColumnLength(1L);
                    break;
                    case Types.DATE:
                        columnMetadata
                                .setColumnLength(10L);
                    break;
                    case Types.TIME:
                        columnMetadata
                                .setColumnLength(15L);
                    break;
                    case Types.TIMESTAMP:
                        columnMetadata
                                .setColumnLength(26L);
                    break;
                    default:
                        // This exception is caught by the handler below and rethrown as a
                        // column-init error.
                        throw BQDriver.s_BQMessages.createGeneralException(
                                BQMessageKey.RESULT_INVALID_COLUMN_TYPE_ERR
                                        .name(), new String[]{field.getName(),
                                field.getType()});
                }
                m_columns.add(columnMetadata);
            }
        } catch (Exception e) {
            throw BQDriver.s_BQMessages.createGeneralException(
                    BQMessageKey.RESULT_COLUMN_INIT_ERR.name(), e.getMessage());
        }
    }

    @Override
    protected void doCloseCursor() {
        LogUtilities.logFunctionEntrance(m_logger);
        // Stops the producer, which may still be waiting to fetch a page.
        if (null != m_doubleBuffer) {
            m_doubleBuffer.stop();
        }
        // Drops the page and producer references once the cursor is closed.
        this.m_bqResults = null;
        this.m_doubleBuffer =null;
    }

    @Override
    protected boolean doMoveToNextRow() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        //have we read the entire result set ?
        if (this.getCurrentRow() >= m_bqResults.getTotalRows().intValue())
            // shut down the Producer
        {
            m_doubleBuffer.stop();
            return false;
        }

        // Example: on a 3-row page with m_currPageRowNum at 2, 3 is not less than 3, so the next
        // page is awaited from the buffer and reading restarts at index 0.
        if (m_currPageRowNum + 1 < m_bqResults.getRows().size()) {
            m_currPageRowNum++;
        }
        else {
            // Blocks until the producer hands over the next page.
            setQueryResult(m_doubleBuffer.getBuffer());
            m_currPageRowNum = 0;
        }
        // get data from the new page
        m_rowData = m_bqResults.getRows().get(m_currPageRowNum).getF();
        return true;
    }

    @Override
    public boolean getData(int columnIndex, long offset, long length, DataWrapper outData) throws ErrorException {
        LogUtilities.logFunctionEntrance( m_logger, columnIndex, offset, length, outData);

        // Reads the cell of the row selected by the last doMoveToNextRow.
        TableCell tableCell = m_rowData.get(columnIndex);
        Object val = tableCell.getV();
        short bqDataType = m_columns.get(columnIndex).getTypeMetadata().getType();

        // Now, is the value a list?
        String stringVal;
        // A null cell is reported as null of the column's type and produces no value.
        if (Data.isNull(val)) {
            outData.setNull(bqDataType);
            return false;
        } else if (val instanceof ArrayMap) {
            stringVal=val.toString();
        }
        else if (val instanceof ArrayList) {
            stringVal = val.toString();
            // convert an array of any element type to a VarChar
            bqDataType = Types.VARCHAR;
        }
        else {
            // Any other cell value is taken to be the string form BigQuery sends.
            stringVal=(String)val;
        }

        switch (bqDataType) {
            case Types.BIGINT:
                outData.setBigInt(new BigInteger(stringVal));
                break;

            case Types.VARBINARY:
                // The cell text is base64, decoded to bytes and written out from offset for up to
                // length bytes.
                byte[] objBinary = DatatypeConverter.parseBase64Binary(String.valueOf(val));
                return DSITypeUtilities.outputVarBinary(objBinary, outData, offset, length);

            case Types.VARCHAR:
                // Uses val.toString() rather than stringVal, so list and record cells give the
                // same text.
                return DSITypeUtilities.outputVarCharStringData(val.toString(), outData, offset, length);
            case Types.BOOLEAN:
                outData.setBoolean(Boolean.parseBoolean(stringVal));
                break;
            case Types.DOUBLE:
                outData.setDouble(Double.parseDouble(stringVal));
                break;
            case Types.DATE:
                // The String would be upto 10 chars. Its of the format yyyy-mm-dd
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    final Date date = format1.parse(stringVal);
                    outData.setDate(new java.sql.Date(date.getTime()));
                    break;
                } catch (ParseException e) {
                    throw BQDriver.s_BQMessages.createGeneralException(
                            BQMessageKey.RESULT_DATE_PARSE_ERR.name(),
                            e.getMessage());
                }
            case Types.TIME: {
                ConversionResult result = new ConversionResult();
                // Converts with 6 fractional digits; the time is set first and the conversion
                // state is checked afterwards, so a bad or truncated value still yields a result
                // plus a warning.
                outData.setTime(CharConverter.toTime(stringVal, result, (short) 6, null));
                // Each warning is posted only when a warning listener is attached; otherwise the
                // state is ignored.
                if (ConversionResult.TypeConversionState.INVALID_CHAR_VAL_FOR_CAST.equals(result.getState())) {
                    if (null != this.getWarningListener()) {
                        this.getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 101,
                                BQMessageKey.RESULT_TIME_INVALID_CHAR_VAL.name()));
                    }
                }
                else if (ConversionResult.TypeConversionState.DATETIME_OVERFLOW.equals(result.getState())) {
                    if (null != this.getWarningListener()) {
                        this.getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 101,
                                BQMessageKey.RESULT_TIME_DATETIME_OVERFLOW.name()));
                    }
                }
                else if (ConversionResult.TypeConversionState.FRAC_TRUNCATION_ROUNDED_DOWN.equals(result.getState())
                        && null != this.getWarningListener()) {
                    this.getWarningListener().postWarning(new Warning(WarningCode.FRACTIONAL_TRUNCATION, 101,
                            BQMessageKey.RESULT_TIME_FRAC_TRUNCATION_ROUNDED_DOWN.name()));
                }
            }
            break;
            case Types.TIMESTAMP: {
                // from timestamp to double UTC Time since January 1, 1970
                // see convertUnixToTimestamp for how the data gets converted.

                outData.setTimestamp(BQCoreUtils.convertUnixToTimestamp(Double.valueOf(Double.parseDouble(stringVal))));

                break;
            }
            default:
                break;
        }
        // Types written in one piece report false here; only the VARCHAR and VARBINARY paths
        // return their helper's result.
        return false;
    }

    @Override
    public long getRowCount() {
        LogUtilities.logFunctionEntrance(m_logger);
        // Uses the total reported by the current page, not the number of rows fetched so far.
        return m_bqResults.getTotalRows().longValue();
    }

    @Override
    public ArrayList<ColumnMetadata> getSelectColumns() {
        LogUtilities.logFunctionEntrance(m_logger);
        return m_columns;
    }

    @Override
    public boolean hasMoreRows() {
        LogUtilities.logFunctionEntrance(m_logger);
        // Example: with 10 total rows, current row 8 gives 9 < 10 so true; current row 9 gives 10
        // < 10 so false.
        return (this.getCurrentRow() + 1 < m_bqResults.getTotalRows().intValue())?
                true: false;
    }

    @Override
    public boolean hasRowCount() {
        LogUtilities.logFunctionEntrance(m_logger);
        // A total count is always known because every page carries the total row count.
        return true;
    }

    /**
     * @param m_bqDoubleBuffer the m_bqDoubleBuffer to set
     */
    public void setDoubleBuffer(BQDoubleBuffer m_bqDoubleBuffer) {
        LogUtilities.logFunctionEntrance(m_logger, m_bqDoubleBuffer);
        this.m_doubleBuffer = m_bqDoubleBuffer;
    }

    /**
     * @param m_bqResults the m_bqResults to set
     */
    public void setQueryResult(GetQueryResultsResponse m_bqResults) {
        LogUtilities.logFunctionEntrance(m_logger, m_bqResults);

        // Only replaces the page; doMoveToNextRow resets m_currPageRowNum itself after taking a
        // new page.
        this.m_bqResults = m_bqResults;
    }
}
