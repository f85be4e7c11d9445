package com.zenbebex.dsi.dataengine.interfaces;

import com.zenbebex.dsi.dataengine.utilities.ExecutionResult;

import java.util.List;

/**
 * The results of an execution, result sets and row counts in order.
 */
public interface IResults
{
    /**
     * @return The results in order.
     */
    List<ExecutionResult> getResults();
}
