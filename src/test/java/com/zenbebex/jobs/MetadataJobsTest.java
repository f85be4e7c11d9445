/*
 * Reads DatabaseMetaData from a connection on demo and compares it with what the StandIn server
 * holds: projects demo and other, each with datasets shop and stats. job12 covers catalogs,
 * schemas, tables and columns with LIKE patterns and filters, type info and table types; job13
 * covers fixed product and driver values, limits and conversion support. Most results go through
 * StandIn.rows with named columns, so only those columns are compared, in the listed order.
 */
package com.zenbebex.jobs;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 12 and 13: browsing the catalog and describing the database through DatabaseMetaData. */
class MetadataJobsTest
{
    @Test
    void job12BrowseMetadata() throws SQLException
    {
        try (Connection c = StandIn.connect(""))
        {
            DatabaseMetaData md = c.getMetaData();
            // Both projects are listed, though the connection is on demo.
            assertEquals(List.of("demo", "other"), StandIn.rows(md.getCatalogs(), "TABLE_CAT"));
            // With no arguments, schemas of every catalog come back, grouped by catalog.
            assertEquals(List.of("shop|demo", "stats|demo", "shop|other", "stats|other"),
                StandIn.rows(md.getSchemas(), "TABLE_SCHEM", "TABLE_CATALOG"));
            // The pattern s% matches shop and stats; catalog demo drops the schemas of other.
            assertEquals(List.of("shop|demo", "stats|demo"),
                StandIn.rows(md.getSchemas("demo", "s%"), "TABLE_SCHEM", "TABLE_CATALOG"));
            String[] table = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"};
            // The type filter VIEW leaves only cheap_products.
            assertEquals(List.of("demo|shop|cheap_products|VIEW"),
                StandIn.rows(md.getTables("demo", "shop", "%", new String[] {"VIEW"}), table));
            // A null type array gives all types; here the rows are in name order, cheap_products
            // before orders and products.
            assertEquals(List.of("demo|shop|cheap_products|VIEW", "demo|shop|orders|TABLE", "demo|shop|products|TABLE"),
                StandIn.rows(md.getTables("demo", "shop", "%", null), table));
            // _ in sh_p matches one character, so shop; pro% matches products but not orders or
            // cheap_products.
            assertEquals(List.of("demo|shop|products|TABLE"), StandIn.rows(md.getTables("demo", "sh_p", "pro%", null), table));
            // Each row is name, java.sql.Types code, BigQuery type, size, nullability and
            // position: id is 0 (no nulls), sizes is 2 (unknown), and NUMERIC gets 1111,
            // Types.OTHER.
            assertEquals(List.of("id|-5|INT64|19|0|1", "name|12|STRING|65535|1|2", "price|8|FLOAT64|15|1|3",
                "in_stock|16|BOOL|1|1|4", "code|-3|BYTES|65535|1|5", "added|91|DATE|65535|1|6",
                "opens|92|TIME|65535|1|7", "updated|93|TIMESTAMP|26|1|8", "sizes|-5|INT64|19|2|9",
                "amount|1111|NUMERIC|65535|1|10"),
                StandIn.rows(md.getColumns("demo", "shop", "products", "%"), "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
                    "COLUMN_SIZE", "NULLABLE", "ORDINAL_POSITION"));
            // The type-info result has the 18 columns JDBC defines, and STRING comes first.
            try (ResultSet rs = md.getTypeInfo())
            {
                assertEquals(18, rs.getMetaData().getColumnCount());
                assertTrue(rs.next());
                assertEquals("STRING", rs.getString("TYPE_NAME"));
                assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
                // count starts at 1 because the first row was read above.
                int count = 1;
                while (rs.next())
                {
                    count++;
                    if ("INT64".equals(rs.getString("TYPE_NAME")))
                    {
                        assertEquals(Types.BIGINT, rs.getInt("DATA_TYPE"));
                        assertEquals(10, rs.getInt("NUM_PREC_RADIX"));
                    }
                }
                // Nine types in total.
                assertEquals(9, count);
            }
            // Table types come back in one column, TABLE then VIEW.
            assertEquals(List.of("TABLE", "VIEW"), StandIn.rows(md.getTableTypes()));
            // No primary key is reported for products.
            assertEquals(List.of(), StandIn.rows(md.getPrimaryKeys("demo", "shop", "products")));
        }
    }

    @Test
    void job13DescribeTheDatabase() throws SQLException
    {
        try (Connection c = StandIn.connect(""))
        {
            DatabaseMetaData md = c.getMetaData();
            assertEquals("Google BigQuery", md.getDatabaseProductName());
            assertEquals("2.0", md.getDatabaseProductVersion());
            assertEquals("01.00.05.1006", md.getDriverVersion());
            assertEquals(1, md.getDriverMajorVersion());
            assertEquals(0, md.getDriverMinorVersion());
            // The driver name is compared with the driver's own constant rather than repeated
            // text.
            assertEquals(com.zenbebex.zenbebex.core.BQDriver.DRIVER_NAME, md.getDriverName());
            // The project is the catalog, matching getCatalog returning the ProjectId in the
            // connect tests.
            assertEquals("Project", md.getCatalogTerm());
            assertEquals("Dataset", md.getSchemaTerm());
            // Standard dialect quotes with a backtick; job06 shows legacy dialect giving an empty
            // string.
            assertEquals("`", md.getIdentifierQuoteString());
            assertEquals(128, md.getMaxCatalogNameLength());
            assertEquals(128, md.getMaxColumnNameLength());
            assertEquals(1024, md.getMaxTableNameLength());
            assertEquals(10000, md.getMaxColumnsInTable());
            assertEquals(1000, md.getMaxTablesInSelect());
            assertFalse(md.isReadOnly());
            assertTrue(md.supportsConvert());
            // Conversion is allowed from BIGINT to VARCHAR but not to DATE.
            assertTrue(md.supportsConvert(Types.BIGINT, Types.VARCHAR));
            assertFalse(md.supportsConvert(Types.BIGINT, Types.DATE));
            // The lists are comma-separated; splitting checks whole names, so ABS inside a longer
            // name would not pass.
            assertTrue(List.of(md.getNumericFunctions().split(",")).contains("ABS"), md.getNumericFunctions());
            assertTrue(List.of(md.getStringFunctions().split(",")).contains("CONCAT"), md.getStringFunctions());
        }
    }
}
