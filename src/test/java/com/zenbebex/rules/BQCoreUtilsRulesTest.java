/*
 * Calls helpers of the driver's BigQuery layer directly, without the StandIn server. The tests
 * cover parsing of the URL sub-name into Properties, translation of JDBC escapes, mapping between
 * BigQuery type names and java.sql.Types, rendering of parameter values as text, conversion of
 * Unix seconds to Timestamp and numbering of column positions. Only the last test builds a
 * connection, from the driver's environment with no URL.
 */
package com.zenbebex.rules;

import com.google.api.services.bigquery.model.TableFieldSchema;
import com.zenbebex.dsi.dataengine.utilities.ParameterInputValue;
import com.zenbebex.dsi.dataengine.utilities.ParameterMetadata;
import com.zenbebex.dsi.dataengine.utilities.ParameterType;
import com.zenbebex.dsi.dataengine.utilities.TypeMetadata;
import com.zenbebex.zenbebex.core.BQConnection;
import com.zenbebex.zenbebex.core.BQConnectionOptions.QueryDialect;
import com.zenbebex.zenbebex.core.BQDriver;
import com.zenbebex.zenbebex.dataengine.metadata.BQColumnMetadata;
import com.zenbebex.zenbebex.dataengine.metadata.BQMetadataUtils;
import com.zenbebex.zenbebex.utils.BQCoreUtils;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules of the BigQuery layer's utilities: URL parsing, JDBC escapes, type mapping and column
 * positions.
 */
class BQCoreUtilsRulesTest
{
    @Test
    void urlIsParsedIntoHostPortAndSettings()
    {
        Properties props = new Properties();
        // "//", then host with scheme and path, ":" port, then ";"-separated key=value settings;
        // the colon after https is not taken for the port's, and a trailing ";" is accepted.
        assertTrue(BQCoreUtils.parseSubName("//https://www.googleapis.com/bigquery/v2:443;ProjectId=p;Timeout=5;", props));
        assertEquals("https://www.googleapis.com/bigquery/v2", props.get("Host"));
        assertEquals("443", props.get("Port"));
        assertEquals("p", props.get("ProjectId"));
        assertEquals("5", props.get("Timeout"));
        // Each of these is rejected: no leading "//", no port, a port "80x" that is not a number,
        // and a setting without "=".
        assertFalse(BQCoreUtils.parseSubName("http://localhost:80", new Properties()));
        assertFalse(BQCoreUtils.parseSubName("//http://localhost/bigquery/v2", new Properties()));
        assertFalse(BQCoreUtils.parseSubName("//localhost:80x", new Properties()));
        assertFalse(BQCoreUtils.parseSubName("//localhost:80;ProjectId", new Properties()));
    }

    @Test
    void jdbcEscapesAreTranslatedOutsideQuotes()
    {
        // Nested escapes are translated from the inside out; fn braces are dropped, d, t and ts
        // become DATE, TIME and TIMESTAMP literals, and uppercase TS is accepted.
        assertEquals("select UCASE(LCASE(name)), DATE '2024-01-01', TIME '08:00:00', TIMESTAMP '2024-01-01 00:00:00'",
            BQCoreUtils.translateJDBCScalarEscapes(
                "select {fn UCASE({fn LCASE(name)})}, {d '2024-01-01'}, {t '08:00:00'}, {TS '2024-01-01 00:00:00'}"));
        // Braces inside single quotes or backticks are left as they are.
        assertEquals("select '{d x}', `{fn y}` from t", BQCoreUtils.translateJDBCScalarEscapes(
            "select '{d x}', `{fn y}` from t"));
    }

    /**
     * Builds a schema field named c with the given type name.
     */
    private static TableFieldSchema field(String in_type)
    {
        return new TableFieldSchema().setName("c").setType(in_type);
    }

    /**
     * Wraps the value as input parameter 1 of the given SQL type and returns the driver's text for
     * it.
     */
    private static String text(int in_type, Object in_value)
    {
        return BQCoreUtils.getParamValueAsText(
            new ParameterInputValue(new ParameterMetadata(1, ParameterType.INPUT, (short) in_type), in_value));
    }

    @Test
    void typesMapBothWays()
    {
        // FLOAT maps to DOUBLE, DATETIME to VARCHAR, and NUMERIC to OTHER, the 1111 seen in
        // getColumns.
        assertEquals(Types.BIGINT, BQCoreUtils.bigqueryToSqlTypeConverter("INT64"));
        assertEquals(Types.DOUBLE, BQCoreUtils.bigqueryToSqlTypeConverter("FLOAT"));
        assertEquals(Types.VARCHAR, BQCoreUtils.bigqueryToSqlTypeConverter("DATETIME"));
        assertEquals(Types.OTHER, BQCoreUtils.bigqueryToSqlTypeConverter("NUMERIC"));
        // The name reported depends on the dialect: INT64 becomes INTEGER in legacy, BOOLEAN
        // becomes BOOL in standard.
        assertEquals("INTEGER", BQCoreUtils.getBqTypeFromDialect(QueryDialect.BIG_QUERY, field("INT64")));
        assertEquals("BOOL", BQCoreUtils.getBqTypeFromDialect(QueryDialect.SQL, field("BOOLEAN")));
        // Several JDBC types fold onto one BigQuery type: INTEGER to INT64, REAL to FLOAT64,
        // NVARCHAR to STRING.
        assertEquals("INT64", BQCoreUtils.convertSqlTypeToBigQueryType((short) Types.INTEGER));
        assertEquals("FLOAT64", BQCoreUtils.convertSqlTypeToBigQueryType((short) Types.REAL));
        assertEquals("BYTES", BQCoreUtils.convertSqlTypeToBigQueryType((short) Types.VARBINARY));
        assertEquals("STRING", BQCoreUtils.convertSqlTypeToBigQueryType((short) Types.NVARCHAR));

        // A null value gives null, not the text "null".
        assertNull(text(Types.BIGINT, null));
        assertEquals("AQL/", text(Types.VARBINARY, new byte[] { 1, 2, -1 }));
        // The scale is kept, so the trailing zero stays: "12.50".
        assertEquals("12.50", text(Types.DECIMAL, new BigDecimal("12.50")));
        assertEquals("true", text(Types.BOOLEAN, Boolean.TRUE));
        Timestamp timestamp = Timestamp.from(Instant.parse("2024-02-29T12:34:56.789012Z"));
        // All six fractional digits of the Timestamp's nanoseconds are kept.
        assertEquals("2024-02-29 12:34:56.789012", text(Types.TIMESTAMP, timestamp));
        // The seconds' fraction 0.789012 becomes the microseconds of the result.
        assertEquals(Instant.parse("2024-02-29T12:34:56.789012Z"),
            BQCoreUtils.convertUnixToTimestamp(1709210096.789012).toInstant());
        // -0.5 s lands half a second before the epoch, not after it.
        assertEquals(Instant.parse("1969-12-31T23:59:59.5Z"), BQCoreUtils.convertUnixToTimestamp(-0.5).toInstant());
    }

    @Test
    void columnPositionsRestartForEachTableOfEachDataset() throws Exception
    {
        // Two columns of shop.products and one of stats.products: the same table name in another
        // dataset.
        List<BQColumnMetadata> columns = new ArrayList<>();
        for (String table : new String[] {"shop.products", "shop.products", "stats.products"})
        {
            BQColumnMetadata column = new BQColumnMetadata(TypeMetadata.createTypeMetadata((short) Types.BIGINT));
            column.setSchemaName(table.split("\\.")[0]);
            column.setTableName(table.split("\\.")[1]);
            columns.add(column);
        }
        // The connection comes from the driver's environment and is cast to BQConnection.
        BQConnection connection = (BQConnection) new BQDriver().createEnvironment().createConnection();
        // Positions count up per dataset and table: 1 and 2 for shop.products, then back to 1 for
        // stats.products despite the same table name.
        new BQMetadataUtils(null, connection).fillColumnPositions(columns);
        assertEquals(List.of(1, 2, 1), columns.stream().map(BQColumnMetadata::getPosition).toList());
    }
}
