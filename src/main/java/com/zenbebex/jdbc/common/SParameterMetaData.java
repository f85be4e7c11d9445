/*
 * Answers JDBC parameter metadata from a fixed list of the data engine's parameter descriptions,
 * where index i reads list element i-1 after a range check. Type, type name, class name and
 * signedness come from each parameter's type code through SDataConverter, while nullability,
 * precision, scale and mode are constant answers.
 */
package com.zenbebex.jdbc.common;

import com.zenbebex.dsi.dataengine.utilities.ParameterMetadata;
import com.zenbebex.dsi.utilities.DSIMessageKey;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * The java.sql.ParameterMetaData of a prepared query's parameters, as the data engine describes them.
 */
public class SParameterMetaData implements ParameterMetaData
{
    private final SExceptionConverter m_errors;
    private final List<ParameterMetadata> m_parameters;

    SParameterMetaData(SExceptionConverter in_errors, List<ParameterMetadata> in_parameters)
    {
        m_errors = in_errors;
        // List.copyOf keeps an unmodifiable snapshot, so later changes to the caller's list cannot
        // shift the indexes answered here; it throws NullPointerException on a null list or
        // element.
        m_parameters = List.copyOf(in_parameters);
    }

    private ParameterMetadata param(int in_param) throws SQLException
    {
        // Indexes are 1-based: with three parameters, 1 to 3 are valid and 0 or 4 throw
        // INVALID_PARAMETER_INDEX.
        if (in_param < 1 || in_param > m_parameters.size())
        {
            throw m_errors.error(DSIMessageKey.INVALID_PARAMETER_INDEX, String.valueOf(in_param));
        }
        return m_parameters.get(in_param - 1);
    }

    public int getParameterCount() { return m_parameters.size(); }
    public int getParameterType(int i) throws SQLException { return param(i).getTypeMetadata().getType(); }
    public String getParameterTypeName(int i) throws SQLException { return SDataConverter.typeName(getParameterType(i)); }
    public String getParameterClassName(int i) throws SQLException { return SDataConverter.className(getParameterType(i)); }
    public boolean isSigned(int i) throws SQLException { return SDataConverter.isSigned(getParameterType(i)); }
    /**
     * Each fixed answer still calls param first, so an out-of-range index throws instead of
     * returning the constant.
     */
    public int isNullable(int i) throws SQLException { param(i); return parameterNullableUnknown; }
    public int getPrecision(int i) throws SQLException { param(i); return 0; }
    public int getScale(int i) throws SQLException { param(i); return 0; }
    public int getParameterMode(int i) throws SQLException { param(i); return parameterModeIn; }
    public <T> T unwrap(Class<T> t) throws SQLException { return m_errors.unwrap(this, t); }
    public boolean isWrapperFor(Class<?> t) { return t.isInstance(this); }
}
