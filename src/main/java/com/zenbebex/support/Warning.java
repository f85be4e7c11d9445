package com.zenbebex.support;

/**
 * A warning: its code and the message key of its text in a component's messages.
 */
public class Warning
{
    /**
     * All fields are final, so a warning never changes after construction.
     */
    private final WarningCode m_code;
    private final int m_componentId;
    private final String m_messageKey;

    /**
     * @param in_code        The kind of warning.
     * @param in_componentId The component whose messages hold the text.
     * @param in_messageKey  The key of the text.
     */
    public Warning(WarningCode in_code, int in_componentId, String in_messageKey)
    {
        // No argument is checked, and a null code or key is kept as given.
        m_code = in_code;
        m_componentId = in_componentId;
        m_messageKey = in_messageKey;
    }

    /**
     * @return The kind of warning.
     */
    public WarningCode getWarningCode()
    {
        return m_code;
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
}
