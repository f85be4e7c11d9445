package com.zenbebex.zenbebex.dataengine;

import com.google.api.services.bigquery.model.GetQueryResultsResponse;
import com.google.api.services.bigquery.model.Job;
import com.zenbebex.zenbebex.client.BQClient;
import com.zenbebex.zenbebex.core.BQConnection;
import com.zenbebex.zenbebex.core.BQConnectionOptions;
import com.zenbebex.zenbebex.core.BQDriver;
import com.zenbebex.zenbebex.exceptions.BQMessageKey;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.LogUtilities;
import com.zenbebex.support.exceptions.ErrorException;

import java.util.concurrent.Semaphore;

/**
 * Implementation of producer consumer pattern to support async buffer fetching.
 */
public class BQDoubleBuffer implements Runnable
{
    /**
     * Two slots. The consumer reads m_buffer[m_waitingBufferIndex] while the producer fills
     * m_buffer[m_nextBufferIndex].
     */
    private final GetQueryResultsResponse[] m_buffer;
    private final BQClient m_client;
    private final BQConnectionOptions m_connectionOptions;

    /**
     * The exception is set if there is an error with the producer thread. The
     * exception is thrown to the consumer during the getBuffer() call.
     */
    private Exception m_exception;
    private Job m_executedJob = new Job();

    /**
     * Flag to indicate that there are more results to fetch. It is cleared when
     * the last page has been fetched or when stop() is called.
     */
    private boolean m_keepFetching = true;

    private final ILogger m_logger;

    /**
     * While the consumer gets the buffer, this field is used by the producer to
     * fill up this buffer.
     */
    private int m_nextBufferIndex = 1;

    /**
     * Sempahore to notify the producer to fetch the next buffer.
     */
    private final Semaphore m_nextBufferSem;

    private String m_nextPageToken = null;

    /**
     * While the consumer consumes this buffer (see getBuffer() call), the
     * producer fills the next buffer.
     */
    private int m_waitingBufferIndex = 0;

    /**
     * Semaphore to notify the consumer of buffer availability.
     */
    private final Semaphore m_waitingBufferSem;

    /**
     * @param in_connection Takes the API client and the settings.
     * @param in_job The returned result JobId will be used to fetch the results
     * @throws ErrorException
     */
    public BQDoubleBuffer(
            ILogger in_logger,
            BQConnection in_connection,
            Job in_job)
            throws ErrorException
    {
        LogUtilities.logFunctionEntrance(in_logger, in_connection, in_job);

        m_buffer = new GetQueryResultsResponse[2];
        // One permit at the start, because the constructor prefetches the first page, so the first
        // getBuffer() returns it without waiting. m_nextBufferSem starts at 0 so the producer does
        // not overwrite anything until that page has been handed out.
        m_waitingBufferSem = new Semaphore(1);
        m_nextBufferSem = new Semaphore(0);

        m_client = in_connection.getClient();
        m_connectionOptions = in_connection.getSettings();

        m_exception = null;
        m_executedJob = in_job;
        // The first page is fetched on the calling thread, so a failure there is thrown from the
        // constructor.
        m_logger = in_logger;

        // Prefetch the first buffer
        m_buffer[m_waitingBufferIndex] = getResultsResponse();

        // And, allocate the producer buffer
        m_buffer[m_nextBufferIndex] = new GetQueryResultsResponse();

        // No need to fire up the fetcher thread if there is nothing to fetch.
        if (null == m_nextPageToken)
        {
            // With a single page run() does no work. A second getBuffer() then waits until stop()
            // releases a permit.
            m_keepFetching = false;
        }
    }

    /**
     * Fetches the next buffer.
     */
    private GetQueryResultsResponse getResultsResponse()
    throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        // The first call has a null token and fetches the first page. The token is only replaced
        // when a new one is returned.
        GetQueryResultsResponse returnResults = m_client.getQueryResults(
            m_executedJob.getJobReference().getJobId(),
            m_connectionOptions.m_projectId,
            m_nextPageToken,
            m_connectionOptions.m_timeout,
            m_connectionOptions.m_maxResults);

        // Are there more pages to fetch?
        if (null != returnResults.getPageToken())
        {
            m_nextPageToken = returnResults.getPageToken();
        }
        else
        {
            // Stops the run() loop after the current iteration.
            m_keepFetching = false;
        }
        return returnResults;
    }

    /**
     * @return The buffer currently available to the consumer
     */
    public synchronized GetQueryResultsResponse getBuffer()
    throws ErrorException
    {
        GetQueryResultsResponse results = null;

        try
        {
            m_waitingBufferSem.acquire();

            results = m_buffer[m_waitingBufferIndex];
        }
        catch (Exception e)
        {
            throw BQDriver.s_BQMessages.createGeneralException(
                    BQMessageKey.RESULT_BUFFER_GET_ERR.name(), e);
        }
        finally
        {
            // Released even when acquire fails. Each getBuffer() lets the producer fetch exactly
            // one more page.
            m_nextBufferSem.release();
        }

        // A producer failure is reported after the wait, since a fetch that fails during it leaves
        // the slot of the page already handed out.
        if (null != m_exception)
        {
            throw BQDriver.s_BQMessages.createGeneralException(
                    BQMessageKey.RESULT_BUFFER_SET_ERR.name(), m_exception);
        }
        return results;
    }

    @Override
    public void run()
    {
        LogUtilities.logFunctionEntrance(m_logger);

        while (m_keepFetching)
        {
            try
            {
                // Waits until the consumer has taken the current page, so the slot being filled is
                // never the one handed out.
                m_nextBufferSem.acquire();
                m_buffer[m_nextBufferIndex] = getResultsResponse();
                // Swap the slots. For example, after filling slot 1 the consumer reads slot 1 and
                // the producer fills slot 0 next.
                m_waitingBufferIndex = m_nextBufferIndex;
                m_nextBufferIndex = 1 - m_nextBufferIndex;
            }
            catch (Exception e)
            {
                // The loop keeps going while m_keepFetching is set. getBuffer() rethrows the
                // stored error.
                m_exception = e;
            }
            finally
            {
                // Released on failure too, so the consumer wakes up and sees m_exception.
                m_waitingBufferSem.release();
            }
        }
    }

    /**
     * Stop the fetching.
     */
    public void stop()
    {
        LogUtilities.logFunctionEntrance(m_logger);

        m_keepFetching = false;
        // The extra permits wake a consumer blocked in getBuffer() and a producer waiting on
        // m_nextBufferSem, which then ends its loop.
        m_waitingBufferSem.release();
        m_nextBufferSem.release();
    }
}
