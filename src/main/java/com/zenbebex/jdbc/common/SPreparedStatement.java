/*
 * Runs a query that is prepared once, at construction, by the data engine's executor, which also
 * describes its parameters. Setters record a type code and value for each 1-based index, and every
 * execute method builds the run's inputs from those records. Before a run, inputs() checks that
 * every index up to the parameter count is set and pushes the chosen types to the executor, then
 * hands the inputs to the inherited run. Recorded values stay across runs until clearParameters.
 * Methods that take SQL text throw, because the query was given at preparation.
 */
package com.zenbebex.jdbc.common;

import com.zenbebex.dsi.core.interfaces.IStatement;
import com.zenbebex.dsi.dataengine.utilities.ExecutionResult;
import com.zenbebex.dsi.dataengine.utilities.ParameterInputValue;
import com.zenbebex.dsi.dataengine.utilities.ParameterMetadata;
import com.zenbebex.dsi.dataengine.utilities.ParameterType;
import com.zenbebex.dsi.dataengine.utilities.TypeMetadata;
import com.zenbebex.dsi.utilities.DSIMessageKey;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static java.sql.Types.*;

/**
 * The java.sql.PreparedStatement: the query is prepared once (the data engine describes its
 * parameters and columns) and runs with the parameters set, each run giving its own result.
 */
public class SPreparedStatement extends SStatement implements PreparedStatement
{
    /** A parameter's java.sql.Types code and value. */
    private record Param(int type, Object value) { }

    /** 1-based index to the parameter set. */
    private final TreeMap<Integer, Param> m_params = new TreeMap<>();

    /**
     * Preparation runs once here, using m_statement and m_errors as set up by the parent
     * constructor.
     */
    SPreparedStatement(SConnection in_connection, IStatement in_statement, String in_sql) throws SQLException
    {
        super(in_connection, in_statement);
        m_executor = m_errors.call(() -> m_statement.createDataEngine().prepare(in_sql));
    }

    /**
     * Asks the executor on each call rather than caching, so index checks follow its current
     * description.
     */
    private List<ParameterMetadata> parameters() throws SQLException { return m_errors.call(m_executor::getMetadataForParameters); }

    private void set(int in_index, int in_type, Object in_value) throws SQLException
    {
        // The open check comes before the index check, so a closed statement reports that first.
        checkOpen();
        // With two described parameters, index 1 or 2 is recorded, while 3 throws
        // INVALID_PARAMETER_INDEX and leaves m_params unchanged.
        if (in_index < 1 || in_index > parameters().size())
        {
            throw m_errors.error(DSIMessageKey.INVALID_PARAMETER_INDEX, String.valueOf(in_index));
        }
        // Setting an index again replaces its earlier type and value.
        m_params.put(in_index, new Param(in_type, in_value));
    }

    /** @return The inputs of a run, after handing the types set to the executor. */
    private List<ParameterInputValue> inputs() throws SQLException
    {
        // count is the larger of the described parameter count and the highest index set; lastKey
        // is read only when the map is non-empty, because TreeMap.lastKey throws on an empty map.
        int count = Math.max(parameters().size(), m_params.isEmpty() ? 0 : m_params.lastKey());
        Map<Integer, TypeMetadata> types = new HashMap<>();
        List<ParameterInputValue> inputs = new ArrayList<>();
        // Walks every index from 1 upward, so a gap fails: with parameters 1 and 3 set out of
        // three, index 2 throws PARAMETER_NOT_SET naming 2 before anything is pushed.
        for (int i = 1; i <= count; ++i)
        {
            Param param = m_params.get(i);
            if (null == param)
            {
                throw m_errors.error(DSIMessageKey.PARAMETER_NOT_SET, String.valueOf(i));
            }
            // The types map is keyed 0-based (index 1 goes under key 0), while each
            // ParameterMetadata below carries the 1-based index; both take the type code narrowed
            // to short.
            types.put(i - 1, TypeMetadata.createTypeMetadata((short) param.type()));
            inputs.add(new ParameterInputValue(new ParameterMetadata(i, ParameterType.INPUT, (short) param.type()), param.value()));
        }
        // The types reach the executor only after every input is built, so a missing parameter
        // leaves the executor's pushed types as they were.
        m_errors.call(() -> {
            m_executor.pushMappedParamTypes(types);
            return null;
        });
        return inputs;
    }

    /**
     * Each run first calls reset; the second argument to run is null for execute, TRUE for
     * executeQuery and FALSE for the update forms, and the result set or count is then read from
     * the parent.
     */
    public boolean execute() throws SQLException { reset(); return run(inputs(), null); }
    public ResultSet executeQuery() throws SQLException { reset(); run(inputs(), Boolean.TRUE); return getResultSet(); }
    public long executeLargeUpdate() throws SQLException { reset(); run(inputs(), Boolean.FALSE); return getLargeUpdateCount(); }
    /**
     * Counts above Integer.MAX_VALUE are clamped: 3,000,000,000 affected rows gives 2,147,483,647.
     */
    public int executeUpdate() throws SQLException { return (int) Math.min(Integer.MAX_VALUE, executeLargeUpdate()); }

    /** @return The columns of the prepared (or last) result; null when the statement gives a row count. */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        checkOpen();
        // Only the first result from the executor is examined.
        List<ExecutionResult> results = m_errors.call(() -> m_executor.getResults().getResults());
        // Null when there are no results or when the first one is not a result set.
        return (results.isEmpty() || !results.get(0).isResultSet())
            ? null : new SResultSetMetaData(m_errors, results.get(0).getResultSet().getSelectColumns());
    }

    /**
     * Built fresh on each call from the executor's current parameter description.
     */
    public ParameterMetaData getParameterMetaData() throws SQLException { checkOpen(); return new SParameterMetaData(m_errors, parameters()); }
    /**
     * Clears only the recorded values; types already pushed to the executor are not touched.
     */
    public void clearParameters() throws SQLException { checkOpen(); m_params.clear(); }
    /**
     * The method name goes into the PREPARED_QUERY_GIVEN error, which tells the caller which
     * SQL-text method was called.
     */
    private SQLException queryGiven(String in_method) { return m_errors.error(DSIMessageKey.PREPARED_QUERY_GIVEN, in_method); }
    public void setNull(int in_index, int in_sqlType) throws SQLException { set(in_index, in_sqlType, null); }

    @Override
    public void setObject(int in_index, Object in_value, int in_sqlType) throws SQLException
    {
        // The target Java class comes from the type code; a type that maps only to Object is
        // treated as unsupported.
        Class<?> javaClass = SDataConverter.javaClass(in_sqlType);
        if (Object.class == javaClass)
        {
            throw unsup();
        }
        // Only a RuntimeException from the conversion becomes CONVERSION_ERROR; an SQLException
        // from set, such as a bad index, passes through unchanged.
        try
        {
            set(in_index, in_sqlType, SDataConverter.convert(in_value, javaClass));
        }
        catch (RuntimeException e)
        {
            throw m_errors.error(DSIMessageKey.CONVERSION_ERROR, in_value.getClass().getName(), SDataConverter.typeName(in_sqlType));
        }
    }

    /** A null takes the parameter's described type (VARCHAR when unknown). */
    @Override
    public void setObject(int in_index, Object in_value) throws SQLException
    {
        // A null has no class to derive a type from, so the described type of that index is used:
        // if parameter 2 is described as INTEGER, this becomes setNull(2, INTEGER).
        if (null == in_value)
        {
            List<ParameterMetadata> params = parameters();
            // An out-of-range index falls back to VARCHAR only to reach setNull, where set then
            // rejects the index.
            int type = (in_index >= 1 && in_index <= params.size()) ? params.get(in_index - 1).getTypeMetadata().getType() : VARCHAR;
            setNull(in_index, type);
            return;
        }
        // A non-null value's type code is derived from its class, then converted as in the
        // three-argument form.
        setObject(in_index, in_value, SDataConverter.sqlType(in_value));
    }

    /**
     * The scale argument is ignored.
     */
    public void setObject(int i, Object x, int t, int scale) throws SQLException { setObject(i, x, t); }
    public void setNull(int i, int t, String n) throws SQLException { setNull(i, t); }
    public void setBoolean(int i, boolean x) throws SQLException { set(i, BOOLEAN, x); }
    /**
     * A byte is widened to short and recorded as SMALLINT, not TINYINT.
     */
    public void setByte(int i, byte x) throws SQLException { set(i, SMALLINT, (short) x); }
    public void setShort(int i, short x) throws SQLException { set(i, SMALLINT, x); }
    public void setInt(int i, int x) throws SQLException { set(i, INTEGER, x); }
    public void setLong(int i, long x) throws SQLException { set(i, BIGINT, x); }
    public void setFloat(int i, float x) throws SQLException { set(i, REAL, x); }
    public void setDouble(int i, double x) throws SQLException { set(i, DOUBLE, x); }
    public void setBigDecimal(int i, BigDecimal x) throws SQLException { set(i, DECIMAL, x); }
    public void setString(int i, String x) throws SQLException { set(i, VARCHAR, x); }
    public void setBytes(int i, byte[] x) throws SQLException { set(i, VARBINARY, x); }
    public void setDate(int i, Date x) throws SQLException { set(i, DATE, x); }
    public void setTime(int i, Time x) throws SQLException { set(i, TIME, x); }
    public void setTimestamp(int i, Timestamp x) throws SQLException { set(i, TIMESTAMP, x); }
    /**
     * The Calendar variants ignore the calendar and record the value as given.
     */
    public void setDate(int i, Date x, Calendar c) throws SQLException { setDate(i, x); }
    public void setTime(int i, Time x, Calendar c) throws SQLException { setTime(i, x); }
    public void setTimestamp(int i, Timestamp x, Calendar c) throws SQLException { setTimestamp(i, x); }
    /**
     * Each variant that takes SQL text throws, naming itself in the error.
     */
    public boolean execute(String s) throws SQLException { throw queryGiven("execute"); }
    public ResultSet executeQuery(String s) throws SQLException { throw queryGiven("executeQuery"); }
    public int executeUpdate(String s) throws SQLException { throw queryGiven("executeUpdate"); }
    public long executeLargeUpdate(String s) throws SQLException { throw queryGiven("executeLargeUpdate"); }
    public void addBatch(String s) throws SQLException { throw queryGiven("addBatch"); }
    /**
     * Batches and the stream, LOB, array, URL, row id, NString and XML setters are not offered and
     * throw.
     */
    public void addBatch() throws SQLException { throw unsup(); }
    public void setAsciiStream(int i, InputStream x, int l) throws SQLException { throw unsup(); }
    public void setAsciiStream(int i, InputStream x, long l) throws SQLException { throw unsup(); }
    public void setAsciiStream(int i, InputStream x) throws SQLException { throw unsup(); }
    @Deprecated public void setUnicodeStream(int i, InputStream x, int l) throws SQLException { throw unsup(); }
    public void setBinaryStream(int i, InputStream x, int l) throws SQLException { throw unsup(); }
    public void setBinaryStream(int i, InputStream x, long l) throws SQLException { throw unsup(); }
    public void setBinaryStream(int i, InputStream x) throws SQLException { throw unsup(); }
    public void setCharacterStream(int i, Reader x, int l) throws SQLException { throw unsup(); }
    public void setCharacterStream(int i, Reader x, long l) throws SQLException { throw unsup(); }
    public void setCharacterStream(int i, Reader x) throws SQLException { throw unsup(); }
    public void setNCharacterStream(int i, Reader x, long l) throws SQLException { throw unsup(); }
    public void setNCharacterStream(int i, Reader x) throws SQLException { throw unsup(); }
    public void setRef(int i, Ref x) throws SQLException { throw unsup(); }
    public void setBlob(int i, Blob x) throws SQLException { throw unsup(); }
    public void setBlob(int i, InputStream x, long l) throws SQLException { throw unsup(); }
    public void setBlob(int i, InputStream x) throws SQLException { throw unsup(); }
    public void setClob(int i, Clob x) throws SQLException { throw unsup(); }
    public void setClob(int i, Reader x, long l) throws SQLException { throw unsup(); }
    public void setClob(int i, Reader x) throws SQLException { throw unsup(); }
    public void setNClob(int i, NClob x) throws SQLException { throw unsup(); }
    public void setNClob(int i, Reader x, long l) throws SQLException { throw unsup(); }
    public void setNClob(int i, Reader x) throws SQLException { throw unsup(); }
    public void setArray(int i, Array x) throws SQLException { throw unsup(); }
    public void setURL(int i, URL x) throws SQLException { throw unsup(); }
    public void setRowId(int i, RowId x) throws SQLException { throw unsup(); }
    public void setNString(int i, String x) throws SQLException { throw unsup(); }
    public void setSQLXML(int i, SQLXML x) throws SQLException { throw unsup(); }
}
