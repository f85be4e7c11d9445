package com.zenbebex.dsi.dataengine.filters;

import com.zenbebex.dsi.dataengine.utilities.DataWrapper;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceColumnTag;

import java.util.regex.Pattern;

/**
 * A JDBC LIKE pattern on a column: % matches any characters, _ one character, and \ makes the
 * next character plain. NULL never matches.
 */
public class LikeFilter implements IFilter
{
    private static final char ESCAPE = '\\';

    private final MetadataSourceColumnTag m_columnTag;
    private final Pattern m_pattern;

    /**
     * @param in_columnTag The column.
     * @param in_pattern   The LIKE pattern.
     */
    public LikeFilter(MetadataSourceColumnTag in_columnTag, String in_pattern)
    {
        m_columnTag = in_columnTag;
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < in_pattern.length(); ++i)
        {
            char c = in_pattern.charAt(i);
            // A backslash with nothing after it is not an escape; it falls to the else branch and
            // is matched literally.
            if (ESCAPE == c && i + 1 < in_pattern.length())
            {
                // The escaped character is quoted and matched literally, so "a\_b" matches only
                // "a_b".
                regex.append(Pattern.quote(String.valueOf(in_pattern.charAt(++i))));
            }
            else
            {
                // Every other character is quoted, so regex characters such as . or ( in the
                // pattern stay literal.
                regex.append('%' == c ? ".*" : '_' == c ? "." : Pattern.quote(String.valueOf(c)));
            }
        }
        // DOTALL lets % and _ match line breaks too. filter uses matches(), so the whole value
        // must match.
        m_pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    /**
     * @param in_pattern A LIKE pattern.
     * @return True when it has a % or _ that is not escaped.
     */
    public static boolean hasWildcard(String in_pattern)
    {
        for (int i = 0; i < in_pattern.length(); ++i)
        {
            char c = in_pattern.charAt(i);
            if (ESCAPE == c)
            {
                // Skips the escaped character, so "\%" is not a wildcard. A trailing backslash
                // just ends the loop.
                ++i;
            }
            else if ('%' == c || '_' == c)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @param in_pattern A LIKE pattern without wildcards.
     * @return The value it matches: the pattern without its escape characters.
     */
    public static String unescape(String in_pattern)
    {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < in_pattern.length(); ++i)
        {
            char c = in_pattern.charAt(i);
            // Follows the constructor's rule: "my\_table" gives "my_table", and a trailing
            // backslash is kept.
            value.append((ESCAPE == c && i + 1 < in_pattern.length()) ? in_pattern.charAt(++i) : c);
        }
        return value.toString();
    }

    @Override
    public MetadataSourceColumnTag getColumnTag()
    {
        return m_columnTag;
    }

    @Override
    public boolean filter(DataWrapper in_value)
    {
        return !in_value.isNull() && m_pattern.matcher(in_value.getObject().toString()).matches();
    }
}
