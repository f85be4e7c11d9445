package com.zenbebex.zenbebex.client;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.bigquery.Bigquery;
import com.google.api.services.bigquery.BigqueryScopes;
import com.google.api.services.bigquery.model.DatasetList;
import com.google.api.services.bigquery.model.ErrorProto;
import com.google.api.services.bigquery.model.GetQueryResultsResponse;
import com.google.api.services.bigquery.model.Job;
import com.google.api.services.bigquery.model.JobConfiguration;
import com.google.api.services.bigquery.model.JobConfigurationQuery;
import com.google.api.services.bigquery.model.JobReference;
import com.google.api.services.bigquery.model.ProjectList;
import com.google.api.services.bigquery.model.QueryParameter;
import com.google.api.services.bigquery.model.Table;
import com.google.api.services.bigquery.model.TableFieldSchema;
import com.google.api.services.bigquery.model.TableList;
import com.google.api.services.bigquery.model.TableReference;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.auth.oauth2.UserCredentials;
import com.zenbebex.dsi.core.impl.DSIMessageSource;
import com.zenbebex.dsi.exceptions.OperationCanceledException;
import com.zenbebex.dsi.utilities.DSIMessageKey;
import com.zenbebex.zenbebex.core.BQConnectionOptions;
import com.zenbebex.zenbebex.core.BQDriver;
import com.zenbebex.zenbebex.exceptions.BQMessageKey;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.LogUtilities;
import com.zenbebex.support.exceptions.ErrorException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

/**
 * Talks to the BigQuery REST API v2 for one connection. The service address is read from the
 * connection options when authorising, not in the constructor, because the connection fills the
 * options after it has made the client.
 */
public class BQClient
{
    /**
     * The first pause between two polls of a running job; it doubles up to MAX_POLL_MILLIS.
     */
    private static final long FIRST_POLL_MILLIS = 50;
    /**
     * Caps the doubling pause: 50, 100, 200, 400, 800, then 1000 ms for every later poll.
     */
    private static final long MAX_POLL_MILLIS = 1000;

    /**
     * The state waitUntilDone stops on. A job in this state may still carry an error result, which
     * executeQuery checks afterwards.
     */
    private static final String JOB_DONE = "DONE";

    private final ILogger m_logger;
    private final BQConnectionOptions m_options;

    /**
     * Null until serviceAccountOAuth or userAccountOAuth has run.
     */
    private Bigquery m_bigquery;

    /**
     * One call to the service, run by call(), which turns its failure into a driver error.
     */
    private interface Call<T>
    {
        T run() throws IOException;
    }

    /**
     * One call for a page of a list, given the page token (null for the first page).
     */
    private interface PageCall<T>
    {
        /**
         * A page whose next token is null ends the listing in allPages.
         */
        T run(String in_pageToken) throws IOException;
    }

    /**
     * @param in_logger  The connection's logger.
     * @param in_options The connection's options, read when authorising and calling.
     */
    public BQClient(ILogger in_logger, BQConnectionOptions in_options)
    {
        LogUtilities.logFunctionEntrance(in_logger, in_options);
        m_logger = in_logger;
        m_options = in_options;
    }

    /**
     * Authorises as a service account with the JSON key file at the given path; tokens come from
     * the file's token_uri. One token is fetched now, so a refused sign-in fails the connect.
     *
     * @param in_email   The service account's e-mail; the key file's when null or empty.
     * @param in_keyPath The path of the JSON key file.
     * @throws ErrorException CONN_INVALID_PVT_KEY_FILE when the file is absent or unreadable,
     *                        CONN_GOOGLE_AUTH_ERR when the token request is refused.
     */
    public void serviceAccountOAuth(String in_email, String in_keyPath) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, in_email, in_keyPath);

        GoogleCredentials credentials;
        // The key file is closed whether reading it succeeds or fails.
        try (InputStream in = new FileInputStream(in_keyPath))
        {
            // The key file's e-mail is replaced only when a non-empty one is given.
            ServiceAccountCredentials.Builder builder = ServiceAccountCredentials.fromStream(in).toBuilder()
                .setScopes(Collections.singletonList(BigqueryScopes.BIGQUERY));
            if (null != in_email && !in_email.isEmpty())
            {
                builder.setClientEmail(in_email);
            }
            credentials = builder.build();
        }
        catch (IOException | RuntimeException e)
        {
            // Checked and unchecked failures while reading or building the credentials both become
            // CONN_INVALID_PVT_KEY_FILE, naming the path.
            throw BQDriver.s_BQMessages.createGeneralException(
                BQMessageKey.CONN_INVALID_PVT_KEY_FILE, new String[] { String.valueOf(in_keyPath), e.getMessage() });
        }
        // The client is only built once credentials exist; authorize also fetches the first token.
        authorize(credentials);
    }

    /**
     * Authorises as the signed-in user: the authorized_user file named by the environment variable
     * GOOGLE_APPLICATION_CREDENTIALS, else the gcloud tool's application_default_credentials.json
     * in the user's configuration folder. No metadata server is asked.
     *
     * @throws ErrorException CONN_INVALID_PVT_KEY_FILE when the file is absent or unreadable,
     *                        CONN_GOOGLE_AUTH_ERR when the token request is refused.
     */
    public void userAccountOAuth() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        // The environment variable wins over the default location; an empty value counts as unset.
        String path = System.getenv("GOOGLE_APPLICATION_CREDENTIALS");
        if (null == path || path.isEmpty())
        {
            // A missing os.name reads as "", so the non-Windows folder is used.
            boolean isWindows = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
            // On Windows this gives %APPDATA%\gcloud, elsewhere ~/.config/gcloud. String.valueOf
            // turns an unset APPDATA into the text "null", so the open below fails and reports
            // that path instead of Paths.get throwing here.
            String configDir = isWindows
                ? Paths.get(String.valueOf(System.getenv("APPDATA")), "gcloud").toString()
                : Paths.get(System.getProperty("user.home"), ".config", "gcloud").toString();
            path = Paths.get(configDir, "application_default_credentials.json").toString();
        }

        GoogleCredentials credentials;
        try (InputStream in = new FileInputStream(path))
        {
            credentials = UserCredentials.fromStream(in);
        }
        catch (IOException | RuntimeException e)
        {
            throw BQDriver.s_BQMessages.createGeneralException(
                BQMessageKey.CONN_INVALID_PVT_KEY_FILE, new String[] { path, e.getMessage() });
        }
        authorize(credentials);
    }

    /**
     * Runs a query job and waits until it is done, at most the connection's timeout.
     *
     * @param in_query       The query text.
     * @param in_parameters  The positional parameters, may be empty.
     * @param in_projectId   The project that runs the job.
     * @param in_dryRun      True to only validate the query; the job is returned as the server gives it.
     * @param in_dialect     BIG_QUERY for legacy SQL, SQL for standard SQL.
     * @param in_cancelLock  The lock guarding the caller's cancel flag.
     * @param in_isCancelled Reads the caller's cancel flag; when set no job is started, and a job
     *                       still running is cancelled on the server.
     * @return The finished job.
     * @throws ErrorException OperationCanceledException when cancelled, EXEC_JOB_TIMEOUT_ERR when
     *                        the job is not done in time, EXEC_JOB_EXECUTION_ERR when it fails.
     */
    public Job executeQuery(
        String in_query,
        List<QueryParameter> in_parameters,
        String in_projectId,
        boolean in_dryRun,
        BQConnectionOptions.QueryDialect in_dialect,
        Object in_cancelLock,
        BooleanSupplier in_isCancelled)
    throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, in_query, in_parameters, in_projectId, in_dryRun, in_dialect, in_cancelLock, in_isCancelled);

        // Checked before anything is sent, so a statement that is already cancelled never creates
        // a job.
        if (isCancelled(in_cancelLock, in_isCancelled))
        {
            throw new OperationCanceledException(
                DSIMessageSource.DSI_COMPONENT_ID, DSIMessageKey.OPERATION_CANCELED.name());
        }

        // Any dialect other than BIG_QUERY, null included, runs as standard SQL.
        boolean isLegacy = BQConnectionOptions.QueryDialect.BIG_QUERY == in_dialect;
        boolean hasParameters = null != in_parameters && !in_parameters.isEmpty();
        JobConfigurationQuery queryConfig = new JobConfigurationQuery()
            .setQuery(in_query)
            .setUseLegacySql(isLegacy);
        // A standard SQL dry run is positional too, so the server reports the ?s it finds.
        if (hasParameters || (in_dryRun && !isLegacy))
        {
            queryConfig.setParameterMode("POSITIONAL");
        }
        if (hasParameters)
        {
            // The parameters go into a new list, so the request does not hold the caller's list.
            queryConfig.setQueryParameters(new ArrayList<QueryParameter>(in_parameters));
        }
        if (m_options.m_allowLargeResults)
        {
            // Every such query writes the same destination table in the job's project, and
            // WRITE_TRUNCATE replaces its rows each time.
            queryConfig.setAllowLargeResults(true)
                .setDestinationTable(new TableReference()
                    .setProjectId(in_projectId)
                    .setDatasetId(m_options.m_largeResultDataset)
                    .setTableId(m_options.m_largeResultTable))
                .setWriteDisposition("WRITE_TRUNCATE");
        }
        final Job request = new Job().setConfiguration(
            new JobConfiguration().setQuery(queryConfig).setDryRun(in_dryRun));

        // The insert answers with the job as it stands then, which may still be running.
        Job job = call(BQMessageKey.EXEC_JOB_EXECUTION_ERR,
            () -> m_bigquery.jobs().insert(in_projectId, request).execute());
        // A dry run is not polled. Its answer is already final, and it has no job id for
        // waitUntilDone to poll.
        if (!in_dryRun)
        {
            job = waitUntilDone(job, in_projectId, in_cancelLock, in_isCancelled);
        }

        // A job that finished with an error still comes back DONE, so the error result is checked
        // after waiting. A job with no status passes here.
        ErrorProto error = (null == job.getStatus()) ? null : job.getStatus().getErrorResult();
        if (null != error)
        {
            throw BQDriver.s_BQMessages.createGeneralException(BQMessageKey.EXEC_JOB_EXECUTION_ERR, error.getMessage());
        }
        return job;
    }

    /**
     * Dry-runs a standard SQL query with positional parameters; the job carries the result schema
     * and the parameters the server found in its statistics, and has no job id.
     *
     * @param in_query     The query text.
     * @param in_projectId The project that validates the query.
     * @return The job as the server answers it.
     * @throws ErrorException EXEC_JOB_EXECUTION_ERR when the query is refused.
     */
    public Job prepare(String in_query, String in_projectId) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, in_query, in_projectId);

        // A fresh lock and a flag that is never set, so a prepare cannot be cancelled.
        return executeQuery(in_query, Collections.<QueryParameter>emptyList(), in_projectId, true,
            BQConnectionOptions.QueryDialect.SQL, new Object(), () -> false);
    }

    /**
     * Fetches one page of a finished job's rows.
     *
     * @param in_jobId          The job.
     * @param in_projectId      The job's project.
     * @param in_pageToken      The page to fetch, null for the first.
     * @param in_timeoutSeconds How long the server may wait for the job, 0 for its default.
     * @param in_maxResults     The most rows on the page, 0 for the server's page size.
     * @return The page.
     * @throws ErrorException EXEC_GET_RESPONSE_ERR when the call fails.
     */
    public GetQueryResultsResponse getQueryResults(
        String in_jobId,
        String in_projectId,
        String in_pageToken,
        long in_timeoutSeconds,
        long in_maxResults)
    throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, in_jobId, in_projectId, in_pageToken, in_timeoutSeconds, in_maxResults);

        return call(BQMessageKey.EXEC_GET_RESPONSE_ERR, () ->
        {
            Bigquery.Jobs.GetQueryResults request =
                m_bigquery.jobs().getQueryResults(in_projectId, in_jobId).setPageToken(in_pageToken);
            // Zero or negative leaves the server's default wait. For example, 30 s is sent as
            // timeoutMs 30000.
            if (in_timeoutSeconds > 0)
            {
                request.setTimeoutMs(TimeUnit.SECONDS.toMillis(in_timeoutSeconds));
            }
            // Zero or negative leaves the page size to the server.
            if (in_maxResults > 0)
            {
                request.setMaxResults(in_maxResults);
            }
            return request.execute();
        });
    }

    /**
     * Asks the server to cancel a job.
     *
     * @param in_projectId The job's project.
     * @param in_jobId     The job.
     * @throws ErrorException EXEC_CANCEL_FAIL_ERR when the call fails.
     */
    public void cancelQuery(String in_projectId, String in_jobId) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, in_projectId, in_jobId);

        // The cancel response is discarded; only a failure of the call is reported.
        call(BQMessageKey.EXEC_CANCEL_FAIL_ERR, () -> m_bigquery.jobs().cancel(in_projectId, in_jobId).execute());
    }

    /**
     * @return The ids of the projects the credentials can see, over every page.
     * @throws ErrorException BIGQUERY_PROJECTLIST_OBJ_ERR when the call fails.
     */
    public List<String> getProjects() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        List<String> projectIds = new ArrayList<String>();
        for (ProjectList page : allPages(BQMessageKey.BIGQUERY_PROJECTLIST_OBJ_ERR,
            token -> m_bigquery.projects().list().setPageToken(token).execute(), ProjectList::getNextPageToken))
        {
            // A page without projects adds nothing.
            if (null != page.getProjects())
            {
                for (ProjectList.Projects project : page.getProjects())
                {
                    // The project reference's id is preferred; the plain id is used only when
                    // there is no reference.
                    projectIds.add((null != project.getProjectReference())
                        ? project.getProjectReference().getProjectId()
                        : project.getId());
                }
            }
        }
        return projectIds;
    }

    /**
     * @param in_projectId The project.
     * @return Every page of the project's dataset list.
     * @throws ErrorException BIGQUERY_DATASET_ERR when the call fails.
     */
    public List<DatasetList> getDatasetLists(String in_projectId) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, in_projectId);

        return allPages(BQMessageKey.BIGQUERY_DATASET_ERR,
            token -> m_bigquery.datasets().list(in_projectId).setPageToken(token).execute(),
            DatasetList::getNextPageToken);
    }

    /**
     * @param in_projectId The project.
     * @param in_datasetId The dataset.
     * @return Every page of the dataset's table list.
     * @throws ErrorException BIGQUERY_TABLE_ERR when the call fails.
     */
    public List<TableList> getTableList(String in_projectId, String in_datasetId) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, in_projectId, in_datasetId);

        return allPages(BQMessageKey.BIGQUERY_TABLE_ERR,
            token -> m_bigquery.tables().list(in_projectId, in_datasetId).setPageToken(token).execute(),
            TableList::getNextPageToken);
    }

    /**
     * @param in_projectId The project.
     * @param in_datasetId The dataset.
     * @param in_tableId   The table.
     * @return The table, with its schema.
     * @throws ErrorException BIGQUERY_TABLE_ERR when the call fails, e.g. for a missing table.
     */
    public Table getTable(String in_projectId, String in_datasetId, String in_tableId) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, in_projectId, in_datasetId, in_tableId);

        return call(BQMessageKey.BIGQUERY_TABLE_ERR,
            () -> m_bigquery.tables().get(in_projectId, in_datasetId, in_tableId).execute());
    }

    /**
     * @param in_projectId The project.
     * @param in_datasetId The dataset.
     * @param in_tableId   The table.
     * @return The table's schema fields, null when it has no schema.
     * @throws ErrorException BIGQUERY_TABLE_ERR when the call fails.
     */
    public List<TableFieldSchema> getColumns(String in_projectId, String in_datasetId, String in_tableId) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, in_projectId, in_datasetId, in_tableId);

        Table table = getTable(in_projectId, in_datasetId, in_tableId);
        // A table without a schema gives null, not an empty list.
        return (null == table.getSchema()) ? null : table.getSchema().getFields();
    }

    /**
     * Fetches every page of a list, starting with no page token and following each page's next
     * token; a failure becomes the given key with the server's words.
     */
    private <T> List<T> allPages(BQMessageKey in_key, PageCall<T> in_call, Function<T, String> in_nextToken)
        throws ErrorException
    {
        List<T> pages = new ArrayList<T>();
        String token = null;
        // The loop always makes at least one call, so an empty listing still returns one page.
        do
        {
            // The lambda needs an effectively final copy, because token changes on each pass.
            final String currentToken = token;
            T page = call(in_key, () -> in_call.run(currentToken));
            pages.add(page);
            token = in_nextToken.apply(page);
        }
        while (null != token);
        return pages;
    }

    /**
     * Builds the client for the options' Host and Port, then fetches one token.
     */
    private void authorize(GoogleCredentials in_credentials) throws ErrorException
    {
        try
        {
            // Host is e.g. https://www.googleapis.com/bigquery/v2: its scheme and host name with
            // Port make the root URL, its path the service path.
            URI host = new URI(m_options.m_host);
            if (null == host.getScheme() || null == host.getHost())
            {
                throw new URISyntaxException(m_options.m_host, "A scheme and a host name are required");
            }
            // Trailing slashes are stripped before one is appended, so ".../v2" and ".../v2//"
            // give the same service path "/bigquery/v2/". A Host with no path gives "/".
            String path = (null == host.getRawPath()) ? "" : host.getRawPath().replaceAll("/+$", "");
            m_bigquery = new Bigquery.Builder(
                    new NetHttpTransport(),
                    GsonFactory.getDefaultInstance(),
                    new HttpCredentialsAdapter(in_credentials))
                .setRootUrl(host.getScheme() + "://" + host.getHost() + ":" + m_options.m_port + "/")
                .setServicePath(path + "/")
                .setApplicationName(BQDriver.DRIVER_NAME)
                .build();
        }
        catch (URISyntaxException | RuntimeException e)
        {
            // Unchecked failures while building the client also become CONN_BIGQUERY_OBJ_ERR.
            throw BQDriver.s_BQMessages.createGeneralException(BQMessageKey.CONN_BIGQUERY_OBJ_ERR, e.getMessage());
        }

        // Fetching a token now makes a refused sign-in fail the connect rather than the first
        // query. m_bigquery is already set even when this fails.
        call(BQMessageKey.CONN_GOOGLE_AUTH_ERR, () ->
        {
            in_credentials.refresh();
            return null;
        });
    }

    /**
     * @return The caller's cancel flag, read under its lock.
     */
    private static boolean isCancelled(Object in_cancelLock, BooleanSupplier in_isCancelled)
    {
        // The flag is read while holding the caller's lock.
        synchronized (in_cancelLock)
        {
            return in_isCancelled.getAsBoolean();
        }
    }

    /**
     * Polls the job until the server reports it DONE, for at most the connection's timeout; a
     * cancel meanwhile cancels the job on the server.
     */
    private Job waitUntilDone(Job in_job, String in_projectId, Object in_cancelLock, BooleanSupplier in_isCancelled)
        throws ErrorException
    {
        // nanoTime is not moved by wall-clock changes. With a timeout of 0 the deadline is now, so
        // only a job already DONE at insert succeeds; any other job times out on the first pass.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(m_options.m_timeout);
        long pause = FIRST_POLL_MILLIS;
        Job job = in_job;
        while (true)
        {
            final JobReference ref = job.getJobReference();
            // A status is needed before the DONE test can be made.
            if (null == job.getStatus())
            {
                throw BQDriver.s_BQMessages.createGeneralException(BQMessageKey.EXEC_JOB_GET_STATUS_ERR,
                    (null == ref) ? null : ref.getJobId());
            }
            if (JOB_DONE.equals(job.getStatus().getState()))
            {
                return job;
            }
            // The job id is needed to cancel and to poll. It is only checked after the DONE test,
            // so a finished job without an id is still returned.
            if (null == ref || null == ref.getJobId())
            {
                throw BQDriver.s_BQMessages.createGeneralException(BQMessageKey.EXEC_JOB_GET_ERR,
                    "The server gave no job id");
            }
            // The server is asked to cancel before the exception is thrown. If that call fails,
            // EXEC_CANCEL_FAIL_ERR is thrown instead.
            if (isCancelled(in_cancelLock, in_isCancelled))
            {
                cancelQuery(in_projectId, ref.getJobId());
                throw new OperationCanceledException(
                    DSIMessageSource.DSI_COMPONENT_ID, DSIMessageKey.OPERATION_CANCELED.name());
            }
            // Checked after the cancel test, so a cancel at the deadline is reported as a cancel,
            // not as a timeout.
            long left = deadline - System.nanoTime();
            if (left <= 0)
            {
                throw BQDriver.s_BQMessages.createGeneralException(BQMessageKey.EXEC_JOB_TIMEOUT_ERR,
                    new String[] { String.valueOf(m_options.m_timeout), ref.getJobId() });
            }
            try
            {
                // toMillis truncates, so +1 keeps the last sleep from being 0. For example, with
                // 300 µs left it sleeps 1 ms, and the next pass sees the deadline passed instead
                // of polling again.
                Thread.sleep(Math.min(pause, TimeUnit.NANOSECONDS.toMillis(left) + 1));
            }
            catch (InterruptedException e)
            {
                // The interrupt flag is restored for the caller. The interrupt is reported as a
                // cancel, but the job is not cancelled on the server.
                Thread.currentThread().interrupt();
                throw new OperationCanceledException(
                    DSIMessageSource.DSI_COMPONENT_ID, DSIMessageKey.OPERATION_CANCELED.name());
            }
            pause = Math.min(2 * pause, MAX_POLL_MILLIS);
            // The get carries the job's location from its reference along with its id.
            job = call(BQMessageKey.EXEC_JOB_GET_ERR,
                () -> m_bigquery.jobs().get(in_projectId, ref.getJobId()).setLocation(ref.getLocation()).execute());
        }
    }

    /**
     * Runs one call; a failure becomes the given key with the server's words, or
     * CONN_HTTP_SECURITY_ERR when the secure connection failed.
     */
    private <T> T call(BQMessageKey in_key, Call<T> in_call) throws ErrorException
    {
        try
        {
            return in_call.run();
        }
        catch (IOException | RuntimeException e)
        {
            // The whole cause chain is searched, so an SSL failure wrapped in another exception
            // still maps to CONN_HTTP_SECURITY_ERR.
            for (Throwable cause = e; null != cause; cause = cause.getCause())
            {
                if (cause instanceof SSLException)
                {
                    throw BQDriver.s_BQMessages.createGeneralException(
                        BQMessageKey.CONN_HTTP_SECURITY_ERR, cause.getMessage());
                }
            }
            // The server's own error message from the JSON details is preferred over the
            // exception's message when it is present.
            String words = e.getMessage();
            if (e instanceof GoogleJsonResponseException
                && null != ((GoogleJsonResponseException) e).getDetails()
                && null != ((GoogleJsonResponseException) e).getDetails().getMessage())
            {
                words = ((GoogleJsonResponseException) e).getDetails().getMessage();
            }
            throw BQDriver.s_BQMessages.createGeneralException(in_key, words);
        }
    }
}
