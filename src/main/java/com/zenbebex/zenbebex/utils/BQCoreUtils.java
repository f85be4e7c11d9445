package com.zenbebex.zenbebex.utils;

import com.google.api.services.bigquery.model.TableFieldSchema;
import com.zenbebex.dsi.dataengine.utilities.ParameterInputValue;
import com.zenbebex.zenbebex.core.BQConnectionOptionKeys;
import com.zenbebex.zenbebex.core.BQConnectionOptions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;
import java.util.Properties;

/**
 * Static helpers of the BigQuery layer: URL parsing, JDBC escapes, and type and value conversions.
 */
public final class BQCoreUtils
{
    /**
     * uuuu is the proleptic year, so years before 1 keep their sign rather than an era-based year.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("uuuu-MM-dd");
    /**
     * Six fraction digits carry microseconds, e.g. 13:05:09.120000.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss.SSSSSS");
    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss.SSSSSS");

    private BQCoreUtils()
    {
    }

    /**
     * Parses what follows "jdbc:bigquery:", i.e. "//Host:Port;Key=Value;...". Host is the text
     * before the last ':' of the first segment, Port the digits after it.
     *
     * @param in_subName The text after "jdbc:bigquery:".
     * @param out_props  Receives Host, Port and each Key=Value.
     * @return False when the text is not of that form; out_props may then be partly filled.
     */
    public static boolean parseSubName(String in_subName, Properties out_props)
    {
        if (null == in_subName || !in_subName.startsWith("//"))
        {
            return false;
        }
        // The limit -1 keeps trailing empty segments: "//h:443;A=1;" splits into "h:443", "A=1",
        // "".
        String[] segments = in_subName.substring(2).split(";", -1);
        int colon = segments[0].lastIndexOf(':');
        // A colon at 0 means an empty host; no colon gives -1. Both are refused.
        if (colon <= 0 || !segments[0].substring(colon + 1).matches("\\d+"))
        {
            return false;
        }
        out_props.put(BQConnectionOptionKeys.HOST, segments[0].substring(0, colon));
        out_props.put(BQConnectionOptionKeys.PORT, segments[0].substring(colon + 1));
        for (int i = 1; i < segments.length; i++)
        {
            // Only the last segment may be empty; "A=1;;B=2" is refused.
            if (segments[i].isEmpty() && i == segments.length - 1)
            {
                // A trailing ';' leaves one empty segment.
                continue;
            }
            int equals = segments[i].indexOf('=');
            // The key must be non-empty. The value is split at the first '=', so it may be empty
            // or contain '='.
            if (equals <= 0)
            {
                return false;
            }
            // A repeated key replaces the earlier value.
            out_props.put(segments[i].substring(0, equals), segments[i].substring(equals + 1));
        }
        return true;
    }

    /**
     * Translates the JDBC scalar escapes {fn f(...)}, {d 'v'}, {t 'v'} and {ts 'v'} into f(...),
     * DATE 'v', TIME 'v' and TIMESTAMP 'v'. Escapes may nest; quoted text and comments are copied
     * unchanged, and any other brace is kept.
     *
     * @param in_sql The SQL text.
     * @return The translated text.
     */
    public static String translateJDBCScalarEscapes(String in_sql)
    {
        // Null, and text without '{', come back as the same object.
        if (null == in_sql || in_sql.indexOf('{') < 0)
        {
            return in_sql;
        }
        StringBuilder out = new StringBuilder(in_sql.length());
        translate(in_sql, 0, out, null);
        return out.toString();
    }

    /**
     * Copies in_sql from in_pos into out_sql, translating escapes, until the end of the text or, when
     * in_close is not null, an unquoted '}', which is replaced with in_close.
     *
     * @return The position after the text copied.
     */
    private static int translate(String in_sql, int in_pos, StringBuilder out_sql, String in_close)
    {
        int pos = in_pos;
        while (pos < in_sql.length())
        {
            char c = in_sql.charAt(pos);
            if ('\'' == c || '"' == c || '`' == c)
            {
                int end = pos + 1;
                // An unterminated literal is copied to the end of the text.
                while (end < in_sql.length() && in_sql.charAt(end) != c)
                {
                    // A backslash escapes the next character inside a literal.
                    end += ('\\' == in_sql.charAt(end)) ? 2 : 1;
                }
                // A backslash just before the end can step one past it, hence the bound.
                end = Math.min(end + 1, in_sql.length());
                out_sql.append(in_sql, pos, end);
                pos = end;
            }
            else if (in_sql.startsWith("--", pos) || '#' == c || in_sql.startsWith("/*", pos))
            {
                // Line comments stop before the newline, which the main loop then copies. An
                // unterminated block comment copies the rest.
                int end = in_sql.startsWith("/*", pos) ? in_sql.indexOf("*/", pos + 2) : in_sql.indexOf('\n', pos);
                end = (end < 0) ? in_sql.length() : end + (in_sql.startsWith("/*", pos) ? 2 : 0);
                out_sql.append(in_sql, pos, end);
                pos = end;
            }
            else if ('{' == c)
            {
                int start = pos + 1;
                while (start < in_sql.length() && Character.isWhitespace(in_sql.charAt(start)))
                {
                    start++;
                }
                int end = start;
                while (end < in_sql.length() && Character.isLetter(in_sql.charAt(end)))
                {
                    end++;
                }
                // The keyword is the letters after optional whitespace. Empty or unknown keywords
                // keep the brace.
                String keyword = in_sql.substring(start, end).toLowerCase(Locale.ROOT);
                String replacement = switch (keyword)
                {
                    // {fn UCASE(x)} becomes UCASE(x).
                    case "fn" -> "";
                    case "d" -> "DATE ";
                    case "t" -> "TIME ";
                    case "ts" -> "TIMESTAMP ";
                    default -> null;
                };
                if (null == replacement)
                {
                    // Not an escape: keep the brace and its closing brace.
                    out_sql.append('{');
                    // The inner text is translated too, and its '}' is matched and kept, so a
                    // brace inside it does not end an enclosing escape.
                    pos = translate(in_sql, pos + 1, out_sql, "}");
                }
                else
                {
                    // Whitespace after the keyword is dropped: {d 'v'} becomes DATE 'v'.
                    while (end < in_sql.length() && Character.isWhitespace(in_sql.charAt(end)))
                    {
                        end++;
                    }
                    out_sql.append(replacement);
                    // The closing '}' is replaced with nothing. An escape without one runs to the
                    // end of the text.
                    pos = translate(in_sql, end, out_sql, "");
                }
            }
            else if ('}' == c && null != in_close)
            {
                out_sql.append(in_close);
                return pos + 1;
            }
            else
            {
                out_sql.append(c);
                pos++;
            }
        }
        return pos;
    }

    /**
     * @param in_bqType A BigQuery type name in either dialect's spelling.
     * @return The java.sql.Types code the driver gives it; Types.OTHER for a type it does not
     *         support (NUMERIC, BIGNUMERIC, GEOGRAPHY, ...).
     */
    public static short bigqueryToSqlTypeConverter(String in_bqType)
    {
        // A null type maps to Types.OTHER.
        return switch ((null == in_bqType) ? "" : in_bqType.toUpperCase(Locale.ROOT))
        {
            case "INTEGER", "INT64" -> Types.BIGINT;
            case "FLOAT", "FLOAT64" -> Types.DOUBLE;
            case "BOOLEAN", "BOOL" -> Types.BOOLEAN;
            // DATETIME, RECORD and STRUCT are all reported as VARCHAR.
            case "STRING", "DATETIME", "RECORD", "STRUCT" -> Types.VARCHAR;
            case "BYTES" -> Types.VARBINARY;
            case "DATE" -> Types.DATE;
            case "TIME" -> Types.TIME;
            case "TIMESTAMP" -> Types.TIMESTAMP;
            default -> Types.OTHER;
        };
    }

    /**
     * @param in_dialect The query dialect.
     * @param in_field   The field, whose type the server may spell either way.
     * @return The field's type name as the dialect spells it: INTEGER, FLOAT, BOOLEAN, RECORD for
     *         BIG_QUERY (legacy), INT64, FLOAT64, BOOL, STRUCT for SQL; other names unchanged.
     */
    public static String getBqTypeFromDialect(BQConnectionOptions.QueryDialect in_dialect, TableFieldSchema in_field)
    {
        // Upper-cased so the server's spelling case does not matter; a null type gives "" and is
        // returned as "".
        String type = (null == in_field.getType()) ? "" : in_field.getType().toUpperCase(Locale.ROOT);
        boolean isLegacy = BQConnectionOptions.QueryDialect.BIG_QUERY == in_dialect;
        return switch (type)
        {
            case "INTEGER", "INT64" -> isLegacy ? "INTEGER" : "INT64";
            case "FLOAT", "FLOAT64" -> isLegacy ? "FLOAT" : "FLOAT64";
            case "BOOLEAN", "BOOL" -> isLegacy ? "BOOLEAN" : "BOOL";
            case "RECORD", "STRUCT" -> isLegacy ? "RECORD" : "STRUCT";
            default -> type;
        };
    }

    /**
     * @param in_sqlType A JDBC parameter's java.sql.Types code.
     * @return The BigQuery standard SQL type it is sent as; STRING for other codes.
     */
    public static String convertSqlTypeToBigQueryType(short in_sqlType)
    {
        return switch (in_sqlType)
        {
            case Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT -> "INT64";
            case Types.REAL, Types.FLOAT, Types.DOUBLE -> "FLOAT64";
            case Types.DECIMAL, Types.NUMERIC -> "NUMERIC";
            case Types.BIT, Types.BOOLEAN -> "BOOL";
            case Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY -> "BYTES";
            case Types.DATE -> "DATE";
            case Types.TIME -> "TIME";
            case Types.TIMESTAMP -> "TIMESTAMP";
            // Codes such as CHAR and VARCHAR fall here.
            default -> "STRING";
        };
    }

    /**
     * @param in_value A parameter's value.
     * @return The value as BigQuery takes it: dates yyyy-MM-dd, times HH:mm:ss.SSSSSS, timestamps
     *         yyyy-MM-dd HH:mm:ss.SSSSSS in UTC, bytes in base64; null for NULL.
     */
    public static String getParamValueAsText(ParameterInputValue in_value)
    {
        Object value = in_value.getValue();
        if (null == value)
        {
            return null;
        }
        if (value instanceof BigDecimal)
        {
            // toPlainString avoids exponent form: 1E+3 is sent as "1000".
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof byte[])
        {
            return Base64.getEncoder().encodeToString((byte[]) value);
        }
        if (value instanceof Timestamp)
        {
            // The pattern shows only six fraction digits, so nanoseconds beyond the microsecond
            // are cut off.
            return TIMESTAMP_FORMAT.format(((Timestamp) value).toInstant().atOffset(ZoneOffset.UTC));
        }
        if (value instanceof java.sql.Date)
        {
            return DATE_FORMAT.format(((java.sql.Date) value).toLocalDate());
        }
        if (value instanceof java.sql.Time)
        {
            // toLocalTime() drops the milliseconds a Time may hold.
            java.sql.Time time = (java.sql.Time) value;
            // floorMod keeps the milliseconds in 0..999 for times before the epoch, e.g. getTime()
            // of -1 gives 999 ms, and 999 * 1000000 still fits in an int.
            return TIME_FORMAT.format(time.toLocalTime().withNano((int) Math.floorMod(time.getTime(), 1000L) * 1000000));
        }
        return value.toString();
    }

    /**
     * @param in_seconds A TIMESTAMP cell: seconds since 1970-01-01 00:00:00 UTC.
     * @return The timestamp, to the microsecond; null for null.
     */
    public static Timestamp convertUnixToTimestamp(Double in_seconds)
    {
        if (null == in_seconds)
        {
            return null;
        }
        // The shortest decimal text of the double keeps its microseconds exact.
        BigDecimal micros = new BigDecimal(in_seconds.toString()).movePointRight(6).setScale(0, RoundingMode.HALF_UP);
        BigDecimal[] parts = micros.divideAndRemainder(BigDecimal.valueOf(1000000L));
        long seconds = parts[0].longValue();
        long microsOfSecond = parts[1].longValue();
        // For a negative time, e.g. -1.5 s, the result is -1 s and -500000 µs. It becomes -2 s
        // plus 500000 µs.
        if (microsOfSecond < 0)
        {
            seconds--;
            microsOfSecond += 1000000L;
        }
        // The whole seconds are set first; setNanos then replaces the fraction.
        Timestamp timestamp = new Timestamp(seconds * 1000L);
        timestamp.setNanos((int) (microsOfSecond * 1000L));
        return timestamp;
    }
}
