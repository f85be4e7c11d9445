package com.zenbebex.support.exceptions;

/**
 * An error raised by the driver: the component whose messages hold its text, the message key and
 * the parameters that fill the text in, and an optional cause.
 */
public class ErrorException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final int m_componentId;
    private final String m_messageKey;
    private final String[] m_parameters;

    /**
     * @param in_componentId The component whose messages hold the text.
     * @param in_messageKey  The key of the text.
     */
    public ErrorException(int in_componentId, String in_messageKey)
    {
        this(in_componentId, in_messageKey, new String[0], null);
    }

    /**
     * @param in_componentId The component whose messages hold the text.
     * @param in_messageKey  The key of the text.
     * @param in_parameters  The parameters of the text.
     */
    public ErrorException(int in_componentId, String in_messageKey, String[] in_parameters)
    {
        this(in_componentId, in_messageKey, in_parameters, null);
    }

    /**
     * @param in_componentId The component whose messages hold the text.
     * @param in_messageKey  The key of the text.
     * @param in_parameters  The parameters of the text.
     * @param in_cause       The cause, may be null.
     */
    public ErrorException(int in_componentId, String in_messageKey, String[] in_parameters, Throwable in_cause)
    {
        // The superclass message is the key alone, and getMessage is overridden to add the
        // parameters.
        super(in_messageKey, in_cause);
        m_componentId = in_componentId;
        m_messageKey = in_messageKey;
        // Null parameters become an empty array. The array is cloned, so later changes by the
        // caller do not reach the exception.
        m_parameters = (null == in_parameters) ? new String[0] : in_parameters.clone();
    }

    /**
     * @return The component whose messages hold the text.
     */
    public int getComponentId()
    {
        return m_componentId;
    }

    /**
     * @return The key of the text.
     */
    public String getMessageKey()
    {
        return m_messageKey;
    }

    /**
     * @return The parameters of the text.
     */
    public String[] getParameters()
    {
        // A copy is returned, and changing it does not alter the exception.
        return m_parameters.clone();
    }

    /**
     * @return The message key followed by the parameters, when there are any.
     */
    @Override
    public String getMessage()
    {
        // Key "K" with parameters "a" and "b" gives "K: a, b", and no parameters gives "K". A null
        // parameter prints as "null".
        return (0 == m_parameters.length) ? m_messageKey : m_messageKey + ": " + String.join(", ", m_parameters);
    }
}
