/*
 * Runs queries against the demo fixture and checks what JDBC reports: column metadata and values
 * of each type, reading across pages, legacy dialect, JDBC escapes and errors. Several tests rely
 * on fixed rows of shop.products, ids 1 to 7, such as row 2's values and row 5's null name.
 * pageProducers scans live thread stacks to show that closing a result set early ends its
 * background page thread. Every connection and statement is closed by try-with-resources.
 */
package com.zenbebex.jobs;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 4, 5, 6, 9 and 14: queries in both dialects, across pages, with escapes, and their errors. */
class QueryJobsTest
{
    @Test
    void job04QueryStandardSqlReadsEveryType() throws SQLException
    {
        // StringColumnLength=100 sets the precision reported for STRING columns, hence 100 for
        // name.
        try (Connection c = StandIn.connect(";StringColumnLength=100"); Statement st = c.createStatement();
            ResultSet rs = st.executeQuery(
                "select id, name, price, in_stock, code, added, opens, updated, sizes from shop.products order by id"))
        {
            ResultSetMetaData md = rs.getMetaData();
            assertEquals(9, md.getColumnCount());
            String[] names = {"id", "name", "price", "in_stock", "code", "added", "opens", "updated", "sizes"};
            int[] types = {Types.BIGINT, Types.VARCHAR, Types.DOUBLE, Types.BOOLEAN, Types.VARBINARY, Types.DATE,
                Types.TIME, Types.TIMESTAMP, Types.BIGINT};
            String[] typeNames = {"INT64", "STRING", "FLOAT64", "BOOL", "BYTES", "DATE", "TIME", "TIMESTAMP", "INT64"};
            // Date, time and timestamp precisions equal the widths of yyyy-mm-dd (10),
            // hh:mm:ss.ffffff (15) and both joined by a space (26).
            int[] lengths = {19, 100, 15, 1, 65535, 10, 15, 26, 19};
            for (int i = 1; i <= 9; i++)
            {
                assertEquals(names[i - 1], md.getColumnName(i));
                assertEquals(types[i - 1], md.getColumnType(i), names[i - 1]);
                assertEquals(typeNames[i - 1], md.getColumnTypeName(i), names[i - 1]);
                assertEquals(lengths[i - 1], md.getPrecision(i), names[i - 1]);
            }
            // id is reported as not nullable, as in getColumns.
            assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
            // Row 1 is skipped; the checks that follow are on row 2.
            assertTrue(rs.next());
            assertTrue(rs.next());
            assertEquals(2L, rs.getLong(1));
            // getObject on INT64 gives a Long.
            assertEquals(2L, rs.getObject(1));
            assertEquals("bread", rs.getString(2));
            assertEquals(2.25, rs.getDouble(3));
            // Row 2's in_stock is a real false, so wasNull stays false; row 4 below shows the null
            // case.
            assertFalse(rs.getBoolean(4));
            assertFalse(rs.wasNull());
            // A single byte, 0xff.
            assertArrayEquals(new byte[] {(byte) 0xff}, rs.getBytes(5));
            assertEquals(LocalDate.of(2024, 2, 29), rs.getDate(6).toLocalDate());
            // Time's toString drops the fraction, but 250 ms remain in getTime; floorMod keeps the
            // remainder in 0 to 999.
            assertEquals("09:30:15", rs.getTime(7).toString());
            assertEquals(250, Math.floorMod(rs.getTime(7).getTime(), 1000));
            // Compared as an Instant, so the check does not depend on the JVM's time zone.
            assertEquals(Instant.parse("2024-02-29T12:34:56.789Z"), rs.getTimestamp(8).toInstant());
            // The sizes column reads as the text shown through getString.
            assertEquals("[{v=3}]", rs.getString(9));
            assertTrue(rs.next());
            assertTrue(rs.next());
            // Two next calls above moved to row 4, read here by column label.
            assertEquals(4L, rs.getLong("id"));
            assertEquals("dates", rs.getString("name"));
            // Row 4's in_stock is null: getBoolean gives false and wasNull is true.
            assertFalse(rs.getBoolean(4));
            assertTrue(rs.wasNull());
            // Columns 5 to 9 are all null in row 4, with wasNull set after each read.
            for (int i = 5; i <= 9; i++)
            {
                assertNull(rs.getObject(i), names[i - 1]);
                assertTrue(rs.wasNull());
            }
            assertNull(rs.getBytes(5));
            assertNull(rs.getDate(6));
            assertNull(rs.getTime(7));
            assertNull(rs.getTimestamp(8));
            // Row 5: a null name gives null and a null price gives 0.0, each with wasNull true.
            assertTrue(rs.next());
            assertNull(rs.getString(2));
            assertTrue(rs.wasNull());
            assertEquals(0.0, rs.getDouble(3));
            assertTrue(rs.wasNull());
            assertEquals(Instant.EPOCH, rs.getTimestamp(8).toInstant());
            // Rows 6 and 7, then the end: seven rows in all.
            assertTrue(rs.next());
            assertTrue(rs.next());
            assertFalse(rs.next());
            // A line that starts with a column named like a DML keyword leaves this a query.
            assertEquals(List.of("1"), StandIn.rows(st.executeQuery("select id,\n  updated\nfrom shop.products where id = 1"), "id"));
        }
    }

    @Test
    void job05ReadResultAcrossPages() throws SQLException, InterruptedException
    {
        // MaxResults=2 makes results arrive in pages; every row must still come in order.
        try (Connection c = StandIn.connect(";MaxResults=2"); Statement st = c.createStatement())
        {
            assertEquals(List.of("1", "2", "3", "4", "5", "6", "7"),
                StandIn.rows(st.executeQuery("select id from shop.products order by id")));
            // Four rows fill exactly two pages, the case where the last page is full.
            assertEquals(List.of("1", "2", "3", "4"),
                StandIn.rows(st.executeQuery("select id from shop.products where id <= 4 order by id")));
            // An empty result gives an empty list.
            assertEquals(List.of(), StandIn.rows(st.executeQuery("select id from shop.products where id > 99")));
            // Not in try-with-resources: it is closed by hand after reading one row.
            ResultSet rs = st.executeQuery("select id from shop.products order by id");
            assertTrue(rs.next());
            rs.close();
            // Closed before its last page, the result set's page producer must end.
            for (int i = 0; i < 100 && pageProducers() > 0; i++)
            {
                // Polls up to 100 times, 20 ms apart, about two seconds in all.
                Thread.sleep(20);
            }
            assertEquals(0, pageProducers());
        }
    }

    /**
     * Counts every live thread in the JVM whose stack has a frame of a class ending in
     * BQDoubleBuffer.
     */
    private static long pageProducers()
    {
        return Thread.getAllStackTraces().values().stream().filter(trace -> List.of(trace).stream()
            .anyMatch(frame -> frame.getClassName().endsWith("BQDoubleBuffer"))).count();
    }

    @Test
    void job06QueryLegacySql() throws SQLException
    {
        // Legacy syntax names the table in brackets, with the project before a colon.
        String query = "select id, name from [demo:shop.products] order by id";
        // QueryDialect=BIG_QUERY selects the legacy dialect.
        try (Connection c = StandIn.connect(";QueryDialect=BIG_QUERY"); PreparedStatement ps = c.prepareStatement(query);
            Statement st = c.createStatement())
        {
            ResultSetMetaData md = ps.getMetaData();
            assertEquals(2, md.getColumnCount());
            assertEquals("id", md.getColumnName(1));
            assertEquals(Types.BIGINT, md.getColumnType(1));
            // In legacy dialect the type name is INTEGER, not INT64.
            assertEquals("INTEGER", md.getColumnTypeName(1));
            assertEquals("name", md.getColumnName(2));
            assertEquals(Types.VARCHAR, md.getColumnType(2));
            // Legacy dialect reports no identifier quote.
            assertEquals("", c.getMetaData().getIdentifierQuoteString());
            // Row 5's null name appears as "null" in the joined row string.
            assertEquals(List.of("1|apple", "2|bread", "3|cheese", "4|dates", "5|null", "6|eggs", "7|figs"),
                StandIn.rows(st.executeQuery(query)));
        }
    }

    @Test
    void job09EscapesGiveTheRowsOfPlainSql() throws SQLException
    {
        // The plain %s slots take the first four arguments in order; %2$s, %3$s and %5$s reuse the
        // second, third and fifth in the where clause.
        String query = "select id, %s, %s, %s, %s from shop.products where added >= %2$s and opens >= %3$s"
            + " and updated >= %5$s order by id";
        // {ts'...'} without a space: the stand-in's H2 would translate the other escapes itself.
        try (Connection c = StandIn.connect(""); Statement st = c.createStatement())
        {
            // The plain form uses the same timestamp literal for both the fourth and fifth slots.
            String ts = "TIMESTAMP '2024-01-01 00:00:00'";
            List<String> plain = StandIn.rows(st.executeQuery(String.format(query, "UCASE(name)", "DATE '2024-01-01'",
                "TIME '08:00:00'", ts, ts)));
            // Four rows pass the date, time and timestamp filters.
            assertEquals(4, plain.size());
            // Only the start of row 1 is checked exactly; the timestamp text is left open.
            assertTrue(plain.get(0).startsWith("1|APPLE|2024-01-01|08:00:00|"), plain.get(0));
            // The escaped form must give exactly the rows of the plain form.
            assertEquals(plain, StandIn.rows(st.executeQuery(String.format(query, "{fn UCASE(name)}", "{d '2024-01-01'}",
                "{t '08:00:00'}", "{ts '2024-01-01 00:00:00'}", "{ts'2024-01-01 00:00:00'}"))));
        }
    }

    @Test
    void job14ErrorsAreSqlExceptionsWithTheirMessages() throws SQLException
    {
        try (Connection c = StandIn.connect(""); Statement st = c.createStatement())
        {
            // An unknown column gives the job-execution error code and the column's name.
            String message = assertThrows(SQLException.class,
                () -> st.executeQuery("select nosuchcolumn from shop.products")).getMessage();
            assertTrue(message.contains("(EXEC_JOB_EXECUTION_ERR)") && message.contains("nosuchcolumn"), message);
            // Selecting the NUMERIC column amount fails, naming the column and the type.
            message = assertThrows(SQLException.class, () -> st.executeQuery("select amount from shop.products"))
                .getMessage();
            assertTrue(message.contains("amount") && message.contains("NUMERIC"), message);
            st.addBatch("delete from shop.products where id = 0");
            // executeBatch throws SQLFeatureNotSupportedException with "Not implemented".
            message = assertThrows(SQLFeatureNotSupportedException.class, st::executeBatch).getMessage();
            assertTrue(message.contains("Not implemented"), message);
        }
    }
}
