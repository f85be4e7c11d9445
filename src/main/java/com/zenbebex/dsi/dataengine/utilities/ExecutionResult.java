package com.zenbebex.dsi.dataengine.utilities;

import com.zenbebex.dsi.dataengine.impl.DSISimpleRowCountResult;
import com.zenbebex.dsi.dataengine.interfaces.IResultSet;

/**
 * One result of an execution: a result set or a row count.
 */
public class ExecutionResult
{
    private final IResultSet m_resultSet;
    private final DSISimpleRowCountResult m_rowCount;

    /**
     * Package-private: ExecutionResults builds each one with exactly one of the two arguments
     * non-null.
     */
    ExecutionResult(IResultSet in_resultSet, DSISimpleRowCountResult in_rowCount)
    {
        m_resultSet = in_resultSet;
        m_rowCount = in_rowCount;
    }

    /**
     * @return True for a result set, false for a row count.
     */
    public boolean isResultSet()
    {
        return null != m_resultSet;
    }

    /**
     * @return The result set, null for a row count.
     */
    public IResultSet getResultSet()
    {
        return m_resultSet;
    }

    /**
     * @return The row count, -1 for a result set.
     */
    public long getRowCount()
    {
        // -1 comes back whenever no row count was given, which is the result-set case.
        return (null == m_rowCount) ? -1 : m_rowCount.getRowCount();
    }
}
