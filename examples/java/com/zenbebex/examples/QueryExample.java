package com.zenbebex.examples;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Example: connects to the BigQuery stand-in's demo project with a service-account key, prints
 * the rows of a query with their column names, then lists the tables.
 * Arguments: the stand-in's port and the key file it wrote.
 */
public final class QueryExample
{
    private QueryExample()
    {
    }

    /**
     * @param args The stand-in's port and the key file.
     * @throws SQLException When the driver fails.
     */
    public static void main(String[] args) throws SQLException
    {
        // args[0] is the port, put after the host path; args[1] is the key file path. With fewer
        // than two arguments this throws ArrayIndexOutOfBoundsException before any connection is
        // tried.
        String url = "jdbc:bigquery://http://localhost/bigquery/v2:" + args[0]
            + ";ProjectId=demo;OAuthType=0;OAuthServiceAcctEmail=driver@demo.iam.gserviceaccount.com"
            + ";OAuthPvtKeyPath=" + args[1];
        // The resources close in reverse order: the result set, then the statement, then the
        // connection.
        try (Connection connection = DriverManager.getConnection(url);
             Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery(
                 "select id, name, price, added from `demo.shop.products` order by id"))
        {
            ResultSetMetaData columns = rows.getMetaData();
            StringBuilder line = new StringBuilder();
            // JDBC numbers columns from 1, so the loops run from 1 through getColumnCount
            // inclusive.
            for (int i = 1; i <= columns.getColumnCount(); ++i)
            {
                line.append(i > 1 ? " | " : "").append(columns.getColumnLabel(i));
            }
            System.out.println(line);
            while (rows.next())
            {
                // The builder is reused, so it is cleared for each row to drop the previous row's
                // text.
                line.setLength(0);
                for (int i = 1; i <= columns.getColumnCount(); ++i)
                {
                    // getString gives null for SQL NULL, and append prints it as "null".
                    line.append(i > 1 ? " | " : "").append(rows.getString(i));
                }
                System.out.println(line);
            }
            System.out.println();
            System.out.println("Tables:");
            // Catalog "demo", any schema, "%" for every table name, and null for every table type.
            // This runs inside the outer try, so the connection is still open.
            try (ResultSet tables = connection.getMetaData().getTables("demo", null, "%", null))
            {
                while (tables.next())
                {
                    System.out.println(tables.getString("TABLE_SCHEM") + "." + tables.getString("TABLE_NAME")
                        + " (" + tables.getString("TABLE_TYPE") + ")");
                }
            }
        }
    }
}
