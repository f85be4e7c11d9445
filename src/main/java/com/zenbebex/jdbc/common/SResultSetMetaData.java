/*
 * Presents a DSI list of ColumnMetadata as JDBC result set metadata. Every per-column method goes
 * through col, which turns the 1-based JDBC index into a list position and raises
 * INVALID_COLUMN_INDEX through the shared SExceptionConverter when it is out of range. The other
 * methods then read one field of that column or derive a value from its JDBC type code through
 * SDataConverter.
 */
package com.zenbebex.jdbc.common;

import com.zenbebex.dsi.dataengine.utilities.ColumnMetadata;
import com.zenbebex.dsi.dataengine.utilities.Searchable;
import com.zenbebex.dsi.dataengine.utilities.Updatable;
import com.zenbebex.dsi.utilities.DSIMessageKey;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * The java.sql.ResultSetMetaData of a DSI result set's columns.
 */
public class SResultSetMetaData implements ResultSetMetaData
{
    private final SExceptionConverter m_errors;
    private final List<ColumnMetadata> m_columns;

    SResultSetMetaData(SExceptionConverter in_errors, List<ColumnMetadata> in_columns) { m_errors = in_errors; m_columns = in_columns; }

    /**
     * JDBC columns start at 1, so column 1 is list element 0; with 3 columns, indexes 0 and 4 both
     * throw.
     */
    private ColumnMetadata col(int in_column) throws SQLException
    {
        if (in_column < 1 || in_column > m_columns.size())
        {
            throw m_errors.error(DSIMessageKey.INVALID_COLUMN_INDEX, String.valueOf(in_column));
        }
        return m_columns.get(in_column - 1);
    }

    /**
     * A missing catalog, schema or table name becomes the empty string, so those getters return ""
     * rather than null.
     */
    private static String text(String in_value) { return (null == in_value) ? "" : in_value; }

    @Override
    public String getColumnTypeName(int in_column) throws SQLException
    {
        String name = col(in_column).getTypeMetadata().getTypeName();
        // When the engine gives no type name, one is derived from the column's JDBC type code
        // instead.
        return (null == name) ? SDataConverter.typeName(getColumnType(in_column)) : name;
    }

    public int getColumnCount() { return m_columns.size(); }
    public String getColumnName(int i) throws SQLException { return col(i).getName(); }
    public String getColumnLabel(int i) throws SQLException { return col(i).getLabel(); }
    public int getColumnType(int i) throws SQLException { return col(i).getTypeMetadata().getType(); }
    /**
     * The column length is clamped, so a length above Integer.MAX_VALUE reports 2147483647.
     */
    public int getColumnDisplaySize(int i) throws SQLException { return (int) Math.min(Integer.MAX_VALUE, col(i).getColumnLength()); }
    public int getPrecision(int i) throws SQLException { return getColumnDisplaySize(i); }
    /**
     * Only TIMESTAMP columns report a scale, of 6 fractional digits; every other type reports 0.
     */
    public int getScale(int i) throws SQLException { return (Types.TIMESTAMP == getColumnType(i)) ? 6 : 0; }
    /**
     * The nullable value's position in its enum is the returned code, so the order of that enum's
     * constants decides the result.
     */
    public int isNullable(int i) throws SQLException { return col(i).getNullable().ordinal(); }
    public boolean isCaseSensitive(int i) throws SQLException { return col(i).isCaseSensitive(); }
    public boolean isAutoIncrement(int i) throws SQLException { return col(i).isAutoUnique(); }
    public boolean isSearchable(int i) throws SQLException { return Searchable.PREDICATE_NONE != col(i).getSearchable(); }
    public boolean isReadOnly(int i) throws SQLException { return Updatable.READ_ONLY == col(i).getUpdatable(); }
    public boolean isWritable(int i) throws SQLException { return !isReadOnly(i); }
    /**
     * col is called only to reject an invalid index before the fixed false answer; isCurrency
     * below does the same.
     */
    public boolean isDefinitelyWritable(int i) throws SQLException { col(i); return false; }
    public boolean isCurrency(int i) throws SQLException { col(i); return false; }
    public boolean isSigned(int i) throws SQLException { return SDataConverter.isSigned(getColumnType(i)); }
    public String getColumnClassName(int i) throws SQLException { return SDataConverter.className(getColumnType(i)); }
    public String getCatalogName(int i) throws SQLException { return text(col(i).getCatalogName()); }
    public String getSchemaName(int i) throws SQLException { return text(col(i).getSchemaName()); }
    public String getTableName(int i) throws SQLException { return text(col(i).getTableName()); }
    public <T> T unwrap(Class<T> t) throws SQLException { return m_errors.unwrap(this, t); }
    public boolean isWrapperFor(Class<?> t) { return t.isInstance(this); }
}
