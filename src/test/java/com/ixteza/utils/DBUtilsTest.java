/*
 * Tests DBUtils against an in-memory H2 database that is created fresh for every test. The
 * database holds an item table with two rows: row 1 has an XML-like name and date, time and
 * timestamp values, and row 2 has markup that is not valid XML and NULL temporal columns. The
 * tests cover the XML listings of tables and columns, the closing of the metadata result sets, the
 * conversion of query rows into record elements, and XML Schema date formatting and parsing. The
 * extract helper also checks that extractData reports both rows.
 */
package com.ixteza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixteza.utils.xml.XDocument;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DBUtilsTest
{
    /**
     * A new connection is opened in setUp and closed in tearDown, and because the database is
     * unnamed each test starts from an empty database.
     */
    private Connection conn;

    @Before
    public void setUp() throws Exception
    {
        conn = DriverManager.getConnection("jdbc:h2:mem:");
        conn.createStatement().execute("CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(200),"
                + " d DATE, t TIME, ts TIMESTAMP)");
        // The leap day and the .750 fraction of a second let the formatting tests show that the
        // date is kept exactly and the milliseconds are dropped.
        insert(1, "<a><b>x</b></a>", Date.valueOf("2024-02-29"), Time.valueOf("13:45:10"),
                Timestamp.valueOf("2024-02-29 13:45:10.750"));
        // "<not xml>" cannot be parsed as XML, so it checks that such text survives as plain text,
        // and the nulls check how SQL NULL is rendered.
        insert(2, "<not xml>", null, null, null);
    }

    @After
    public void tearDown() throws Exception
    {
        conn.close();
    }

    private void insert(int id, String name, Date d, Time t, Timestamp ts) throws Exception
    {
        PreparedStatement ps = conn.prepareStatement("INSERT INTO item VALUES (?, ?, ?, ?, ?)");
        ps.setInt(1, id);
        ps.setString(2, name);
        ps.setDate(3, d);
        ps.setTime(4, t);
        ps.setTimestamp(5, ts);
        ps.executeUpdate();
    }

    private Element extract(String sql) throws Exception
    {
        Element root = (Element) new XDocument("<rows/>").getRootNode();
        // extractData returns the number of rows it converted; every query passed in selects all
        // rows of item, so the count must be 2.
        assertEquals(2, DBUtils.extractData(conn.createStatement().executeQuery(sql), root));
        return root;
    }

    private static String text(Element root, String name, int row)
    {
        // getElementsByTagName searches all descendants in document order, so row picks the nth
        // element with that name across all records.
        return root.getElementsByTagName(name).item(row).getTextContent();
    }

    @Test
    public void testListTables() throws Exception
    {
        // A view is added so that the test can check that listTables reports views as well as
        // tables.
        conn.createStatement().execute("CREATE VIEW item_view AS SELECT id FROM item");
        Element root = (Element) DBUtils.listTables(conn).getRootNode();
        assertEquals("table_list", root.getNodeName());
        List<String> names = new ArrayList<String>();
        NodeList records = root.getElementsByTagName("record");
        for (int i = 0; i < records.getLength(); i++)
        {
            names.add(text((Element) records.item(i), "TABLE_NAME", 0));
        }
        // containsAll only requires both names to be present, so any other entries in the listing
        // do not fail the test.
        assertTrue(names.containsAll(Arrays.asList("ITEM", "ITEM_VIEW")));
    }

    @Test
    public void testListColumns() throws Exception
    {
        // The expected output holds a list element with one record per column and a primary_keys
        // element with one record per key column.
        Element root = (Element) DBUtils.listColumns(conn, "ITEM").getRootNode();
        Element list = (Element) root.getElementsByTagName("list").item(0);
        Element keys = (Element) root.getElementsByTagName("primary_keys").item(0);
        assertEquals(5, list.getElementsByTagName("record").getLength());
        // Index 1 is the second column in declaration order, which is NAME.
        assertEquals("NAME", text(list, "COLUMN_NAME", 1));
        assertEquals(1, keys.getElementsByTagName("record").getLength());
        assertEquals("ID", text(keys, "COLUMN_NAME", 0));
    }

    @Test
    public void testListTablesAndListColumnsCloseTheirResultSets() throws Exception
    {
        // The real metadata object is captured first, so the proxied calls can be delegated to it.
        final DatabaseMetaData dmd = conn.getMetaData();
        final List<ResultSet> opened = new ArrayList<ResultSet>();
        InvocationHandler recorder = new InvocationHandler()
        {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                // Calling getMetaData on the proxy connection returns a proxy DatabaseMetaData
                // that uses this same handler, so every metadata call goes through the recorder.
                if (method.getName().equals("getMetaData"))
                {
                    return Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[]{DatabaseMetaData.class}, this);
                }
                // Each delegated metadata call is treated as returning a ResultSet, and each one
                // is recorded so its state can be checked afterwards.
                Object result = method.invoke(dmd, args);
                opened.add((ResultSet) result);
                return result;
            }
        };
        Connection recording = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Connection.class}, recorder);
        DBUtils.listTables(recording);
        DBUtils.listColumns(recording, "ITEM");
        // Three result sets are expected: one from listTables and two from listColumns, one for
        // the columns and one for the primary keys.
        assertEquals(3, opened.size());
        for (ResultSet rs : opened)
        {
            // After both methods have returned, each recorded result set must already be closed.
            assertTrue(rs.isClosed());
        }
    }

    @Test
    public void testExtractData() throws Exception
    {
        Element root = extract("SELECT id, d, t, ts FROM item ORDER BY id");
        assertEquals(2, root.getElementsByTagName("record").getLength());
        assertEquals("1", text(root, "ID", 0));
        assertEquals("2024-02-29", text(root, "D", 0));
        assertEquals("13:45:10", text(root, "T", 0));
        // The timestamp 2024-02-29 13:45:10.750 comes out as date T time, with the .750 fraction
        // dropped.
        assertEquals("2024-02-29T13:45:10", text(root, "TS", 0));
        // SQL NULL gives an empty element.
        assertEquals("", text(root, "D", 1));
    }

    @Test
    public void testExtractDataEmbedsXmlAndKeepsMarkupLikeText() throws Exception
    {
        // Row 1's name is expected to be parsed and embedded as child elements (<a><b>x</b></a>),
        // while row 2's markup stays as literal text.
        Element root = extract("SELECT name FROM item ORDER BY id");
        Element embedded = (Element) root.getElementsByTagName("NAME").item(0);
        assertEquals("a", embedded.getFirstChild().getNodeName());
        assertEquals("x", ((Element) embedded.getFirstChild()).getElementsByTagName("b").item(0)
                .getTextContent());
        assertEquals("<not xml>", text(root, "NAME", 1));
    }

    @Test
    public void testExtractDataInvalidColumnName() throws Exception
    {
        Element root = (Element) new XDocument("<rows/>").getRootNode();
        // With the extra argument true, the column labelled "ID + 1", which is not a valid XML
        // name, is expected as a VALUE element that carries the label in a column_name attribute.
        DBUtils.extractData(conn.createStatement().executeQuery(
                "SELECT id + 1 FROM item ORDER BY id"), root, true);
        Element value = (Element) root.getElementsByTagName("VALUE").item(0);
        // The first row has id 1, so the expression gives 1 + 1 = 2.
        assertEquals("2", value.getTextContent());
        assertEquals("ID + 1", value.getAttribute("column_name"));
    }

    @Test
    public void testFormatAndParseSQLDateForXSD() throws Exception
    {
        assertEquals("2024-02-29", DBUtils.formatSQLDateForXSD(Date.valueOf("2024-02-29")));
        assertEquals("13:45:10", DBUtils.formatSQLDateForXSD(Time.valueOf("13:45:10")));
        assertEquals("2024-02-29T13:45:10",
                DBUtils.formatSQLDateForXSD(Timestamp.valueOf("2024-02-29 13:45:10.750")));
        // The Types constant chooses the SQL class that is built, so each call here is the reverse
        // of one formatting case above.
        assertEquals(Date.valueOf("2024-02-29"), DBUtils.parseSQLDateFromXSD("2024-02-29", Types.DATE));
        assertEquals(Time.valueOf("13:45:10"), DBUtils.parseSQLDateFromXSD("13:45:10", Types.TIME));
        // The schema string has no fraction of a second, so the parsed Timestamp has zero
        // nanoseconds and equals one built without a fraction.
        assertEquals(Timestamp.valueOf("2024-02-29 13:45:10"),
                DBUtils.parseSQLDateFromXSD("2024-02-29T13:45:10", Types.TIMESTAMP));
    }
}
