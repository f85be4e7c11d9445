/*
 * Reads a DSI result set one row at a time, forward only, and hands column values to JDBC callers,
 * converted through SDataConverter. next() moves the cursor, counting rows and stopping at the row
 * limit or the first false from moveToNextRow. value() then reads the requested column of the
 * current row, building long character or binary values from successive chunks. Warnings collect
 * in an object of this result set's own, and closing releases the cursor and tells the owning
 * statement. Labels resolve to 1-based indexes through findColumn, and every update, scroll,
 * stream and LOB method throws.
 */
package com.zenbebex.jdbc.common;

import com.zenbebex.dsi.dataengine.interfaces.IResultSet;
import com.zenbebex.dsi.dataengine.utilities.ColumnMetadata;
import com.zenbebex.dsi.dataengine.utilities.DataWrapper;
import com.zenbebex.dsi.utilities.DSIMessageKey;
import com.zenbebex.support.exceptions.ErrorException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.*;
import java.sql.Date;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The java.sql.ResultSet (forward only, read only) over a DSI result set; values are converted
 * between the Java classes of the SQL types as asked.
 */
public class SResultSet implements ResultSet
{
    /** The most characters or bytes read from the DSI result set in one call. */
    private static final long CHUNK = 1L << 20;

    private final SConnection m_connection;
    private final SStatement m_statement;
    private final SExceptionConverter m_errors;
    private final SExceptionConverter.Warnings m_warnings;
    private final IResultSet m_resultSet;
    private final List<ColumnMetadata> m_columns;
    /**
     * Zero means no limit; otherwise next() stops once this many rows have been returned.
     */
    private final long m_maxRows;
    /**
     * Only stored and reported back; nothing in this class uses it when reading rows.
     */
    private int m_fetchSize;
    /**
     * Count of rows that next() has moved onto; it keeps the final count after the end, which
     * isAfterLast relies on.
     */
    private long m_row;
    /**
     * True only while the last next() landed on a row; value() refuses to read otherwise.
     */
    private boolean m_onRow;
    /**
     * Set once next() returns false and never cleared, so later calls return false without asking
     * the DSI again.
     */
    private boolean m_after;
    /**
     * Whether the last value read was NULL, for wasNull().
     */
    private boolean m_wasNull;
    private boolean m_closed;

    /**
     * @param in_statement The statement that made it; null for a metadata result.
     * @param in_maxRows   The most rows read; 0 for all.
     */
    SResultSet(SConnection in_connection, SStatement in_statement, IResultSet in_resultSet, long in_maxRows, int in_fetchSize)
    {
        m_connection = in_connection;
        m_statement = in_statement;
        m_errors = in_connection.getErrors();
        m_warnings = m_errors.newWarnings();
        m_resultSet = in_resultSet;
        // The column list is taken once, so index checks, label lookups and getMetaData all use
        // the columns as they were at construction.
        m_columns = in_resultSet.getSelectColumns();
        m_maxRows = in_maxRows;
        m_fetchSize = in_fetchSize;
        // m_warnings is registered as the DSI result set's warning listener; getWarnings and
        // clearWarnings read and empty that same object.
        in_resultSet.setWarningListener(m_warnings);
    }

    private void checkOpen() throws SQLException { m_errors.checkOpen(isClosed(), "result set"); }
    /** @return The exception of a JDBC method this driver does not offer. */
    private SQLException unsup() { return m_errors.unsupported(); }

    @Override
    public boolean next() throws SQLException
    {
        checkOpen();
        // The DSI is asked for a row only if no earlier call reached the end and the limit is not
        // met: with m_maxRows 2, the third call sees m_row 2, fails 2 < 2, and returns false
        // without calling moveToNextRow.
        m_onRow = !m_after && (0 == m_maxRows || m_row < m_maxRows) && m_errors.call(m_resultSet::moveToNextRow);
        // Any false result is final, because m_after then short-circuits every later call.
        m_after = !m_onRow;
        // The count grows only on a row, so after the end it still holds the number of rows
        // returned.
        m_row += m_onRow ? 1 : 0;
        return m_onRow;
    }

    @Override
    public void close() throws SQLException
    {
        // A second close does nothing.
        if (!m_closed)
        {
            // The flag is set before the cursor closes, so the result set counts as closed even if
            // closing the cursor throws.
            m_closed = true;
            m_errors.call(() -> {
                m_resultSet.closeCursor();
                return null;
            });
            // A metadata result has no statement to notify.
            if (null != m_statement)
            {
                m_statement.resultSetClosed(this);
            }
        }
    }

    /**
     * Reports closed when either this result set or its connection is closed; m_closed itself
     * changes only in close().
     */
    public boolean isClosed() { return m_closed || m_connection.isClosed(); }
    /**
     * Refers to the most recent successful read by any getter, including those that turn NULL into
     * 0 or false.
     */
    public boolean wasNull() throws SQLException { checkOpen(); return m_wasNull; }

    /** @return The value of 1-based column in_column of the current row, null for NULL. */
    private Object value(int in_column) throws SQLException
    {
        checkOpen();
        // Before the first next() and after the end there is no current row, so reading throws
        // NO_CURRENT_ROW.
        if (!m_onRow)
        {
            throw m_errors.error(DSIMessageKey.NO_CURRENT_ROW);
        }
        // Columns are 1-based: with three columns, 0 and 4 throw INVALID_COLUMN_INDEX.
        if (in_column < 1 || in_column > m_columns.size())
        {
            throw m_errors.error(DSIMessageKey.INVALID_COLUMN_INDEX, String.valueOf(in_column));
        }
        // read takes the 0-based index; m_wasNull changes only after a successful read, so a
        // failed read leaves the previous flag.
        Object value = m_errors.call(() -> read(in_column - 1));
        m_wasNull = null == value;
        return value;
    }

    /** Reads a value whole, appending the parts of a long character or binary value. */
    private Object read(int in_column) throws ErrorException
    {
        // The loop holds the value built so far, and offset counts the characters or bytes already
        // held; each pass asks for up to CHUNK more from that offset into a fresh DataWrapper.
        Object value = null;
        for (long offset = 0; ; )
        {
            DataWrapper data = new DataWrapper();
            boolean more = m_resultSet.getData(in_column, offset, CHUNK, data);
            Object part = data.getObject();
            // A String part is appended to the String held so far and a byte[] part to the byte[];
            // any other mix replaces the held value with the new part.
            if (value instanceof String && part instanceof String)
            {
                part = value + (String) part;
            }
            else if (value instanceof byte[] && part instanceof byte[])
            {
                byte[] head = (byte[]) value;
                // Arrays.copyOf makes a buffer sized for both, then arraycopy places the new part
                // after the head: 1,048,576 bytes plus a 10-byte part gives 1,048,586.
                byte[] all = Arrays.copyOf(head, head.length + ((byte[]) part).length);
                System.arraycopy(part, 0, all, head.length, ((byte[]) part).length);
                part = all;
            }
            value = part;
            // The loop ends when getData returns false; a value of any other class, or null, is
            // returned after the first call whatever getData returned.
            if (!more || !(value instanceof String || value instanceof byte[]))
            {
                return value;
            }
            // The next read starts where the held value ends: after a first String of 1,048,576
            // characters, the offset is 1,048,576.
            offset = (value instanceof String) ? ((String) value).length() : ((byte[]) value).length;
        }
    }

    private <T> T get(int in_column, Class<T> in_type) throws SQLException
    {
        // value() performs the closed, row and column checks before any conversion.
        Object value = value(in_column);
        try
        {
            return SDataConverter.convert(value, in_type);
        }
        catch (RuntimeException e)
        {
            // The error names both classes by simple name, such as String and Integer.
            throw m_errors.error(DSIMessageKey.CONVERSION_ERROR, value.getClass().getSimpleName(), in_type.getSimpleName());
        }
    }

    /**
     * Primitive getters return 0 for SQL NULL through this; wasNull tells a NULL apart from a real
     * 0.
     */
    private static Number orZero(Number in_value) { return (null == in_value) ? 0 : in_value; }

    @Override
    public int findColumn(String in_label) throws SQLException
    {
        checkOpen();
        // Labels compare case-insensitively and the first match wins, so if columns 1 and 2 are
        // both labelled id, "ID" resolves to 1.
        for (int i = 0; i < m_columns.size(); ++i)
        {
            // A null label never matches and ends in INVALID_COLUMN_LABEL.
            if (null != in_label && in_label.equalsIgnoreCase(m_columns.get(i).getLabel()))
            {
                return i + 1;
            }
        }
        throw m_errors.error(DSIMessageKey.INVALID_COLUMN_LABEL, in_label);
    }

    /** SMALLINT and TINYINT values come as Integer, as JDBC maps them. */
    @Override
    public Object getObject(int in_column) throws SQLException
    {
        Object value = value(in_column);
        // A Short 7 comes back as Integer 7; values of other classes, and null, pass through
        // unchanged.
        return (value instanceof Short || value instanceof Byte) ? Integer.valueOf(((Number) value).intValue()) : value;
    }

    public Object getObject(int in_column, Map<String, Class<?>> in_map) throws SQLException
    {
        // The type map is only checked, through m_errors.require, for being null or empty, and is
        // otherwise not used.
        m_errors.require(null == in_map || in_map.isEmpty());
        return getObject(in_column);
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(int in_column, int in_scale) throws SQLException
    {
        BigDecimal value = getBigDecimal(in_column);
        // Scale is set with HALF_UP rounding: 2.345 at scale 2 gives 2.35 and 2.344 gives 2.34,
        // while NULL stays null.
        return (null == value) ? null : value.setScale(in_scale, RoundingMode.HALF_UP);
    }

    public String getString(int i) throws SQLException { return get(i, String.class); }
    /**
     * A NULL, or any value that does not convert to TRUE, reads as false.
     */
    public boolean getBoolean(int i) throws SQLException { return Boolean.TRUE.equals(get(i, Boolean.class)); }
    /**
     * The numeric getters turn NULL into 0 through orZero before narrowing to the primitive.
     */
    public byte getByte(int i) throws SQLException { return orZero(get(i, Byte.class)).byteValue(); }
    public short getShort(int i) throws SQLException { return orZero(get(i, Short.class)).shortValue(); }
    public int getInt(int i) throws SQLException { return orZero(get(i, Integer.class)).intValue(); }
    public long getLong(int i) throws SQLException { return orZero(get(i, Long.class)).longValue(); }
    public float getFloat(int i) throws SQLException { return orZero(get(i, Float.class)).floatValue(); }
    public double getDouble(int i) throws SQLException { return orZero(get(i, Double.class)).doubleValue(); }
    public BigDecimal getBigDecimal(int i) throws SQLException { return get(i, BigDecimal.class); }
    public byte[] getBytes(int i) throws SQLException { return get(i, byte[].class); }
    public Date getDate(int i) throws SQLException { return get(i, Date.class); }
    public Time getTime(int i) throws SQLException { return get(i, Time.class); }
    public Timestamp getTimestamp(int i) throws SQLException { return get(i, Timestamp.class); }
    /**
     * The Calendar argument is ignored, and the value comes back as converted.
     */
    public Date getDate(int i, Calendar c) throws SQLException { return getDate(i); }
    public Time getTime(int i, Calendar c) throws SQLException { return getTime(i); }
    public Timestamp getTimestamp(int i, Calendar c) throws SQLException { return getTimestamp(i); }
    public <T> T getObject(int i, Class<T> t) throws SQLException { return get(i, t); }
    public String getNString(int i) throws SQLException { return getString(i); }
    /**
     * Each label variant resolves the label with findColumn and then calls the index variant, so a
     * bad label throws before any read.
     */
    public String getString(String c) throws SQLException { return getString(findColumn(c)); }
    public boolean getBoolean(String c) throws SQLException { return getBoolean(findColumn(c)); }
    public byte getByte(String c) throws SQLException { return getByte(findColumn(c)); }
    public short getShort(String c) throws SQLException { return getShort(findColumn(c)); }
    public int getInt(String c) throws SQLException { return getInt(findColumn(c)); }
    public long getLong(String c) throws SQLException { return getLong(findColumn(c)); }
    public float getFloat(String c) throws SQLException { return getFloat(findColumn(c)); }
    public double getDouble(String c) throws SQLException { return getDouble(findColumn(c)); }
    public BigDecimal getBigDecimal(String c) throws SQLException { return getBigDecimal(findColumn(c)); }
    @Deprecated public BigDecimal getBigDecimal(String c, int s) throws SQLException { return getBigDecimal(findColumn(c), s); }
    public byte[] getBytes(String c) throws SQLException { return getBytes(findColumn(c)); }
    public Date getDate(String c) throws SQLException { return getDate(findColumn(c)); }
    public Time getTime(String c) throws SQLException { return getTime(findColumn(c)); }
    public Timestamp getTimestamp(String c) throws SQLException { return getTimestamp(findColumn(c)); }
    public Date getDate(String c, Calendar cal) throws SQLException { return getDate(findColumn(c)); }
    public Time getTime(String c, Calendar cal) throws SQLException { return getTime(findColumn(c)); }
    public Timestamp getTimestamp(String c, Calendar cal) throws SQLException { return getTimestamp(findColumn(c)); }
    public Object getObject(String c) throws SQLException { return getObject(findColumn(c)); }
    public Object getObject(String c, Map<String, Class<?>> m) throws SQLException { return getObject(findColumn(c), m); }
    public <T> T getObject(String c, Class<T> t) throws SQLException { return getObject(findColumn(c), t); }
    public String getNString(String c) throws SQLException { return getString(findColumn(c)); }
    /**
     * Builds a new metadata object over the columns taken at construction on each call.
     */
    public ResultSetMetaData getMetaData() throws SQLException { checkOpen(); return new SResultSetMetaData(m_errors, m_columns); }
    public SQLWarning getWarnings() throws SQLException { checkOpen(); return m_warnings.get(); }
    public void clearWarnings() throws SQLException { checkOpen(); m_warnings.clear(); }
    /** @return The statement that made it; null for a metadata result. */
    public Statement getStatement() throws SQLException { checkOpen(); return m_statement; }
    /**
     * Returns 0 before the first row and after the end; otherwise the count is cast to int.
     */
    public int getRow() throws SQLException { checkOpen(); return m_onRow ? (int) m_row : 0; }
    /**
     * True only before any next() call reached the end or a row, and only when hasMoreRows returns
     * true, so an empty result gives false.
     */
    public boolean isBeforeFirst() throws SQLException { checkOpen(); return 0 == m_row && !m_after && m_errors.call(m_resultSet::hasMoreRows); }
    /**
     * Needs at least one row returned, so an empty result is never after last, even once next()
     * has returned false.
     */
    public boolean isAfterLast() throws SQLException { checkOpen(); return m_after && 0 < m_row; }
    /**
     * True only while on the first row.
     */
    public boolean isFirst() throws SQLException { checkOpen(); return m_onRow && 1 == m_row; }
    public void setFetchSize(int in_rows) throws SQLException { checkOpen(); m_fetchSize = in_rows; }
    public int getFetchSize() throws SQLException { checkOpen(); return m_fetchSize; }
    /**
     * m_errors.require is given whether the direction is FETCH_FORWARD; nothing is stored.
     */
    public void setFetchDirection(int in_direction) throws SQLException { checkOpen(); m_errors.require(FETCH_FORWARD == in_direction); }
    public int getFetchDirection() throws SQLException { checkOpen(); return FETCH_FORWARD; }
    public int getType() throws SQLException { checkOpen(); return TYPE_FORWARD_ONLY; }
    public int getConcurrency() throws SQLException { checkOpen(); return CONCUR_READ_ONLY; }
    public int getHoldability() throws SQLException { checkOpen(); return CLOSE_CURSORS_AT_COMMIT; }
    public <T> T unwrap(Class<T> t) throws SQLException { return m_errors.unwrap(this, t); }
    public boolean isWrapperFor(Class<?> t) { return t.isInstance(this); }
    /**
     * The cursor moves only forward through next(), so these positioning methods and isLast throw.
     */
    public boolean isLast() throws SQLException { throw unsup(); }
    public void beforeFirst() throws SQLException { throw unsup(); }
    public void afterLast() throws SQLException { throw unsup(); }
    public boolean first() throws SQLException { throw unsup(); }
    public boolean last() throws SQLException { throw unsup(); }
    public boolean absolute(int r) throws SQLException { throw unsup(); }
    public boolean relative(int r) throws SQLException { throw unsup(); }
    public boolean previous() throws SQLException { throw unsup(); }
    /**
     * Cursor names and row change detection are not offered.
     */
    public String getCursorName() throws SQLException { throw unsup(); }
    public boolean rowUpdated() throws SQLException { throw unsup(); }
    public boolean rowInserted() throws SQLException { throw unsup(); }
    public boolean rowDeleted() throws SQLException { throw unsup(); }
    /**
     * Row editing matches the CONCUR_READ_ONLY concurrency above and throws.
     */
    public void insertRow() throws SQLException { throw unsup(); }
    public void updateRow() throws SQLException { throw unsup(); }
    public void deleteRow() throws SQLException { throw unsup(); }
    public void refreshRow() throws SQLException { throw unsup(); }
    public void cancelRowUpdates() throws SQLException { throw unsup(); }
    public void moveToInsertRow() throws SQLException { throw unsup(); }
    public void moveToCurrentRow() throws SQLException { throw unsup(); }
    /**
     * Stream, LOB, array, URL, row id and XML getters throw, in both index and label forms.
     */
    public InputStream getAsciiStream(int i) throws SQLException { throw unsup(); }
    @Deprecated public InputStream getUnicodeStream(int i) throws SQLException { throw unsup(); }
    public InputStream getBinaryStream(int i) throws SQLException { throw unsup(); }
    public Reader getCharacterStream(int i) throws SQLException { throw unsup(); }
    public Reader getNCharacterStream(int i) throws SQLException { throw unsup(); }
    public Ref getRef(int i) throws SQLException { throw unsup(); }
    public Blob getBlob(int i) throws SQLException { throw unsup(); }
    public Clob getClob(int i) throws SQLException { throw unsup(); }
    public NClob getNClob(int i) throws SQLException { throw unsup(); }
    public Array getArray(int i) throws SQLException { throw unsup(); }
    public URL getURL(int i) throws SQLException { throw unsup(); }
    public RowId getRowId(int i) throws SQLException { throw unsup(); }
    public SQLXML getSQLXML(int i) throws SQLException { throw unsup(); }
    public InputStream getAsciiStream(String c) throws SQLException { throw unsup(); }
    @Deprecated public InputStream getUnicodeStream(String c) throws SQLException { throw unsup(); }
    public InputStream getBinaryStream(String c) throws SQLException { throw unsup(); }
    public Reader getCharacterStream(String c) throws SQLException { throw unsup(); }
    public Reader getNCharacterStream(String c) throws SQLException { throw unsup(); }
    public Ref getRef(String c) throws SQLException { throw unsup(); }
    public Blob getBlob(String c) throws SQLException { throw unsup(); }
    public Clob getClob(String c) throws SQLException { throw unsup(); }
    public NClob getNClob(String c) throws SQLException { throw unsup(); }
    public Array getArray(String c) throws SQLException { throw unsup(); }
    public URL getURL(String c) throws SQLException { throw unsup(); }
    public RowId getRowId(String c) throws SQLException { throw unsup(); }
    public SQLXML getSQLXML(String c) throws SQLException { throw unsup(); }
    /**
     * Every update method throws, in line with getConcurrency's CONCUR_READ_ONLY.
     */
    public void updateNull(int i) throws SQLException { throw unsup(); }
    public void updateBoolean(int i, boolean x) throws SQLException { throw unsup(); }
    public void updateByte(int i, byte x) throws SQLException { throw unsup(); }
    public void updateShort(int i, short x) throws SQLException { throw unsup(); }
    public void updateInt(int i, int x) throws SQLException { throw unsup(); }
    public void updateLong(int i, long x) throws SQLException { throw unsup(); }
    public void updateFloat(int i, float x) throws SQLException { throw unsup(); }
    public void updateDouble(int i, double x) throws SQLException { throw unsup(); }
    public void updateBigDecimal(int i, BigDecimal x) throws SQLException { throw unsup(); }
    public void updateString(int i, String x) throws SQLException { throw unsup(); }
    public void updateNString(int i, String x) throws SQLException { throw unsup(); }
    public void updateBytes(int i, byte[] x) throws SQLException { throw unsup(); }
    public void updateDate(int i, Date x) throws SQLException { throw unsup(); }
    public void updateTime(int i, Time x) throws SQLException { throw unsup(); }
    public void updateTimestamp(int i, Timestamp x) throws SQLException { throw unsup(); }
    public void updateObject(int i, Object x) throws SQLException { throw unsup(); }
    public void updateObject(int i, Object x, int s) throws SQLException { throw unsup(); }
    public void updateRef(int i, Ref x) throws SQLException { throw unsup(); }
    public void updateBlob(int i, Blob x) throws SQLException { throw unsup(); }
    public void updateClob(int i, Clob x) throws SQLException { throw unsup(); }
    public void updateNClob(int i, NClob x) throws SQLException { throw unsup(); }
    public void updateArray(int i, Array x) throws SQLException { throw unsup(); }
    public void updateRowId(int i, RowId x) throws SQLException { throw unsup(); }
    public void updateSQLXML(int i, SQLXML x) throws SQLException { throw unsup(); }
    public void updateAsciiStream(int i, InputStream x) throws SQLException { throw unsup(); }
    public void updateAsciiStream(int i, InputStream x, int l) throws SQLException { throw unsup(); }
    public void updateAsciiStream(int i, InputStream x, long l) throws SQLException { throw unsup(); }
    public void updateBinaryStream(int i, InputStream x) throws SQLException { throw unsup(); }
    public void updateBinaryStream(int i, InputStream x, int l) throws SQLException { throw unsup(); }
    public void updateBinaryStream(int i, InputStream x, long l) throws SQLException { throw unsup(); }
    public void updateCharacterStream(int i, Reader x) throws SQLException { throw unsup(); }
    public void updateCharacterStream(int i, Reader x, int l) throws SQLException { throw unsup(); }
    public void updateCharacterStream(int i, Reader x, long l) throws SQLException { throw unsup(); }
    public void updateNCharacterStream(int i, Reader x) throws SQLException { throw unsup(); }
    public void updateNCharacterStream(int i, Reader x, long l) throws SQLException { throw unsup(); }
    public void updateBlob(int i, InputStream x) throws SQLException { throw unsup(); }
    public void updateBlob(int i, InputStream x, long l) throws SQLException { throw unsup(); }
    public void updateClob(int i, Reader x) throws SQLException { throw unsup(); }
    public void updateClob(int i, Reader x, long l) throws SQLException { throw unsup(); }
    public void updateNClob(int i, Reader x) throws SQLException { throw unsup(); }
    public void updateNClob(int i, Reader x, long l) throws SQLException { throw unsup(); }
    /**
     * The label forms of the update methods throw the same way.
     */
    public void updateNull(String c) throws SQLException { throw unsup(); }
    public void updateBoolean(String c, boolean x) throws SQLException { throw unsup(); }
    public void updateByte(String c, byte x) throws SQLException { throw unsup(); }
    public void updateShort(String c, short x) throws SQLException { throw unsup(); }
    public void updateInt(String c, int x) throws SQLException { throw unsup(); }
    public void updateLong(String c, long x) throws SQLException { throw unsup(); }
    public void updateFloat(String c, float x) throws SQLException { throw unsup(); }
    public void updateDouble(String c, double x) throws SQLException { throw unsup(); }
    public void updateBigDecimal(String c, BigDecimal x) throws SQLException { throw unsup(); }
    public void updateString(String c, String x) throws SQLException { throw unsup(); }
    public void updateNString(String c, String x) throws SQLException { throw unsup(); }
    public void updateBytes(String c, byte[] x) throws SQLException { throw unsup(); }
    public void updateDate(String c, Date x) throws SQLException { throw unsup(); }
    public void updateTime(String c, Time x) throws SQLException { throw unsup(); }
    public void updateTimestamp(String c, Timestamp x) throws SQLException { throw unsup(); }
    public void updateObject(String c, Object x) throws SQLException { throw unsup(); }
    public void updateObject(String c, Object x, int s) throws SQLException { throw unsup(); }
    public void updateRef(String c, Ref x) throws SQLException { throw unsup(); }
    public void updateBlob(String c, Blob x) throws SQLException { throw unsup(); }
    public void updateClob(String c, Clob x) throws SQLException { throw unsup(); }
    public void updateNClob(String c, NClob x) throws SQLException { throw unsup(); }
    public void updateArray(String c, Array x) throws SQLException { throw unsup(); }
    public void updateRowId(String c, RowId x) throws SQLException { throw unsup(); }
    public void updateSQLXML(String c, SQLXML x) throws SQLException { throw unsup(); }
    public void updateAsciiStream(String c, InputStream x) throws SQLException { throw unsup(); }
    public void updateAsciiStream(String c, InputStream x, int l) throws SQLException { throw unsup(); }
    public void updateAsciiStream(String c, InputStream x, long l) throws SQLException { throw unsup(); }
    public void updateBinaryStream(String c, InputStream x) throws SQLException { throw unsup(); }
    public void updateBinaryStream(String c, InputStream x, int l) throws SQLException { throw unsup(); }
    public void updateBinaryStream(String c, InputStream x, long l) throws SQLException { throw unsup(); }
    public void updateCharacterStream(String c, Reader x) throws SQLException { throw unsup(); }
    public void updateCharacterStream(String c, Reader x, int l) throws SQLException { throw unsup(); }
    public void updateCharacterStream(String c, Reader x, long l) throws SQLException { throw unsup(); }
    public void updateNCharacterStream(String c, Reader x) throws SQLException { throw unsup(); }
    public void updateNCharacterStream(String c, Reader x, long l) throws SQLException { throw unsup(); }
    public void updateBlob(String c, InputStream x) throws SQLException { throw unsup(); }
    public void updateBlob(String c, InputStream x, long l) throws SQLException { throw unsup(); }
    public void updateClob(String c, Reader x) throws SQLException { throw unsup(); }
    public void updateClob(String c, Reader x, long l) throws SQLException { throw unsup(); }
    public void updateNClob(String c, Reader x) throws SQLException { throw unsup(); }
    public void updateNClob(String c, Reader x, long l) throws SQLException { throw unsup(); }
}
