package com.ixteza.utils;

import com.ixteza.utils.xml.XDocument;
import com.ixteza.xplatform.XPlatformException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Some useful SQL/JDBC utilities.
 */
public final class DBUtils
{
    /**
     * The patterns follow the XML Schema lexical forms without fractional seconds or time zone.
     * SimpleDateFormat uses the JVM default time zone for both formatting and parsing, so values
     * round-trip only under the same zone.
     */
    private static final String SCHEMA_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String SCHEMA_DATE_FORMAT = "yyyy-MM-dd";
    private static final String SCHEMA_TIME_FORMAT = "HH:mm:ss";

    /**
     * Private constructor.
     */
    private DBUtils()
    {
    }

    /**
     * Lists the tables for a given connection.
     *
     * @param conn the connection to list tables for
     * @return an xdocument containing the list of tables for the connection
     * @throws SQLException on an error reading metadata
     */
    public static XDocument listTables(Connection conn)
            throws SQLException
    {
        DatabaseMetaData dmd = conn.getMetaData();
        // Null catalog, schema and name pattern select every table and view the driver reports,
        // across all schemas.
        ResultSet tables = dmd.getTables(null, null, null, new String[]{"TABLE", "VIEW"});

        XDocument tablesDoc = new XDocument("<table_list/>");
        // Upper-casing keeps element names such as TABLE_NAME independent of the case the driver
        // uses for its metadata columns.
        try
        {
            extractData(tables, (Element) tablesDoc.getRootNode(), true);
        } finally
        {
            tables.close();
        }

        return tablesDoc;
    }

    /**
     * Lists the columns and primary keys of a given table.
     *
     * @param conn      the connection to list columns for
     * @param tableName the table name to list columns on
     * @return an xdocument containing the list of columns for the table using the conection
     * @throws SQLException on an error reading metadata
     */
    public static XDocument listColumns(Connection conn, String tableName)
            throws SQLException
    {
        DatabaseMetaData dmd = conn.getMetaData();
        // getColumns treats the name as a LIKE pattern, so '_' or '%' in tableName can match other
        // tables as well. getPrimaryKeys takes the exact name.
        ResultSet columns = dmd.getColumns(null, null, tableName, null);
        ResultSet pks = dmd.getPrimaryKeys(null, null, tableName);

        XDocument columnsDoc = new XDocument("<columns><list/><primary_keys/></columns>");
        // These casts rely on the template above having no whitespace between elements. A text
        // node in between would be returned here instead of an element.
        Element listElem = (Element) columnsDoc.getRootNode().getFirstChild();
        Element pkElem = (Element) listElem.getNextSibling();
        try
        {
            extractData(columns, listElem, true);
            extractData(pks, pkElem, true);
        } finally
        {
            columns.close();
            pks.close();
        }

        return columnsDoc;
    }

    /**
     * Extracts data from a result set and appends it to the supplied statement element. The
     * resulting format is in the following style:
     * <p><code>
     * &lt;element&gt;<br>
     * &lt;record&gt<br>
     * &lt;column1&gt;value1&lt;/column1&gt;<br>
     * &lt;column2&gt;value1&lt;/column2&gt;<br>
     * ...<br>
     * &lt;/record&gt;<br>
     * &lt;record&gt<br>
     * &lt;column1&gt;value2&lt;/column1&gt;<br>
     * &lt;column2&gt;value2&lt;/column2&gt;<br>
     * ...<br>
     * &lt;/record&gt;<br>
     * &lt;/element&gt;<br>
     * </code>
     *
     * @param resultSet the result set to extract data from
     * @param statement the element to use as the root element
     * @return the number of records added
     * @throws SQLException on a JDBC error
     */
    public static int extractData(ResultSet resultSet, Element statement)
            throws SQLException
    {
        return extractData(resultSet, statement, false);
    }

    /**
     * Extracts data from a result set and appends it to the supplied statement element. The
     * resulting format is in the following style:
     * <p><code>
     * &lt;element&gt;<br>
     * &lt;record&gt<br>
     * &lt;column1&gt;value1&lt;/column1&gt;<br>
     * &lt;column2&gt;value1&lt;/column2&gt;<br>
     * ...<br>
     * &lt;/record&gt;<br>
     * &lt;record&gt<br>
     * &lt;column1&gt;value2&lt;/column1&gt;<br>
     * &lt;column2&gt;value2&lt;/column2&gt;<br>
     * ...<br>
     * &lt;/record&gt;<br>
     * &lt;/element&gt;<br>
     * </code>
     *
     * @param resultSet    the result set to extract data from
     * @param statement    the element to use as the root element
     * @param makeUpperCase if true, column names will be uppercase in the document. Otherwise,
     *                     they are left as returned by the driver
     * @return the number of records added
     * @throws SQLException on a JDBC error
     */
    public static int extractData(ResultSet resultSet, Element statement, boolean makeUpperCase)
            throws SQLException
    {
        // The result set is read to its end and left open; closing it stays with the caller.
        ResultSetMetaData metadata = resultSet.getMetaData();
        int columnsCount = metadata.getColumnCount();
        String columnName = "";
        String value = "";
        int rowCount = 0;
        Element record;
        Element column;

        Document domQueryResult = statement.getOwnerDocument();
        // Each row yields one record element, appended in result set order, so the return value
        // equals the number of record children added.
        while (resultSet.next())
        {
            record = domQueryResult.createElement("record");
            statement.appendChild(record);

            // JDBC column indexes run from 1 to the column count inclusive.
            for (int i = 1; i <= columnsCount; i++)
            {
                columnName = metadata.getColumnName(i);
                if (columnName == null || columnName.equals(""))
                {
                    columnName = "value";
                }

                // Some database may return sql functions as column names.
                // As we cannot create elements with such names,
                // we use them to create a default "value" element instead and add
                // the function in the attribute 'column_name'.
                boolean colNameInvalid = false;
                if (!StringUtils.isValidXMLName(columnName))
                {
                    columnName = "value";
                    colNameInvalid = true;
                }

                // Date, time and timestamp columns go through formatSQLDateForXSD so they come out
                // in XSD form rather than the driver's own string form. Every other type uses
                // getString.
                int columnType = metadata.getColumnType(i);

                try
                {
                    switch (columnType)
                    {
                        case Types.DATE:
                            value = formatSQLDateForXSD(resultSet.getDate(i));
                            break;
                        case Types.TIME:
                            value = formatSQLDateForXSD(resultSet.getTime(i));
                            break;
                        case Types.TIMESTAMP:
                            value = formatSQLDateForXSD(resultSet.getTimestamp(i));
                            break;

                        default:
                            value = resultSet.getString(i);
                    }
                } catch (ParseException pe)
                {
                    // This keeps SQLException as the only checked exception of the method, with
                    // the cause preserved.
                    throw new SQLException("Error parsing value for " + columnName + " : "
                            + pe.getMessage(), pe);
                }

                // SQL NULL and an empty string both end up as an empty element, so the two cannot
                // be told apart in the document.
                if (value == null)
                {
                    value = "";
                }

                // Upper-casing is applied after the fallback, so a missing or invalid name becomes
                // VALUE.
                if (makeUpperCase)
                {
                    columnName = columnName.toUpperCase();
                }
                column = domQueryResult.createElement(columnName);

                if (colNameInvalid)
                {
                    // The name is re-read from metadata because columnName now holds the fallback.
                    column.setAttribute("column_name", metadata.getColumnName(i));
                }

                if (value != null && !value.equals(""))
                {
                    // A value that begins with '<' and ends with '>' is tried as XML and embedded
                    // as a subtree rather than as escaped text.
                    if (value.substring(0, 1).equals("<")
                            && value.substring(value.length() - 1, value.length()).equals(">"))
                    {
                        try
                        {
                            // importNode is needed because the parsed root belongs to a different
                            // Document; a deep import copies its whole subtree.
                            Node childElement = new XDocument(value).getRootNode();
                            column.appendChild(column.getOwnerDocument().
                                    importNode(childElement, true));
                        } catch (XPlatformException e)
                        {
                            // Values that only look like markup but fail to parse are kept as
                            // plain text.
                            column.appendChild(domQueryResult.createTextNode(value));
                        }
                    } else
                    {
                        column.appendChild(domQueryResult.createTextNode(value));
                    }
                } else
                {
                    // An empty text node still leaves the column element in place, so every record
                    // has one element per column.
                    column.appendChild(domQueryResult.createTextNode(value));
                }

                record.appendChild(column);
            }
            rowCount++;
        }
        return rowCount;
    }

    /**
     * Formats a sql date into an xsd friendly string.
     *
     * @param date the date to format
     * @return the formatted date string
     * @throws ParseException if an error occurs parsing the date
     */
    public static String formatSQLDateForXSD(Date date)
            throws ParseException
    {
        // A null value formats to an empty string, the same form used for SQL NULL in extractData.
        if (date == null)
            return "";

        // A new SimpleDateFormat is made per call because the class is not thread-safe and this
        // method is static. The argument must be a java.sql.Date, Time or Timestamp; no formatter
        // is chosen for any other Date type.
        SimpleDateFormat formatter = null;
        if (date instanceof java.sql.Date)
        {
            formatter = new SimpleDateFormat(SCHEMA_DATE_FORMAT);
        } else if (date instanceof Time)
        {
            formatter = new SimpleDateFormat(SCHEMA_TIME_FORMAT);
        } else if (date instanceof Timestamp)
        {
            // Fractional seconds are dropped: a Timestamp at 12:00:00.750 formats the same as one
            // at 12:00:00.000.
            formatter = new SimpleDateFormat(SCHEMA_DATE_TIME_FORMAT);
        }

        return formatter.format(date);
    }

    /**
     * Parses an xsd formatted date string and converts it to the appropriate SQL type.
     *
     * @param dateString the date string to parse
     * @param type       the target JDBC type to parse
     * @return the parsed java SQL date
     * @throws ParseException if a parsing error occurs
     */
    public static Date parseSQLDateFromXSD(String dateString, int type)
            throws ParseException
    {
        // Null or empty input yields null, the inverse of the empty string produced by
        // formatSQLDateForXSD.
        if (dateString == null || dateString.equals(""))
            return null;

        SimpleDateFormat formatter = null;
        if (type == Types.DATE)
        {
            formatter = new SimpleDateFormat(SCHEMA_DATE_FORMAT);
            // parse reads from the start of the string and may ignore trailing text, so a full
            // date-time string is accepted here with its time part discarded. Parsing is lenient
            // by default, so out-of-range fields roll over instead of failing.
            Date d = formatter.parse(dateString);
            return new java.sql.Date(d.getTime());
        } else if (type == Types.TIME)
        {
            formatter = new SimpleDateFormat(SCHEMA_TIME_FORMAT);
            Date d = formatter.parse(dateString);
            // The date part of the result is the epoch day, since the pattern carries only hours,
            // minutes and seconds.
            return new Time(d.getTime());
        } else if (type == Types.TIMESTAMP)
        {
            formatter = new SimpleDateFormat(SCHEMA_DATE_TIME_FORMAT);
            Date d = formatter.parse(dateString);
            return new Timestamp(d.getTime());
        }
        // Types other than DATE, TIME and TIMESTAMP also yield null, so a null result does not
        // mean the input was empty.
        return null;
    }
}
