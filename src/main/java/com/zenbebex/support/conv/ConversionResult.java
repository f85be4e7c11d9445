package com.zenbebex.support.conv;

/**
 * How a conversion ended.
 */
public class ConversionResult
{
    /**
     * The ways a conversion can end.
     */
    public enum TypeConversionState
    {
        SUCCESS,
        INVALID_CHAR_VAL_FOR_CAST,
        DATETIME_OVERFLOW,
        FRAC_TRUNCATION_ROUNDED_DOWN
    }

    /**
     * A result that is never set reads as success. Each setState overwrites the earlier state
     * rather than combining with it.
     */
    private TypeConversionState m_state = TypeConversionState.SUCCESS;

    /**
     * @return How the conversion ended.
     */
    public TypeConversionState getState()
    {
        return m_state;
    }

    /**
     * @param in_state How the conversion ended.
     */
    public void setState(TypeConversionState in_state)
    {
        m_state = in_state;
    }
}
