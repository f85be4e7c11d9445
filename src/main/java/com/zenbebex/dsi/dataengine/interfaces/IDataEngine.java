package com.zenbebex.dsi.dataengine.interfaces;

import com.zenbebex.dsi.dataengine.utilities.MetadataSourceID;
import com.zenbebex.dsi.exceptions.ParsingException;
import com.zenbebex.support.exceptions.ErrorException;

import java.util.List;

/**
 * Prepares queries into executors and serves catalog metadata as result sets.
 */
public interface IDataEngine
{
    /**
     * @param in_query The query.
     * @return The executor that runs it.
     * @throws ParsingException When the query cannot be parsed.
     * @throws ErrorException   When it cannot be prepared.
     */
    IQueryExecutor prepare(String in_query) throws ParsingException, ErrorException;

    /**
     * @param in_queries The queries of a batch.
     * @return The executor that runs them.
     * @throws ParsingException When a query cannot be parsed.
     * @throws ErrorException   When batches are refused.
     */
    IQueryExecutor prepareBatch(List<String> in_queries) throws ParsingException, ErrorException;

    /**
     * The next prepare is for a direct execution: no metadata is needed before it runs.
     */
    void setDirectExecute();

    /**
     * @param in_isMetadataNeeded Whether metadata is needed at once by the execution call.
     */
    void setMetadataNeeded(boolean in_isMetadataNeeded);

    /**
     * Serves one catalog call as a result set whose columns are JDBC's for that call.
     *
     * @param in_metadataID The call.
     * @param in_arguments  The call's arguments in JDBC's order: the name patterns as Strings
     *                      (null for none) and, for TABLES, the table types as a String[].
     * @return The result set.
     * @throws ErrorException When the metadata cannot be read.
     */
    IResultSet makeNewMetadataResult(MetadataSourceID in_metadataID, Object... in_arguments) throws ErrorException;
}
