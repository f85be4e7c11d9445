/*
 * Converts a value to a requested Java class and maps between java.sql.Types codes and Java
 * classes. convert chooses a branch by the target class. Numeric and boolean work goes through
 * decimal, and text work goes through text. A failure surfaces as fail's IllegalArgumentException
 * or as the ArithmeticException of an exact narrowing. The type-code methods are plain lookups:
 * sqlType classifies a parameter value, and javaClass maps a code to a class, which className and
 * isSigned build on.
 */
package com.zenbebex.jdbc.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Base64;

import static java.sql.Types.*;

/**
 * Converts values between the Java classes of the SQL types; a value that does not convert throws
 * a RuntimeException for the caller to report.
 */
public final class SDataConverter
{
    private SDataConverter()
    {
    }

    /** @return in_value as in_type; null for NULL. */
    public static <T> T convert(Object in_value, Class<T> in_type)
    {
        Object v = in_value;
        // Null passes through for every target, and a value that is already of the target class is
        // returned as it is.
        if (null == v || in_type.isInstance(v))
        {
            return in_type.cast(v);
        }
        Object r;
        if (String.class == in_type)
        {
            // BigDecimal uses toPlainString, so 1E+3 reads "1000", not the exponent form; binary
            // becomes Base64 text.
            r = (v instanceof byte[]) ? Base64.getEncoder().encodeToString((byte[]) v)
                : (v instanceof BigDecimal) ? ((BigDecimal) v).toPlainString() : v.toString();
        }
        else if (Boolean.class == in_type)
        {
            // Only strings are trimmed and matched by word, so " 1 " gives true and "yes" fails.
            // Any other value is true when its decimal form is nonzero: Integer 2 gives true and
            // Double 0.0 gives false.
            String s = (v instanceof String) ? ((String) v).trim() : null;
            r = (null == s) ? decimal(v).signum() != 0 : (s.equalsIgnoreCase("true") || s.equals("1")) ? Boolean.TRUE
                : (s.equalsIgnoreCase("false") || s.equals("0")) ? Boolean.FALSE : fail();
        }
        else if (Long.class == in_type || Integer.class == in_type || Short.class == in_type || Byte.class == in_type)
        {
            // The fraction is dropped toward zero, so 3.9 becomes 3 and -3.9 becomes -3. The exact
            // conversions then throw ArithmeticException when the whole part does not fit, e.g.
            // 300 as Byte.
            BigDecimal whole = decimal(v).setScale(0, RoundingMode.DOWN);
            r = (Long.class == in_type) ? (Object) whole.longValueExact() : (Integer.class == in_type) ? (Object) whole.intValueExact()
                : (Short.class == in_type) ? (Object) whole.shortValueExact() : (Object) whole.byteValueExact();
        }
        else if (Double.class == in_type || Float.class == in_type)
        {
            // A double beyond the float range becomes float infinity in the cast below.
            double d = (v instanceof Number) ? ((Number) v).doubleValue() : decimal(v).doubleValue();
            r = (Double.class == in_type) ? (Object) d : (Object) (float) d;
        }
        else if (BigDecimal.class == in_type)
        {
            r = decimal(v);
        }
        else if (byte[].class == in_type)
        {
            // Only a string converts to bytes, as its UTF-8 encoding; every other value fails.
            r = (v instanceof String) ? ((String) v).getBytes(StandardCharsets.UTF_8) : fail();
        }
        else if (Date.class == in_type)
        {
            // A java.util.Date keeps its milliseconds. Text must match the form Date.valueOf
            // accepts, or it throws IllegalArgumentException.
            r = (v instanceof java.util.Date) ? new Date(((java.util.Date) v).getTime())
                : (v instanceof LocalDate) ? Date.valueOf((LocalDate) v) : Date.valueOf(text(v));
        }
        else if (Time.class == in_type)
        {
            r = (v instanceof java.util.Date) ? new Time(((java.util.Date) v).getTime())
                : (v instanceof LocalTime) ? Time.valueOf((LocalTime) v) : Time.valueOf(text(v));
        }
        else if (Timestamp.class == in_type)
        {
            r = (v instanceof java.util.Date) ? new Timestamp(((java.util.Date) v).getTime())
                : (v instanceof LocalDateTime) ? Timestamp.valueOf((LocalDateTime) v) : Timestamp.valueOf(text(v));
        }
        else
        {
            // The java.time targets reuse the java.sql branches before converting, so text goes
            // through the same parsing; any other target class fails.
            r = (LocalDate.class == in_type) ? convert(v, Date.class).toLocalDate()
                : (LocalTime.class == in_type) ? convert(v, Time.class).toLocalTime()
                : (LocalDateTime.class == in_type) ? convert(v, Timestamp.class).toLocalDateTime() : fail();
        }
        return in_type.cast(r);
    }

    /**
     * Declared to return Object only so a failure can stand as one branch of a conditional
     * expression; it never returns.
     */
    private static Object fail() { throw new IllegalArgumentException(); }

    private static String text(Object in_value)
    {
        // Only String and Character count as text, so an Integer asked for as a Date throws here.
        return (in_value instanceof String || in_value instanceof Character) ? in_value.toString().trim() : (String) fail();
    }

    private static BigDecimal decimal(Object in_value)
    {
        Object v = in_value;
        // Double and Float go through BigDecimal.valueOf, which uses Double.toString, so 0.1 stays
        // 0.1. Other numbers go through longValue, and booleans become 1 or 0. Text must parse as
        // a BigDecimal or it throws NumberFormatException.
        return (v instanceof BigDecimal) ? (BigDecimal) v
            : (v instanceof Double || v instanceof Float) ? BigDecimal.valueOf(((Number) v).doubleValue())
            : (v instanceof Number) ? BigDecimal.valueOf(((Number) v).longValue())
            : (v instanceof Boolean) ? (((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO) : new BigDecimal(text(v));
    }

    /** @return The java.sql.Types code of a parameter value's class; OTHER when it has none. */
    public static int sqlType(Object in_value)
    {
        Object v = in_value;
        // java.sql.Date and Time are tested before java.util.Date because they are its subclasses.
        // A Timestamp, also a subclass, reaches the last test and yields TIMESTAMP.
        return (v instanceof Boolean) ? BOOLEAN
            : (v instanceof Short || v instanceof Byte) ? SMALLINT
            : (v instanceof Integer) ? INTEGER
            : (v instanceof Long) ? BIGINT
            : (v instanceof Float) ? REAL
            : (v instanceof Double) ? DOUBLE
            : (v instanceof BigDecimal) ? DECIMAL
            : (v instanceof String || v instanceof Character) ? VARCHAR
            : (v instanceof byte[]) ? VARBINARY
            : (v instanceof Date || v instanceof LocalDate) ? DATE
            : (v instanceof Time || v instanceof LocalTime) ? TIME
            : (v instanceof java.util.Date || v instanceof LocalDateTime) ? TIMESTAMP : OTHER;
    }

    /** @return The class of the values of java.sql.Types code in_type (Short for SMALLINT, TINYINT); Object when none. */
    public static Class<?> javaClass(int in_type)
    {
        // Codes with no case, such as OTHER, give Object.
        switch (in_type)
        {
            case BIT: case BOOLEAN: return Boolean.class;
            case TINYINT: case SMALLINT: return Short.class;
            case INTEGER: return Integer.class;
            case BIGINT: return Long.class;
            case REAL: return Float.class;
            case FLOAT: case DOUBLE: return Double.class;
            case NUMERIC: case DECIMAL: return BigDecimal.class;
            case CHAR: case VARCHAR: case LONGVARCHAR: case NCHAR: case NVARCHAR:
            case LONGNVARCHAR: return String.class;
            case BINARY: case VARBINARY: case LONGVARBINARY: return byte[].class;
            case DATE: return Date.class;
            case TIME: return Time.class;
            case TIMESTAMP: return Timestamp.class;
            default: return Object.class;
        }
    }

    /** @return The name of the class getObject gives for in_type (Integer for SMALLINT and TINYINT). */
    public static String className(int in_type) { Class<?> c = javaClass(in_type); return ((Short.class == c) ? Integer.class : c).getName(); }
    /** @return True for the signed numeric types. */
    public static boolean isSigned(int in_type) { return Number.class.isAssignableFrom(javaClass(in_type)); }

    /** @return The JDBCType name of in_type, "OTHER" when unknown. */
    public static String typeName(int in_type)
    {
        try
        {
            // JDBCType.valueOf throws IllegalArgumentException for a code with no constant, and
            // the catch turns that into "OTHER".
            return JDBCType.valueOf(in_type).getName();
        }
        catch (IllegalArgumentException e)
        {
            return "OTHER";
        }
    }
}
