/*
 * Checks the ways of opening a connection: DriverManager with the service-account URL from
 * StandIn.url, a DataSource given that URL, and a URL that signs in as a user. Failed connects
 * must raise SQLException whose message holds given words. Successful connects check that the
 * catalog equals the ProjectId setting, demo.
 */
package com.zenbebex.jobs;

import com.brameto.zenbebex.jdbc41.DataSource;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 1 to 3: connecting through DriverManager and the DataSource, with a key or as a user. */
class ConnectJobsTest
{
    @Test
    void job01ConnectWithServiceAccountKey() throws SQLException
    {
        // The URL carries ProjectId=demo, OAuthType=0, the key's email and the key file path.
        try (Connection c = DriverManager.getConnection(StandIn.url("")))
        {
            assertFalse(c.isClosed());
            assertEquals("demo", c.getCatalog());
        }
    }

    /**
     * The connect must throw; close runs only if it unexpectedly succeeds. Each word must appear
     * in the message, which is shown on failure.
     */
    private static void assertConnectFails(String in_url, String... in_words)
    {
        String message = assertThrows(SQLException.class, () -> DriverManager.getConnection(in_url).close()).getMessage();
        for (String word : in_words)
        {
            assertTrue(message.contains(word), message);
        }
    }

    @Test
    void job01ConnectMistakesFailWithTheirMessages()
    {
        // Without ProjectId the connect fails and the message names that setting.
        assertConnectFails(StandIn.url("").replace(";ProjectId=demo", ""), "ProjectId");
        // An unknown QueryDialect value gives the connection-option error code and text.
        assertConnectFails(StandIn.url(";QueryDialect=FOO"), "(CONN_OPTION_GET_ERR)", "Invalid connection option");
        // A path in the key's folder where no file was written; the message must include that
        // path.
        String missing = StandIn.KEY.resolveSibling("missing.json").toString();
        assertConnectFails(StandIn.url("").replace(StandIn.KEY.toString(), missing), "(CONN_INVALID_PVT_KEY_FILE)",
            missing);
    }

    @Test
    void job02ConnectThroughTheDataSource() throws SQLException
    {
        // The DataSource gets the same URL as job01, plus a language.
        DataSource source = new DataSource();
        source.setURL(StandIn.url(""));
        source.setLanguage("en-US");
        try (Connection c = source.getConnection())
        {
            assertFalse(c.isClosed());
            assertEquals("demo", c.getCatalog());
        }
    }

    @Test
    void job03ConnectAsSignedInUserAndQuery() throws SQLException
    {
        // No key settings, only OAuthType=1; the test expects rows back, signed in as the user
        // whose credentials StandIn writes.
        try (Connection c = DriverManager.getConnection(StandIn.base() + ";ProjectId=demo;OAuthType=1"))
        {
            assertEquals(List.of("1|apple", "2|bread"),
                StandIn.rows(c.createStatement().executeQuery("select id, name from shop.products where id < 3 order by id")));
        }
    }
}
