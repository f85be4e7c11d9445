package com.zenbebex.dsi.core.utilities;

import com.zenbebex.dsi.core.impl.DSIMessageSource;
import com.zenbebex.dsi.exceptions.IncorrectTypeException;
import com.zenbebex.dsi.exceptions.NumericOverflowException;
import com.zenbebex.dsi.utilities.DSIMessageKey;

/**
 * A typed value of a property or setting. The type code tells which Java class holds the value.
 */
public class Variant
{
    /** A String; null is allowed. */
    public static final int TYPE_WSTRING = 0;
    /** An unsigned 16-bit number held as a Character. */
    public static final int TYPE_UINT16 = 2;
    /** An unsigned 32-bit number held as a Long. */
    public static final int TYPE_UINT32 = 3;
    /** A signed 16-bit number held as a Short. */
    public static final int TYPE_INT16 = 5;
    /** A signed 32-bit number held as an Integer. */
    public static final int TYPE_INT32 = 6;

    /**
     * 4294967295, the largest unsigned 32-bit value. It fits a Long but not an int.
     */
    private static final long MAX_UINT32 = 0xFFFFFFFFL;

    private final int m_type;
    private final Object m_value;

    /**
     * Makes a string value.
     *
     * @param in_value The string.
     */
    public Variant(String in_value)
    {
        m_type = TYPE_WSTRING;
        m_value = in_value;
    }

    /**
     * @param in_type  The type code.
     * @param in_value The value, of the class the type code names.
     * @throws IncorrectTypeException   When the code is unknown or the value is of another class.
     * @throws NumericOverflowException When an unsigned 32-bit value is out of range.
     */
    public Variant(int in_type, Object in_value) throws IncorrectTypeException, NumericOverflowException
    {
        Class<?> expected;
        // Maps each type code to the class that must hold its value. Other codes, such as 1 or 4,
        // leave expected null and are rejected.
        switch (in_type)
        {
            case TYPE_WSTRING: expected = String.class; break;
            case TYPE_UINT16: expected = Character.class; break;
            case TYPE_UINT32: expected = Long.class; break;
            case TYPE_INT16: expected = Short.class; break;
            case TYPE_INT32: expected = Integer.class; break;
            default: expected = null;
        }
        // Only the string type accepts null. A null for a numeric type fails isInstance and
        // throws.
        boolean nullString = (TYPE_WSTRING == in_type) && (null == in_value);
        if (null == expected || (!nullString && !expected.isInstance(in_value)))
        {
            throw new IncorrectTypeException(DSIMessageSource.DSI_COMPONENT_ID, DSIMessageKey.INCORRECT_TYPE.name(),
                (null == in_value) ? "null" : in_value.getClass().getSimpleName(), String.valueOf(in_type));
        }
        // Runs after the class check, so the cast cannot fail. For example, -1L or 4294967296L is
        // rejected.
        if (TYPE_UINT32 == in_type && ((Long) in_value < 0 || (Long) in_value > MAX_UINT32))
        {
            throw new NumericOverflowException(DSIMessageSource.DSI_COMPONENT_ID, DSIMessageKey.NUMERIC_OVERFLOW.name(),
                in_value.toString(), String.valueOf(in_type));
        }
        m_type = in_type;
        m_value = in_value;
    }

    /**
     * @return The type code.
     */
    public int getType()
    {
        return m_type;
    }

    /**
     * @return The value as it is held.
     */
    public Object getObject()
    {
        return m_value;
    }

    /**
     * @return The value as text; a Character gives its number; null for a null string.
     */
    public String getString()
    {
        if (m_value instanceof Character)
        {
            // Gives the character's number, not its glyph: (char) 65 gives "65", not "A".
            return Integer.toString((Character) m_value);
        }
        return (null == m_value) ? null : m_value.toString();
    }

    /**
     * @return The value as a long; a string is parsed.
     * @throws NumberFormatException When a string is not a number.
     */
    public long getLong()
    {
        if (m_value instanceof Character)
        {
            // A char widens to a long without sign, so the result is always 0 to 65535.
            return (Character) m_value;
        }
        if (m_value instanceof Number)
        {
            return ((Number) m_value).longValue();
        }
        // Strings are trimmed first, so " 42 " gives 42. A null string becomes "null" and throws
        // NumberFormatException.
        return Long.parseLong(String.valueOf(m_value).trim());
    }

    /**
     * @return The value as an int; a string is parsed.
     * @throws NumberFormatException When a string is not a number or out of the int range.
     */
    public int getInt()
    {
        long value = getLong();
        // A TYPE_UINT32 above 2147483647, such as 3000000000, fits a long but fails here.
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE)
        {
            throw new NumberFormatException("Out of range: " + value);
        }
        return (int) value;
    }

    @Override
    public String toString()
    {
        // Returns null for a null string, not "null".
        return getString();
    }
}
