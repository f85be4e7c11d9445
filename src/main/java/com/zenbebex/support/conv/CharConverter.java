package com.zenbebex.support.conv;

import com.zenbebex.support.conv.ConversionResult.TypeConversionState;

import java.sql.Time;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions from character data.
 */
public final class CharConverter
{
    /**
     * Surrounding whitespace is allowed, each field may have one or two digits so "7:5:3" matches,
     * and the fraction may have any length.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("\\s*(\\d{1,2}):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d+))?\\s*");

    private CharConverter()
    {
    }

    /**
     * Converts text of the form HH:mm:ss[.f...] to a time, recording how the conversion ended:
     * more fractional digits than the precision are truncated (rounded down); an hour, minute or
     * second out of range is an overflow; text of another form is invalid.
     *
     * @param in_value              The text.
     * @param out_result            Receives how the conversion ended.
     * @param in_fractionalPrecision The most fractional digits kept.
     * @param in_calendar           The calendar whose time zone the time is in; null for the
     *                              default zone.
     * @return The time, to the millisecond; null when the text is invalid or out of range.
     */
    public static Time toTime(String in_value, ConversionResult out_result, short in_fractionalPrecision,
        Calendar in_calendar)
    {
        // Null is treated as empty text, which fails the match and is reported invalid.
        Matcher matcher = TIME_PATTERN.matcher((null == in_value) ? "" : in_value);
        if (!matcher.matches())
        {
            out_result.setState(TypeConversionState.INVALID_CHAR_VAL_FOR_CAST);
            return null;
        }
        int hour = Integer.parseInt(matcher.group(1));
        int minute = Integer.parseInt(matcher.group(2));
        int second = Integer.parseInt(matcher.group(3));
        // Only upper bounds need checking, since digits cannot be negative. "24:00:00" is an
        // overflow.
        if (hour > 23 || minute > 59 || second > 59)
        {
            out_result.setState(TypeConversionState.DATETIME_OVERFLOW);
            return null;
        }
        String fraction = (null == matcher.group(4)) ? "" : matcher.group(4);
        // With precision 3, ".123456" keeps "123" and records a rounded-down truncation.
        if (fraction.length() > in_fractionalPrecision)
        {
            fraction = fraction.substring(0, in_fractionalPrecision);
            out_result.setState(TypeConversionState.FRAC_TRUNCATION_ROUNDED_DOWN);
        }
        else
        {
            out_result.setState(TypeConversionState.SUCCESS);
        }
        // Only milliseconds survive: "5" gives 500, "1234" gives 123. With precision 6, ".123456"
        // reports success yet keeps only 123 ms.
        int millis = Integer.parseInt((fraction + "000").substring(0, 3));
        // The caller's calendar is cloned so that clear and set do not change it.
        Calendar calendar = (null == in_calendar) ? Calendar.getInstance() : (Calendar) in_calendar.clone();
        // Clearing drops leftover fields, so the date is always 1970-01-01.
        calendar.clear();
        calendar.set(1970, Calendar.JANUARY, 1, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return new Time(calendar.getTimeInMillis());
    }
}
