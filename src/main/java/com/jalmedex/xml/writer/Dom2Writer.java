/*
 * Serializes a DOM Document or Element to a Writer through one Transformer shared by every
 * instance, built on first use from the copy stylesheet below. Each call builds output properties
 * from the calling instance's fields and applies them just before the transform. Failures to build
 * or run the Transformer are logged and rethrown as IOException with the cause kept.
 */
package com.jalmedex.xml.writer;

import com.jalmedex.logger.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Dom2Writer {

    // Type-of-output values
    public static final String FORMAT_TEXT = "text";
    public static final String FORMAT_HTML = "html";
    public static final String FORMAT_XML  = "xml";

    private static final boolean LOG_ERRORS = true;

    /**
     * Passed as the output method, so it should be one of the FORMAT_ constants above.
     */
    private String type = FORMAT_XML;
    private boolean indent = true;
    private int indentSize = 2;
    private boolean omitXmlDeclaration = false;
    private boolean standalone=false;

    /**
     * Created once at class load from whatever JAXP implementation the system properties select.
     */
    private static final TransformerFactory tfactory = TransformerFactory.newInstance();
    private static Transformer serializer;

    /**
     * Copies the node but the whitespace-only text beside elements, which a document read from an
     * indented file holds: the indenting output adds its own, so the text would add up at each save.
     */
    private static final String COPY_WITHOUT_INDENTATION =
        "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:template match='@*|node()'><xsl:copy><xsl:apply-templates select='@*|node()'/></xsl:copy></xsl:template>"
        + "<xsl:template match='text()[not(normalize-space())][../*]'/>"
        + "</xsl:stylesheet>";

    //
    // Constructors
    //

    public Dom2Writer() {
    }

    //
    // Public methods
    //

    public void print(Document xmlDoc, Writer out)
        throws IOException {

        _print(xmlDoc, out);

    } // print(Document):void

    public void print(Element xmlElem, Writer out)
        throws IOException {

        _print(xmlElem, out);

    } // print(Element):void

    protected void _print(Node xmlData, Writer out)
        throws IOException {

        // The class lock makes sure only one Transformer is ever built; if building fails,
        // serializer stays null and the next call tries again.
        synchronized (Dom2Writer.class) {
            if (serializer==null)  {
                try {
                    serializer=tfactory.newTransformer(new StreamSource(new StringReader(COPY_WITHOUT_INDENTATION)));
                }
                catch(TransformerConfigurationException tce)   {
                    if(LOG_ERRORS)
                        Log.exception(tce, "creating DOM serializer", true);

                    throw new IOException(tce.toString(), tce);
                }
            }
        }

        // Rebuilt on each call, so instances with different settings can share the one serializer
        // without seeing each other's options.
        final Properties oprops = new Properties();
        oprops.put(OutputKeys.METHOD, type);
        oprops.put(OutputKeys.INDENT, indent ? "yes" : "no");
        // Extension key read by transformers that honor it; with indentSize 2 each nested element
        // is indented two more spaces.
        oprops.put("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indentSize));
        // Left unset when false, so the declaration carries no standalone attribute.
        if (standalone)
            oprops.put(OutputKeys.STANDALONE, "yes");
        oprops.put(OutputKeys.OMIT_XML_DECLARATION, omitXmlDeclaration ? "yes" : "no");


        // Synchronizing on the serializer because Transformer is *NOT* thread-safe
        synchronized(serializer) {

            // Setting the properties inside the same lock as the transform keeps another thread
            // from swapping them in between.
            serializer.setOutputProperties(oprops);

            try {

                serializer.transform(
                      new DOMSource(xmlData),
                      new StreamResult(out));

            } catch (TransformerException te) {

                  if(LOG_ERRORS)
                      Log.exception(te, "serializing DOM",true);

                  throw new IOException(te.toString(), te);
            }
        }

    } // _print(Node,Writer):void

} // class Dom2Writer
