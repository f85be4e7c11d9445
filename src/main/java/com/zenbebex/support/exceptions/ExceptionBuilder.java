package com.zenbebex.support.exceptions;

/**
 * Builds the exceptions of one component.
 */
public class ExceptionBuilder
{
    /**
     * Every exception built here carries this component id.
     */
    private final int m_componentId;

    /**
     * @param in_componentId The component whose messages hold the texts.
     */
    public ExceptionBuilder(int in_componentId)
    {
        m_componentId = in_componentId;
    }

    /**
     * @return The component whose messages hold the texts.
     */
    public int getComponentId()
    {
        return m_componentId;
    }

    /**
     * @param in_key The message key.
     * @return The exception to throw.
     */
    public ErrorException createGeneralException(String in_key)
    {
        return new ErrorException(m_componentId, in_key);
    }

    /**
     * @param in_key   The message key.
     * @param in_param The one parameter of the text.
     * @return The exception to throw.
     */
    public ErrorException createGeneralException(String in_key, String in_param)
    {
        // A null parameter stays a one-element array holding null.
        return new ErrorException(m_componentId, in_key, new String[] { in_param });
    }

    /**
     * @param in_key    The message key.
     * @param in_params The parameters of the text.
     * @return The exception to throw.
     */
    public ErrorException createGeneralException(String in_key, String[] in_params)
    {
        return new ErrorException(m_componentId, in_key, in_params);
    }

    /**
     * @param in_key   The message key.
     * @param in_cause The cause; its message is the one parameter of the text.
     * @return The exception to throw.
     */
    public ErrorException createGeneralException(String in_key, Throwable in_cause)
    {
        // A null cause still gives one null parameter, not none. A cause whose message is null
        // gives the text "null".
        String param = (null == in_cause) ? null : String.valueOf(in_cause.getMessage());
        // The cause is also kept as the exception's cause.
        return new ErrorException(m_componentId, in_key, new String[] { param }, in_cause);
    }

    /**
     * @param in_key   The message key as an enum constant.
     * @param in_param The one parameter of the text.
     * @return The exception to throw.
     */
    public ErrorException createGeneralException(Enum<?> in_key, String in_param)
    {
        // The constant's name is the key, so renaming a constant changes the text looked up.
        return createGeneralException(in_key.name(), in_param);
    }

    /**
     * @param in_key    The message key as an enum constant.
     * @param in_params The parameters of the text.
     * @return The exception to throw.
     */
    public ErrorException createGeneralException(Enum<?> in_key, String[] in_params)
    {
        return createGeneralException(in_key.name(), in_params);
    }
}
