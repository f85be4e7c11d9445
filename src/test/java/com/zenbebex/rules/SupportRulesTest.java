package com.zenbebex.rules;

import com.zenbebex.support.conv.CharConverter;
import com.zenbebex.support.conv.ConversionResult;
import com.zenbebex.support.conv.ConversionResult.TypeConversionState;
import org.junit.jupiter.api.Test;

import java.sql.Time;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The states of the TIME conversion BQResultSet relies on.
 */
class SupportRulesTest
{
    private static TypeConversionState convert(String in_text, Time[] out_time)
    {
        ConversionResult result = new ConversionResult();
        out_time[0] = CharConverter.toTime(in_text, result, (short) 6,
            Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        return result.getState();
    }

    @Test
    void timeConversionEndsInItsOwnState()
    {
        Time[] time = new Time[1];
        assertEquals(TypeConversionState.SUCCESS, convert("09:30:15.250", time));
        assertEquals(34215250L, time[0].getTime());
        assertEquals(TypeConversionState.FRAC_TRUNCATION_ROUNDED_DOWN, convert("23:59:59.9999999", time));
        assertEquals(86399999L, time[0].getTime());
        assertEquals(TypeConversionState.DATETIME_OVERFLOW, convert("10:61:00", time));
        assertNull(time[0]);
        assertEquals(TypeConversionState.DATETIME_OVERFLOW, convert("24:00:00", time));
        assertEquals(TypeConversionState.INVALID_CHAR_VAL_FOR_CAST, convert("noon", time));
        assertNull(time[0]);
    }
}
