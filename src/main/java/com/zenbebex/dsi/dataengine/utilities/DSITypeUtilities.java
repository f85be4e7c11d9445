package com.zenbebex.dsi.dataengine.utilities;

import java.sql.Types;
import java.util.Arrays;

/**
 * Puts character and binary values into a DataWrapper part by part.
 */
public final class DSITypeUtilities
{
    private DSITypeUtilities()
    {
    }

    /**
     * Puts the characters of a value from an offset, at most a length, into the wrapper.
     *
     * @param in_value     The value; null puts NULL.
     * @param out_data     Receives the characters as VARCHAR.
     * @param in_offset    The first character to put.
     * @param in_maxLength The most characters to put.
     * @return True when characters remain past those put.
     */
    public static boolean outputVarCharStringData(String in_value, DataWrapper out_data, long in_offset,
        long in_maxLength)
    {
        if (null == in_value)
        {
            out_data.setNull(Types.VARCHAR);
            // NULL is typed VARCHAR and never reports remaining characters.
            return false;
        }
        int[] range = range(in_value.length(), in_offset, in_maxLength);
        out_data.setVarChar(in_value.substring(range[0], range[1]));
        return range[1] < in_value.length();
    }

    /**
     * Puts the bytes of a value from an offset, at most a length, into the wrapper.
     *
     * @param in_value     The value; null puts NULL.
     * @param out_data     Receives the bytes as VARBINARY.
     * @param in_offset    The first byte to put.
     * @param in_maxLength The most bytes to put.
     * @return True when bytes remain past those put.
     */
    public static boolean outputVarBinary(byte[] in_value, DataWrapper out_data, long in_offset, long in_maxLength)
    {
        if (null == in_value)
        {
            out_data.setNull(Types.VARBINARY);
            return false;
        }
        int[] range = range(in_value.length, in_offset, in_maxLength);
        out_data.setVarBinary(Arrays.copyOfRange(in_value, range[0], range[1]));
        return range[1] < in_value.length;
    }

    private static int[] range(int in_length, long in_offset, long in_maxLength)
    {
        // Offset clamped to 0..length: for length 5, offset 7 gives start 5 and an empty part.
        int start = (int) Math.max(0, Math.min(in_length, in_offset));
        // Takes the characters left or maxLength, whichever is fewer, never below zero: length 10,
        // offset 3, max 4 gives 3 to 7, and 7 < 10 reports more remaining. Both values are at most
        // the length, so the int casts do not overflow.
        int end = (int) (start + Math.max(0, Math.min(in_length - start, in_maxLength)));
        return new int[] { start, end };
    }
}
