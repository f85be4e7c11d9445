package com.zenbebex.dsi.dataengine.impl;

import com.zenbebex.dsi.core.interfaces.IStatement;
import com.zenbebex.dsi.dataengine.filters.IFilter;
import com.zenbebex.dsi.dataengine.filters.InListFilter;
import com.zenbebex.dsi.dataengine.filters.LikeFilter;
import com.zenbebex.dsi.dataengine.interfaces.IDataEngine;
import com.zenbebex.dsi.dataengine.interfaces.IMetadataSource;
import com.zenbebex.dsi.dataengine.interfaces.IResultSet;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceID;
import com.zenbebex.dsi.dataengine.utilities.OrderType;
import com.zenbebex.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import static com.zenbebex.dsi.dataengine.utilities.MetadataSourceColumnTag.*;

/**
 * Base of data engines: it serves the catalog calls through metadata sources.
 */
public abstract class DSIDataEngine implements IDataEngine
{
    /**
     * Short names so the column rows below stay readable.
     */
    private static final int VARCHAR = Types.VARCHAR;
    private static final int INTEGER = Types.INTEGER;
    private static final int SMALLINT = Types.SMALLINT;
    private static final int BOOLEAN = Types.BOOLEAN;

    /**
     * Each row is the JDBC column label, its java.sql.Types code and its source column tag. A null
     * tag means the column has no source column.
     */
    private static final Object[][] TABLE_CAT = { { "TABLE_CAT", VARCHAR, CATALOG_NAME } };
    /**
     * These are the leading three columns of TABLES, COLUMNS and PRIMARY_KEYS. join copies them
     * into a new outer array, so this array itself is never changed.
     */
    private static final Object[][] TABLE_PATH = { { "TABLE_CAT", VARCHAR, CATALOG_NAME },
        { "TABLE_SCHEM", VARCHAR, SCHEMA_NAME }, { "TABLE_NAME", VARCHAR, TABLE_NAME } };

    /** JDBC's columns of each catalog call, in JDBC's order, with the source column of each. */
    private static final Map<MetadataSourceID, Object[][]> s_columns = new EnumMap<>(MetadataSourceID.class);

    /** The source column of each argument of each catalog call, in JDBC's order. */
    private static final Map<MetadataSourceID, MetadataSourceColumnTag[]> s_arguments =
        new EnumMap<>(MetadataSourceID.class);

    /**
     * The row order in each array is the JDBC column order that callers read by position.
     * Reordering rows moves the columns.
     */
    static
    {
        s_columns.put(MetadataSourceID.CATALOG_ONLY, TABLE_CAT);
        // JDBC's getSchemas puts TABLE_SCHEM before TABLE_CATALOG.
        s_columns.put(MetadataSourceID.CATALOG_SCHEMA_ONLY, new Object[][] { { "TABLE_SCHEM", VARCHAR, SCHEMA_NAME },
            { "TABLE_CATALOG", VARCHAR, CATALOG_NAME } });
        s_columns.put(MetadataSourceID.TABLES, join(TABLE_PATH, new Object[][] { { "TABLE_TYPE", VARCHAR, TABLE_TYPE },
            { "REMARKS", VARCHAR, REMARKS }, { "TYPE_CAT", VARCHAR, null }, { "TYPE_SCHEM", VARCHAR, null },
            { "TYPE_NAME", VARCHAR, null }, { "SELF_REFERENCING_COL_NAME", VARCHAR, null },
            { "REF_GENERATION", VARCHAR, null } }));
        s_columns.put(MetadataSourceID.COLUMNS, join(TABLE_PATH, new Object[][] { { "COLUMN_NAME", VARCHAR, COLUMN_NAME },
            { "DATA_TYPE", INTEGER, DATA_TYPE }, { "TYPE_NAME", VARCHAR, DATA_TYPE_NAME },
            { "COLUMN_SIZE", INTEGER, COLUMN_SIZE }, { "BUFFER_LENGTH", INTEGER, BUFFER_LENGTH },
            { "DECIMAL_DIGITS", INTEGER, DECIMAL_DIGITS }, { "NUM_PREC_RADIX", INTEGER, NUM_PREC_RADIX },
            { "NULLABLE", INTEGER, NULLABLE }, { "REMARKS", VARCHAR, REMARKS }, { "COLUMN_DEF", VARCHAR, COLUMN_DEF },
            { "SQL_DATA_TYPE", INTEGER, SQL_DATA_TYPE }, { "SQL_DATETIME_SUB", INTEGER, SQL_DATETIME_SUB },
            { "CHAR_OCTET_LENGTH", INTEGER, CHAR_OCTET_LENGTH }, { "ORDINAL_POSITION", INTEGER, ORDINAL_POSITION },
            { "IS_NULLABLE", VARCHAR, IS_NULLABLE }, { "SCOPE_CATALOG", VARCHAR, null },
            { "SCOPE_SCHEMA", VARCHAR, null }, { "SCOPE_TABLE", VARCHAR, null }, { "SOURCE_DATA_TYPE", SMALLINT, null },
            { "IS_AUTOINCREMENT", VARCHAR, IS_AUTOINCREMENT }, { "IS_GENERATEDCOLUMN", VARCHAR, IS_GENERATEDCOLUMN } }));
        // Some labels differ from their source tags: PRECISION is read from COLUMN_SIZE and
        // AUTO_INCREMENT from AUTO_UNIQUE.
        s_columns.put(MetadataSourceID.TYPE_INFO, new Object[][] { { "TYPE_NAME", VARCHAR, DATA_TYPE_NAME },
            { "DATA_TYPE", INTEGER, DATA_TYPE }, { "PRECISION", INTEGER, COLUMN_SIZE },
            { "LITERAL_PREFIX", VARCHAR, LITERAL_PREFIX }, { "LITERAL_SUFFIX", VARCHAR, LITERAL_SUFFIX },
            { "CREATE_PARAMS", VARCHAR, CREATE_PARAM }, { "NULLABLE", SMALLINT, NULLABLE },
            { "CASE_SENSITIVE", BOOLEAN, CASE_SENSITIVE }, { "SEARCHABLE", SMALLINT, SEARCHABLE },
            { "UNSIGNED_ATTRIBUTE", BOOLEAN, UNSIGNED_ATTRIBUTE }, { "FIXED_PREC_SCALE", BOOLEAN, FIXED_PREC_SCALE },
            { "AUTO_INCREMENT", BOOLEAN, AUTO_UNIQUE }, { "LOCAL_TYPE_NAME", VARCHAR, LOCAL_TYPE_NAME },
            { "MINIMUM_SCALE", SMALLINT, MINIMUM_SCALE }, { "MAXIMUM_SCALE", SMALLINT, MAXIMUM_SCALE },
            { "SQL_DATA_TYPE", INTEGER, SQL_DATA_TYPE }, { "SQL_DATETIME_SUB", INTEGER, SQL_DATETIME_SUB },
            { "NUM_PREC_RADIX", INTEGER, NUM_PREC_RADIX } });
        s_columns.put(MetadataSourceID.TABLETYPE_ONLY, new Object[][] { { "TABLE_TYPE", VARCHAR, TABLE_TYPE } });
        s_columns.put(MetadataSourceID.PRIMARY_KEYS, join(TABLE_PATH, new Object[][] {
            { "COLUMN_NAME", VARCHAR, COLUMN_NAME }, { "KEY_SEQ", SMALLINT, KEY_SEQ }, { "PK_NAME", VARCHAR, PK_NAME } }));

        MetadataSourceColumnTag[] path = { CATALOG_NAME, SCHEMA_NAME, TABLE_NAME };
        // CATALOG_ONLY, TYPE_INFO and TABLETYPE_ONLY have no entry here, so their arguments are
        // ignored.
        s_arguments.put(MetadataSourceID.CATALOG_SCHEMA_ONLY, new MetadataSourceColumnTag[] { CATALOG_NAME, SCHEMA_NAME });
        // The fourth argument of getTables is an array of table types, which becomes an
        // InListFilter.
        s_arguments.put(MetadataSourceID.TABLES, new MetadataSourceColumnTag[] { CATALOG_NAME, SCHEMA_NAME, TABLE_NAME,
            TABLE_TYPE });
        s_arguments.put(MetadataSourceID.COLUMNS, new MetadataSourceColumnTag[] { CATALOG_NAME, SCHEMA_NAME, TABLE_NAME,
            COLUMN_NAME });
        s_arguments.put(MetadataSourceID.PRIMARY_KEYS, path);
    }

    private final IStatement m_statement;

    /**
     * @param in_statement The statement that makes this engine.
     */
    protected DSIDataEngine(IStatement in_statement)
    {
        m_statement = in_statement;
    }

    /**
     * Makes a new outer array of the rows of both arrays in order. The row arrays themselves are
     * shared, not copied.
     */
    private static Object[][] join(Object[][] in_first, Object[][] in_second)
    {
        List<Object[]> columns = new ArrayList<>(List.of(in_first));
        columns.addAll(List.of(in_second));
        return columns.toArray(new Object[0][]);
    }

    /**
     * @return The statement that made this engine.
     */
    public IStatement getParentStatement()
    {
        return m_statement;
    }

    /**
     * Turns each argument into a filter on its column (a LIKE pattern; the table types a one-of
     * list) and, where a pattern has no wildcard, into the exact value among the restrictions,
     * then reads the call's metadata source as a result set.
     */
    @Override
    public IResultSet makeNewMetadataResult(MetadataSourceID in_metadataID, Object... in_arguments) throws ErrorException
    {
        // Calls without an argument entry get no filters and no restrictions.
        MetadataSourceColumnTag[] tags = s_arguments.getOrDefault(in_metadataID, new MetadataSourceColumnTag[0]);
        Map<MetadataSourceColumnTag, String> restrictions = new EnumMap<>(MetadataSourceColumnTag.class);
        List<IFilter> filters = new ArrayList<>();
        // Arguments beyond the call's tags are ignored. When there are fewer arguments, the
        // remaining columns go unfiltered.
        for (int i = 0; i < Math.min(tags.length, in_arguments.length); ++i)
        {
            // A null argument puts no condition on its column. An array never becomes a
            // restriction.
            if (in_arguments[i] instanceof String[])
            {
                filters.add(new InListFilter(tags[i], (String[]) in_arguments[i]));
            }
            else if (null != in_arguments[i])
            {
                String pattern = (String) in_arguments[i];
                filters.add(new LikeFilter(tags[i], pattern));
                // Only wildcard-free patterns become exact restrictions, unescaped, so "my\_table"
                // restricts to "my_table". The LIKE filter is added either way, so every row is
                // still checked.
                if (!LikeFilter.hasWildcard(pattern))
                {
                    restrictions.put(tags[i], LikeFilter.unescape(pattern));
                }
            }
        }
        // The schema argument is passed as given, with its escapes and wildcards, and only for
        // calls with at least two argument columns. For those calls, index 1 is always
        // SCHEMA_NAME.
        String schemaPattern = (tags.length > 1 && in_arguments.length > 1) ? (String) in_arguments[1] : null;
        // The catalog is passed only when it is exact. A catalog with wildcards gives null here
        // but still filters the rows.
        IMetadataSource source = makeNewMetadataSource(in_metadataID, restrictions,
            restrictions.get(CATALOG_NAME), schemaPattern, true);
        // Rows are never ordered here.
        return getMetadataResultImplementation(in_metadataID, restrictions, source, filters, OrderType.NONE);
    }

    /**
     * @param in_metadataID           The catalog call.
     * @param in_metadataColumnTagsMap The exact values the call restricts its columns to.
     * @param in_catalogName          The catalog restricted to, or null.
     * @param in_schemaPattern        The schema pattern, or null.
     * @param in_useCurrentConnection Whether the current connection serves the call.
     * @return The source of the call's rows; here an empty one.
     * @throws ErrorException When the source cannot be made.
     */
    protected IMetadataSource makeNewMetadataSource(MetadataSourceID in_metadataID,
        Map<MetadataSourceColumnTag, String> in_metadataColumnTagsMap, String in_catalogName, String in_schemaPattern,
        boolean in_useCurrentConnection) throws ErrorException
    {
        // The base gives an empty source and ignores the call and its restrictions, so every
        // catalog call returns no rows.
        return new DSIEmptyMetadataSource(m_statement.getLog());
    }

    /**
     * @param in_metadataID           The catalog call.
     * @param in_metadataColumnTagsMap The exact values the call restricts its columns to.
     * @param in_metadataSource       The source of the call's rows.
     * @param in_filterChain          The filters every row must pass.
     * @param in_orderType            The order of the rows.
     * @return The source read as a result set with JDBC's columns for the call.
     * @throws ErrorException On failure.
     */
    protected IResultSet getMetadataResultImplementation(MetadataSourceID in_metadataID,
        Map<MetadataSourceColumnTag, String> in_metadataColumnTagsMap, IMetadataSource in_metadataSource,
        List<IFilter> in_filterChain, OrderType in_orderType) throws ErrorException
    {
        // Takes the call's JDBC columns from s_columns, and every row must pass the whole filter
        // chain.
        return new DSIMetadataResultSet(s_columns.get(in_metadataID), in_metadataSource, in_filterChain);
    }
}
