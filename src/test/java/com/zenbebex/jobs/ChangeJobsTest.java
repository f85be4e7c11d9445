/*
 * Exercises the driver's write paths, parameter binding, large-result destination and cancel over
 * JDBC against the StandIn server. Tests that write connect through other(), which rewrites the
 * URL from StandIn.url to project other, so the demo rows that read-only tests expect stay as they
 * are. Each test opens its connections and statements in try-with-resources. Every row comparison
 * goes through StandIn.rows, which turns each row into its getString values joined by "|".
 */
package com.zenbebex.jobs;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 7, 8, 10 and 11: changing data, parameters, large results into a table, and cancel. */
class ChangeJobsTest
{
    /** @return A connection to project other, whose data the changes here may touch. */
    private static Connection other(String in_settings) throws SQLException
    {
        // String.replace swaps every occurrence, so settings that themselves held "ProjectId=demo"
        // would be moved to project other as well.
        return DriverManager.getConnection(StandIn.url(in_settings).replace("ProjectId=demo", "ProjectId=other"));
    }

    @Test
    void job07ChangeDataAndSeeTheChange() throws SQLException
    {
        // The filter covers only the two ids this test adds, so the fixture's own rows never show
        // and the result is empty once both are deleted.
        String query = "select id, price from shop.products where id in (701, 702) order by id";
        try (Connection c = other(""); Statement st = c.createStatement())
        {
            // executeUpdate returns the number of rows inserted, here one.
            assertEquals(1, st.executeUpdate("insert into shop.products (id, name, price) values (701, 'kiwi', 1.5)"));
            // execute returns false when the first result is an update count rather than a result
            // set, and getUpdateCount then supplies that count.
            assertFalse(st.execute("insert into shop.products (id, name, price) values (702, 'lime', 2.5)"));
            assertEquals(1, st.getUpdateCount());
            assertEquals(List.of("701|1.5", "702|2.5"), StandIn.rows(st.executeQuery(query)));
            // Both rows match, so the count is 2; price * 2 turns 1.5 into 3.0 and 2.5 into 5.0,
            // as the next read shows.
            assertEquals(2, st.executeUpdate("update shop.products set price = price * 2 where id in (701, 702)"));
            assertEquals(List.of("701|3.0", "702|5.0"), StandIn.rows(st.executeQuery(query)));
            // Deleting both rows returns the table to its fixture content.
            assertEquals(2, st.executeUpdate("delete from shop.products where id in (701, 702)"));
            assertEquals(List.of(), StandIn.rows(st.executeQuery(query)));
        }
    }

    @Test
    void job08PreparedStatementWithParameters() throws SQLException
    {
        // This statement only reads, so it runs on project demo.
        try (Connection c = StandIn.connect(""); PreparedStatement ps =
            c.prepareStatement("select id, name from shop.products where id > ? and name <> ? order by id"))
        {
            // The test expects parameter types from the prepared text alone, before any value is
            // bound: ? compared with id gives BIGINT and ? compared with name gives VARCHAR.
            ParameterMetaData pm = ps.getParameterMetaData();
            assertEquals(2, pm.getParameterCount());
            assertEquals(Types.BIGINT, pm.getParameterType(1));
            assertEquals(Types.VARCHAR, pm.getParameterType(2));
            // Result metadata is likewise expected before the statement has run.
            ResultSetMetaData md = ps.getMetaData();
            assertEquals("id", md.getColumnName(1));
            assertEquals(Types.BIGINT, md.getColumnType(1));
            assertEquals("name", md.getColumnName(2));
            assertEquals(Types.VARCHAR, md.getColumnType(2));
            // Trace: id > 2 and name <> 'eggs' leaves 3, 4 and 7, since row 6 is eggs and row 5
            // has a null name, for which <> is not true.
            ps.setLong(1, 2);
            ps.setString(2, "eggs");
            assertEquals(List.of("3|cheese", "4|dates", "7|figs"), StandIn.rows(ps.executeQuery()));
            // Rebinding the same statement: id > 5 and name <> 'figs' leaves only row 6.
            ps.setLong(1, 5);
            ps.setString(2, "figs");
            assertEquals(List.of("6|eggs"), StandIn.rows(ps.executeQuery()));
        }
        // Two statements on one connection to project other; the delete must see the insert made
        // through the other statement.
        try (Connection c = other(""); PreparedStatement insert =
            c.prepareStatement("insert into shop.products (id, name) values (?, ?)");
            PreparedStatement delete = c.prepareStatement("delete from shop.products where id = ?"))
        {
            // Price is left out of the column list, so only id and name are bound.
            insert.setLong(1, 801);
            insert.setString(2, "mango");
            assertEquals(1, insert.executeUpdate());
            delete.setLong(1, 801);
            assertEquals(1, delete.executeUpdate());
        }
    }

    @Test
    void job10LargeResultsGoIntoTheTable() throws SQLException
    {
        // With AllowLargeResults the query's rows go into the table big of dataset stats, in the
        // connection's project, other.
        String settings = ";AllowLargeResults=1;LargeResultDataset=stats;LargeResultTable=big";
        List<String> expected = List.of("1|apple", "2|bread", "3|cheese");
        try (Connection c = other(settings); Statement st = c.createStatement())
        {
            // The rows still come back to the client as an ordinary result.
            assertEquals(expected,
                StandIn.rows(st.executeQuery("select id, name from shop.products where id <= 3 order by id")));
            // getTables then finds other.stats.big as a TABLE.
            assertEquals(List.of("other|stats|big|TABLE"), StandIn.rows(c.getMetaData().getTables("other", "stats",
                "big", null), "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"));
        }
        // A new connection without the large-result settings reads the same three rows straight
        // from stats.big.
        try (Connection c = other(""); Statement st = c.createStatement())
        {
            assertEquals(expected, StandIn.rows(st.executeQuery("select id, name from stats.big order by id")));
        }
        // Leaving AllowLargeResults on without LargeResultTable must fail at connect, and the
        // message names the missing setting.
        String message = assertThrows(SQLException.class,
            () -> other(settings.replace(";LargeResultTable=big", "")).close()).getMessage();
        assertTrue(message.contains("LargeResultTable"), message);
    }

    @Test
    void job11CancelReachesTheServerAndTheStatementRunsOn() throws SQLException
    {
        // Only reads here, so project demo is used.
        try (Connection c = StandIn.connect(""); Statement st = c.createStatement())
        {
            // A query runs first, so cancel is called on a statement that has already run one.
            assertEquals(List.of("1"), StandIn.rows(st.executeQuery("select id from shop.products where id = 1")));
            // The count taken before makes the check independent of cancels from other tests on
            // the shared server.
            int before = StandIn.SERVER.getCancelledJobIds().size();
            st.cancel();
            // One cancel adds exactly one job id on the server.
            assertEquals(before + 1, StandIn.SERVER.getCancelledJobIds().size());
            // After cancel the same statement still runs a new query and returns its row.
            assertEquals(List.of("2"), StandIn.rows(st.executeQuery("select id from shop.products where id = 2")));
        }
    }
}
