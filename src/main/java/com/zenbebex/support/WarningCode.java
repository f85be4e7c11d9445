package com.zenbebex.support;

/**
 * The kinds of warning, each with the SQLSTATE it stands for.
 */
public enum WarningCode
{
    GENERAL_WARNING("01000"),
    FRACTIONAL_TRUNCATION("01S07");

    /**
     * A five-character SQLSTATE, where class 01 marks a warning.
     */
    private final String m_sqlState;

    WarningCode(String in_sqlState)
    {
        m_sqlState = in_sqlState;
    }

    /**
     * @return The SQLSTATE of this warning.
     */
    public String getSqlState()
    {
        return m_sqlState;
    }
}
