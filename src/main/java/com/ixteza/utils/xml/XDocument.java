package com.ixteza.utils.xml;

import com.ixteza.xplatform.XPlatformException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A DOM document parsed from XML text.
 */
public class XDocument
{
    private final Document document;

    /**
     * Parses the supplied XML text into a document.
     *
     * @param xml the XML text to parse
     * @throws XPlatformException if the text is not well-formed XML
     */
    public XDocument(String xml)
    {
        try
        {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e)
        {
            throw new XPlatformException("Error parsing XML: " + e.getMessage(), e);
        }
    }

    /**
     * Gets the root node of the document.
     *
     * @return the document element
     */
    public Node getRootNode()
    {
        return document.getDocumentElement();
    }
}
