package com.zenbebex.rules;

import com.zenbebex.dsi.core.interfaces.IConnection;
import com.zenbebex.dsi.core.utilities.ConnPropertyKey;
import com.zenbebex.dsi.core.utilities.ConnSettingRequestMap;
import com.zenbebex.dsi.core.utilities.ConnSettingResponseMap;
import com.zenbebex.dsi.core.utilities.Variant;
import com.zenbebex.dsi.dataengine.filters.LikeFilter;
import com.zenbebex.dsi.dataengine.utilities.DataWrapper;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.zenbebex.dsi.exceptions.BadAttrValException;
import com.zenbebex.dsi.exceptions.IncorrectTypeException;
import com.zenbebex.dsi.exceptions.NumericOverflowException;
import com.zenbebex.zenbebex.core.BQConnection;
import com.zenbebex.zenbebex.core.BQDriver;
import com.zenbebex.zenbebex.exceptions.BQMessageKey;
import com.zenbebex.support.exceptions.ErrorException;
import org.junit.jupiter.api.Test;

import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules of the DSI layer the jobs rest on: Variant, LIKE patterns, connection properties,
 * settings and message wording.
 */
class DsiRulesTest
{
    @Test
    void variantChecksTypesAndRangesAndConverts() throws Exception
    {
        assertThrows(IncorrectTypeException.class, () -> new Variant(Variant.TYPE_UINT32, 5));
        assertThrows(IncorrectTypeException.class, () -> new Variant(9, "x"));
        assertThrows(NumericOverflowException.class, () -> new Variant(Variant.TYPE_UINT32, 1L << 32));
        assertThrows(NumericOverflowException.class, () -> new Variant(Variant.TYPE_UINT32, -1L));
        assertNull(new Variant(Variant.TYPE_WSTRING, null).getString());
        assertEquals("128", new Variant(Variant.TYPE_UINT16, (char) 128).getString());
        assertEquals(42, new Variant(" 42 ").getInt());
        assertEquals(4294967295L, new Variant(Variant.TYPE_UINT32, 4294967295L).getLong());
        assertThrows(NumberFormatException.class, () -> new Variant("FOO").getInt());
    }

    private static boolean like(String in_pattern, String in_value)
    {
        DataWrapper value = new DataWrapper();
        value.setVarChar(in_value);
        return new LikeFilter(MetadataSourceColumnTag.TABLE_NAME, in_pattern).filter(value);
    }

    @Test
    void likePatternsFollowJdbc()
    {
        assertTrue(like("pro_ucts", "products"));
        assertFalse(like("pro_ucts", "prooducts"));
        assertTrue(like("%s", "products"));
        assertTrue(like("%", ""));
        assertTrue(like("a\\_b", "a_b"));
        assertFalse(like("a\\_b", "axb"));
        assertTrue(like("a.b", "a.b"));
        assertFalse(like("a.b", "axb"));
        assertFalse(like("products", "Products"));
        assertTrue(LikeFilter.hasWildcard("a%"));
        assertFalse(LikeFilter.hasWildcard("a\\%\\_"));
        assertEquals("a_b", LikeFilter.unescape("a\\_b"));
    }

    @Test
    void connectionHoldsDefaultsAndReportsMissingSettings() throws Exception
    {
        BQDriver driver = new BQDriver();
        IConnection connection = driver.createEnvironment().createConnection();
        assertEquals("`", connection.getProperty(ConnPropertyKey.DSI_IDENTIFIER_QUOTE_CHAR).getString());
        assertEquals("Google BigQuery", connection.getProperty(ConnPropertyKey.DSI_DBMS_NAME).getString());
        assertEquals("Project", connection.getProperty(ConnPropertyKey.DSI_CATALOG_TERM).getString());
        assertEquals("01.00.05.1006", driver.getProperty(5).getString());
        assertThrows(BadAttrValException.class,
            () -> ((BQConnection) connection).setProperty(ConnPropertyKey.DSI_INFO_SCHEMA_VIEWS, new Variant("x")));
        ((BQConnection) connection).setProperty(ConnPropertyKey.DSI_MAX_COLUMNS_IN_GROUP_BY, new Variant("0"));
        ((BQConnection) connection).setProperty(ConnPropertyKey.DSI_SQL92_DATETIME_FUNCTIONS, new Variant("0"));

        ConnSettingRequestMap request = new ConnSettingRequestMap();
        request.setProperty("Host", new Variant("http://localhost/bigquery/v2"));
        request.setProperty("Port", new Variant("1"));
        request.setProperty("AllowLargeResults", new Variant("1"));
        request.setProperty("LargeResultTable", new Variant("t"));
        ConnSettingResponseMap response = connection.updateConnectionSettings(request);
        // No OAuthType means a service account, whose e-mail and key path are missing too.
        assertEquals(4, response.size());
        assertEquals("ProjectId", response.getProperty("projectid").getKey());
        assertEquals("LargeResultDataset", response.getProperty("LargeResultDataset").getKey());
    }

    @Test
    void messagesAreWordedFromTheRegisteredBundles() throws Exception
    {
        BQDriver driver = new BQDriver();
        ErrorException error = BQDriver.s_BQMessages.createGeneralException(
            BQMessageKey.RESULT_INVALID_COLUMN_TYPE_ERR.name(), new String[] { "amount", "NUMERIC" });
        String text = driver.getMessageSource().loadMessage(Locale.US, error.getComponentId(),
            error.getMessageKey(), error.getParameters());
        assertTrue(text.contains("amount") && text.contains("NUMERIC") && !text.contains("{0}"), text);
        String dsiText = driver.getMessageSource().loadMessage(Locale.US, 101, "NOT_IMPLEMENTED");
        assertTrue(dsiText.contains("Not implemented"), dsiText);
    }
}
