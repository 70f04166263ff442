/*
 * Zips the directory named by the first argument into a temporary file and extracts it into a
 * temporary directory. It then prints the file count of each tree and lists every extracted file
 * relative to that directory. Next it fills a table in an in-memory H2 database with two rows,
 * prints the column listing XML for that table, and prints the query rows appended under a <rows/>
 * element. The print helper writes any DOM node as indented text without an XML declaration.
 */
import com.ixteza.utils.DBUtils;
import com.ixteza.utils.FileIO;
import com.ixteza.utils.FileUtils;
import com.ixteza.utils.ZipUtils;
import com.ixteza.utils.xml.XDocument;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Zips a directory, extracts it again, and prints some table XML from an in-memory H2 database.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        // The first argument must name the directory to zip; running with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        File source = new File(args[0]);
        File zip = File.createTempFile("example", ".zip");
        File out = Files.createTempDirectory("example").toFile();
        ZipUtils.createZip(source, zip);
        ZipUtils.extractZip(zip, out);
        System.out.println("files in " + source + ": " + FileIO.countFiles(source));
        System.out.println("files extracted: " + FileIO.countFiles(out));
        // listFiles returns a raw List, so the loop variable is Object and each entry is cast back
        // to File.
        for (Object file : FileIO.listFiles(out))
        {
            // Taking the path relative to out drops the temporary directory prefix from each
            // printed line.
            System.out.println("  " + FileUtils.findRelativePath(out.getPath(),
                    ((File) file).getPath()));
        }

        // A URL with no database name gives a private in-memory database that is discarded once
        // this connection is closed.
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:");
        conn.createStatement().execute("CREATE TABLE person (id INT PRIMARY KEY, name VARCHAR(50))");
        PreparedStatement insert = conn.prepareStatement("INSERT INTO person VALUES (?, ?)");
        String[] names = {"Ada", "Alan"};
        for (int i = 0; i < names.length; i++)
        {
            insert.setInt(1, i + 1);
            insert.setString(2, names[i]);
            insert.executeUpdate();
        }
        // The table name is given in upper case because H2 stores unquoted identifiers in upper
        // case, and the metadata lookup compares names exactly.
        print(DBUtils.listColumns(conn, "PERSON").getRootNode());
        // Parsing "<rows/>" yields an element that belongs to a document, so extractData has a
        // parent to which it can append record elements.
        Element rows = (Element) new XDocument("<rows/>").getRootNode();
        DBUtils.extractData(conn.createStatement().executeQuery("SELECT * FROM person"), rows);
        print(rows);
        conn.close();
    }

    private static void print(Node node) throws Exception
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        // Wrapping a single node rather than the whole document serialises only that node's
        // subtree.
        transformer.transform(new DOMSource(node), new StreamResult(writer));
        System.out.println(writer);
    }
}
