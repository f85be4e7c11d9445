package com.zenbebex.dsi.dataengine.interfaces;

import com.zenbebex.dsi.dataengine.utilities.ExecutionContexts;
import com.zenbebex.dsi.dataengine.utilities.ParameterInputValue;
import com.zenbebex.dsi.dataengine.utilities.ParameterMetadata;
import com.zenbebex.dsi.dataengine.utilities.TypeMetadata;
import com.zenbebex.dsi.exceptions.BadDefaultParamException;
import com.zenbebex.dsi.exceptions.ExecutingException;
import com.zenbebex.dsi.exceptions.OperationCanceledException;
import com.zenbebex.dsi.exceptions.ParsingException;
import com.zenbebex.support.IWarningListener;
import com.zenbebex.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Map;

/**
 * Runs one prepared query and holds its results.
 */
public interface IQueryExecutor
{
    /**
     * Cancels the running or last execution.
     *
     * @throws ErrorException When the cancel cannot be sent.
     */
    void cancelExecute() throws ErrorException;

    /**
     * Clears the cancel flag before a new execution.
     */
    void clearCancel();

    /**
     * Drops parameter data pushed in parts.
     *
     * @throws ErrorException When pushed data is not supported.
     */
    void clearPushedParamData() throws ErrorException;

    /**
     * Releases the executor.
     */
    void close();

    /**
     * Runs the query once for each context.
     *
     * @param in_contexts The parameter values of each run.
     * @param in_warningListener Receives the warnings.
     * @throws BadDefaultParamException   When a parameter is refused.
     * @throws ParsingException           When the query cannot be parsed.
     * @throws ExecutingException         When the query fails.
     * @throws OperationCanceledException When the query is cancelled.
     * @throws ErrorException             On any other failure.
     */
    void execute(ExecutionContexts in_contexts, IWarningListener in_warningListener)
        throws BadDefaultParamException, ParsingException, ExecutingException, OperationCanceledException,
        ErrorException;

    /**
     * Ends parameter data pushed in parts.
     *
     * @throws ErrorException On failure.
     */
    void finalizePushedParamData() throws ErrorException;

    /**
     * @return The metadata of the query's parameters, in order.
     * @throws ErrorException On failure.
     */
    ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException;

    /**
     * @return The number of the query's parameters.
     * @throws ErrorException On failure.
     */
    int getNumParams() throws ErrorException;

    /**
     * @return The results: before execution the prepared ones, after it those of the run.
     * @throws ErrorException On failure.
     */
    IResults getResults() throws ErrorException;

    /**
     * Hands over the types of the parameters that were set.
     *
     * @param in_paramToTypeMap 0-based parameter index to the type set.
     * @throws ErrorException On failure.
     */
    void pushMappedParamTypes(Map<Integer, TypeMetadata> in_paramToTypeMap) throws ErrorException;

    /**
     * Pushes one part of a parameter's data.
     *
     * @param in_paramNumber The parameter.
     * @param in_paramValue  The part.
     * @throws BadDefaultParamException When the value is refused.
     * @throws ErrorException           When pushed data is not supported.
     */
    void pushParamData(int in_paramNumber, ParameterInputValue in_paramValue)
        throws BadDefaultParamException, ErrorException;
}
