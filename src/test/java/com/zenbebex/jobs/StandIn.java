package com.zenbebex.jobs;

import com.zenbebex.stubs.bigquery.BigQueryStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the BigQuery stand-in once for all tests, with the projects demo and other (the same
 * data), a service-account key in a temporary folder and the user credentials file that
 * GOOGLE_APPLICATION_CREDENTIALS names (see the pom).
 */
final class StandIn
{
    static final String EMAIL = "driver@demo.iam.gserviceaccount.com";
    static final BigQueryStandIn SERVER;
    static final Path KEY;

    /**
     * This runs once per JVM when StandIn is first used, so every test class shares one server. If
     * it fails, each later use of StandIn fails as well.
     */
    static
    {
        try
        {
            KEY = Files.createTempDirectory("standin").resolve("key.json");
            // The URL takes its port from getPort. Both projects load the same SQL file, so demo
            // and other start with equal data.
            SERVER = BigQueryStandIn.start("--port", "0", "--project", "demo=stubs/demo.sql", "--project",
                "other=stubs/demo.sql", "--write-key", KEY.toString(), "--write-user-credentials",
                System.getenv("GOOGLE_APPLICATION_CREDENTIALS"));
        }
        catch (Exception e)
        {
            // A static initializer cannot throw checked exceptions, so they are wrapped here.
            throw new ExceptionInInitializerError(e);
        }
    }

    private StandIn()
    {
    }

    /** @return The URL of the stand-in, without settings. */
    static String base()
    {
        // The host keeps its scheme and path, and the port follows the last colon.
        return "jdbc:bigquery://http://localhost/bigquery/v2:" + SERVER.getPort();
    }

    /**
     * @param in_settings Settings after the service-account ones, each starting with ";".
     * @return A URL connecting to project demo with the service-account key.
     */
    static String url(String in_settings)
    {
        // ";ProjectId=demo" must stay in exactly this form, because ChangeJobsTest.other replaces
        // that text.
        return base() + ";ProjectId=demo;OAuthType=0;OAuthServiceAcctEmail=" + EMAIL + ";OAuthPvtKeyPath=" + KEY
            + in_settings;
    }

    /**
     * @param in_settings Settings as for url.
     * @return A connection through DriverManager.
     * @throws SQLException When the connect fails.
     */
    static Connection connect(String in_settings) throws SQLException
    {
        return DriverManager.getConnection(url(in_settings));
    }

    /**
     * @param in_rs A result, closed here.
     * @param in_columns The labels of the columns to read; none for all columns.
     * @return Each row as its columns' getString values joined by "|".
     * @throws SQLException When a read fails.
     */
    static List<String> rows(ResultSet in_rs, String... in_columns) throws SQLException
    {
        List<String> rows = new ArrayList<>();
        // The result is closed even when a read fails.
        try (ResultSet rs = in_rs)
        {
            // With no labels, every column is read by index; otherwise only the named ones, in the
            // given order.
            int count = (0 == in_columns.length) ? rs.getMetaData().getColumnCount() : in_columns.length;
            while (rs.next())
            {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= count; i++)
                {
                    // A null value is appended as "null".
                    row.append(i > 1 ? "|" : "").append(
                        (0 == in_columns.length) ? rs.getString(i) : rs.getString(in_columns[i - 1]));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
