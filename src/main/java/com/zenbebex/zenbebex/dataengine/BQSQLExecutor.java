package com.zenbebex.zenbebex.dataengine;

import com.google.api.services.bigquery.model.Job;
import com.google.api.services.bigquery.model.JobStatistics;
import com.google.api.services.bigquery.model.JobStatistics2;
import com.google.api.services.bigquery.model.QueryParameter;
import com.google.api.services.bigquery.model.QueryParameterType;
import com.google.api.services.bigquery.model.QueryParameterValue;
import com.zenbebex.dsi.dataengine.impl.DSIEmptyResultSet;
import com.zenbebex.dsi.dataengine.impl.DSISimpleRowCountResult;
import com.zenbebex.dsi.dataengine.utilities.ExecutionContext;
import com.zenbebex.dsi.dataengine.utilities.ExecutionContexts;
import com.zenbebex.dsi.dataengine.utilities.ParameterInputValue;
import com.zenbebex.dsi.dataengine.utilities.ParameterMetadata;
import com.zenbebex.dsi.dataengine.utilities.ParameterType;
import com.zenbebex.dsi.dataengine.utilities.TypeMetadata;
import com.zenbebex.dsi.exceptions.BadDefaultParamException;
import com.zenbebex.dsi.exceptions.ExecutingException;
import com.zenbebex.dsi.exceptions.OperationCanceledException;
import com.zenbebex.dsi.exceptions.ParsingException;
import com.zenbebex.zenbebex.core.BQConnection;
import com.zenbebex.zenbebex.utils.BQCoreUtils;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.IWarningListener;
import com.zenbebex.support.LogUtilities;
import com.zenbebex.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents the executor for SQL queries. The executor is closely connected to the connection.
 */
public class BQSQLExecutor extends BQAbstractExecutor {
    /**
     * Matches INSERT, UPDATE or DELETE case-insensitively at the start of the text or of any line.
     * Leading whitespace and block comments may come before the keyword. The keyword must end
     * there, so a line starting with a name such as "UPDATED" does not count as DML.
     */
    private static final String REGEX_DML_PATTERN = "(^|\\n)\\s*(?:\\/\\*(?s).*?\\*\\/)*\\s*(?i)(INSERT|UPDATE|DELETE)\\b";
    private static Pattern m_dmlPattern = Pattern.compile(REGEX_DML_PATTERN);


    public BQSQLExecutor(final ILogger logger, BQConnection connection, String sqlQuery, boolean shouldNotPrepare, boolean needParamMetadataOnly) throws ErrorException {
        super(logger, connection, sqlQuery);
        LogUtilities.logFunctionEntrance(logger, connection, sqlQuery, shouldNotPrepare, needParamMetadataOnly);
        // Check if the sql is DML
        Matcher matcher = m_dmlPattern.matcher(sqlQuery);
        // DML statements report a row count rather than rows. The placeholder count of -1 stands
        // until execute replaces it with the real affected-row count.
        if (matcher.find()) {
            m_isRowCount = true;
            // Only prepare the query if preparing is not skipped.
            if (!shouldNotPrepare) {
                internalPrepare();
            }
            // Result always needed to populated with a row-count result.
            m_results.addRowCountResult(new DSISimpleRowCountResult(-1));
        }
        else {
            // The statement is not a DML query
            // Without preparing, only an empty result set is available.
            if (shouldNotPrepare) {
                m_results.addResultSet(new DSIEmptyResultSet());
            }
            else {
                Job preparedJobResult = internalPrepare();
                // Preparing a non-DML statement already builds a result set from the prepared job.
                // For a dry-run job without a job id, this fills only the columns.
                BQResultSet resultSet = new BQResultSet(m_logger ,m_connection, preparedJobResult);
                m_results.addResultSet(resultSet);
            }
        }
    }

    @Override
    public void execute(ExecutionContexts inputParams, IWarningListener warningListener)
            throws BadDefaultParamException, ParsingException, ExecutingException, OperationCanceledException,
                    ErrorException {
        LogUtilities.logFunctionEntrance(m_logger, inputParams, warningListener);
        Iterator<ExecutionContext> executionContextIterator = inputParams.contextIterator();

        //Clear the earlier results, if any.
        m_results.getResults().clear();

        while (executionContextIterator.hasNext()) {
            ExecutionContext executionContext = executionContextIterator.next();
            java.util.Collection<ParameterInputValue> parameterInputValues = executionContext.getInputs();
            // Each parameter is sent as its BigQuery type name plus a text value. Each context
            // sends only its own parameters.
            m_bqParameters.clear();
            if (null != parameterInputValues && !parameterInputValues.isEmpty()) {
                for (ParameterInputValue param : parameterInputValues) {
                    QueryParameter bqParam = new QueryParameter();
                    QueryParameterType bqParamType = new QueryParameterType();
                    QueryParameterValue bqParamVal = new QueryParameterValue();

                    //Set data type
                    TypeMetadata typeMetadata=param.getMetadata().getTypeMetadata();
                    short dsiType=typeMetadata.getType();
                    String type= BQCoreUtils.convertSqlTypeToBigQueryType(dsiType);
                    bqParamType.setType(type);
                    bqParam.setParameterType(bqParamType);


                    //set data value
                    String valueText= BQCoreUtils.getParamValueAsText(param);
                    bqParamVal.setValue(valueText);
                    bqParam.setParameterValue(bqParamVal);

                    m_bqParameters.add(bqParam);
                }
            }
            // Runs the query with this context's parameters.
            super.execute();
            DSISimpleRowCountResult resultSet;
            if (m_isRowCount) {
                // BigQuery reports the affected row count of a DML job in the query statistics.
                Long rowsAffected=m_executedJob.getStatistics().getQuery().getNumDmlAffectedRows();
                resultSet = new DSISimpleRowCountResult(rowsAffected);
                m_results.addRowCountResult(resultSet);
            }
            else {
                //Get first page result
                BQResultSet bqResultSet = new BQResultSet(m_logger, m_connection, m_executedJob);
                m_results.addResultSet(bqResultSet);

            }
        }
    }

    @Override
    public ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException {
        LogUtilities.logFunctionEntrance( m_logger);
        return m_parameters;
    }

    @Override
    public Job internalPrepare() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // The prepared job's statistics list the parameters BigQuery inferred for the query. These
        // define the parameter metadata exposed to callers.
        Job prepedJob = m_client.prepare(m_query, m_connectionOptions.m_projectId);
        JobStatistics jStats = prepedJob.getStatistics();
        JobStatistics2 jStats2 = jStats.getQuery();
        // get the parameters from bq & push it to DSI
        List<QueryParameter> bqParamList;
        bqParamList = jStats2.getUndeclaredQueryParameters();

        QueryParameter bqParam;
        QueryParameterType bqParamType;
        String bqType;
        if (null != bqParamList) {

            int numParams = bqParamList.size();

            // Parameter sequence numbers are 1-based, while list positions are 0-based.
            int paramSeq = 1;
            for (int paramIndex = 0; paramIndex < numParams; paramIndex++) {
                bqParam = bqParamList.get(paramIndex);

                bqParamType = bqParam.getParameterType();

                bqType = bqParamType.getType();
                short sqlType = BQCoreUtils.bigqueryToSqlTypeConverter(bqType);
                final ParameterMetadata paramMetadata = new ParameterMetadata(paramSeq++,
                        ParameterType.INPUT, sqlType);
                m_parameters.add(paramMetadata);

            }
        }
        return prepedJob;
    }

    @Override
    public void pushMappedParamTypes(Map<Integer, TypeMetadata> mappedParamTypes) throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger, mappedParamTypes);
        ParameterMetadata param = null;
        Set<Map.Entry<Integer, TypeMetadata>> mappedParamEntrySet = mappedParamTypes.entrySet();
        Integer paramIndex = null;
        for (Map.Entry<Integer, TypeMetadata> entry : mappedParamEntrySet) {
            paramIndex = entry.getKey();
            // Map keys are 0-based positions in m_parameters, and ParameterMetadata takes a
            // 1-based sequence, so key 0 becomes parameter 1. A key outside the prepared list
            // makes set throw.
            param = new ParameterMetadata(paramIndex + 1, ParameterType.INPUT, entry.getValue().getType());
            m_parameters.set(paramIndex, param);
        }

    }
}
