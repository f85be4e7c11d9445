package com.zenbebex.dsi.dataengine.utilities;

import com.zenbebex.dsi.dataengine.impl.DSISimpleRowCountResult;
import com.zenbebex.dsi.dataengine.interfaces.IResultSet;
import com.zenbebex.dsi.dataengine.interfaces.IResults;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of an execution, result sets and row counts in order.
 */
public class ExecutionResults implements IResults
{
    /**
     * Results stay in insertion order, with result sets and row counts interleaved as they were
     * added.
     */
    private final List<ExecutionResult> m_results = new ArrayList<>();

    /**
     * @param in_resultSet A result set to add.
     */
    public void addResultSet(IResultSet in_resultSet)
    {
        m_results.add(new ExecutionResult(in_resultSet, null));
    }

    /**
     * @param in_rowCount A row count to add.
     */
    public void addRowCountResult(DSISimpleRowCountResult in_rowCount)
    {
        m_results.add(new ExecutionResult(null, in_rowCount));
    }

    /**
     * @return The live list of results; clearing it drops them.
     */
    @Override
    public List<ExecutionResult> getResults()
    {
        // The list itself is returned, not a copy, so any add or remove by a caller changes this
        // object's results.
        return m_results;
    }
}
