package com.obbetec.jxl.helper;

import com.obbetec.jxl.dom.JXLDocument;
import com.obbetec.jxl.dom.JXLElement;
import com.obbetec.jxl.dom.JXLException;
import com.obbetec.jxl.dom.impl.JXLDocumentImpl;
import com.jalmedex.xml.writer.Dom2Writer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
* JXLHelper provides a collection of high-level operations for JXL.
* This helper is used by JXL-based applications to access JXL
* functions without having to interface directly with lower-level
* APIs like the JAXP.
* <p>
* Methods include convenience operations for creating a new
* document, reading a document from XML input, and writing the
* document to XML output.
**/
public class JXLHelper
{

   // ------------------------------------------------------------------------
   //
   // Create Document
   //
   // ------------------------------------------------------------------------

   /**
   * Creates a {@link com.obbetec.jxl.dom.JXLDocument}
   * interface object from an existing XML Document.
   * It is useful for integrating an existing DOM document into
   * a package that only uses the JXL standards the DOM document.
   * <p>
   * @param doc the XML Document
   * @return a new <code>JXLDocument</code>
   * @exception JXLException if the DOM document cannot be opened
   * @see JXLDocumentImpl
   **/
   public static JXLDocument createDocument (Document doc)
      throws JXLException
   {
      // The given DOM is wrapped as is; nothing is parsed or copied here.
      return new JXLDocumentImpl (doc);
   } // createDocument


   /**
   * Creates a new blank {@link com.obbetec.jxl.dom.JXLDocument}
   * interface object with a root node initialized with the given tag.
   * Can be used to create a document from scratch for output.
   * <p>
   * @param rootTagName the name of the root element
   * @return a new <code>JXLDocument</code>.
   * @exception JXLException if the DOM document cannot be created
   * @see JXLDocumentImpl
   **/
   public static JXLDocument createDocument (String rootTagName)
      throws JXLException
   {

      // Use JAXP API to create the blank DOM document
      try
      {
         DocumentBuilderFactory documentBuilderFactory =
               DocumentBuilderFactory.newInstance();
         DocumentBuilder documentBuilder =
               documentBuilderFactory.newDocumentBuilder();
         Document xmlDoc = documentBuilder.newDocument();
         // An invalid tag name makes createElement throw a DOMException. That is unchecked and
         // passes out unconverted.
         Element rootElement = xmlDoc.createElement (rootTagName);
         xmlDoc.appendChild (rootElement);

         // Wrap the DOM in a JXL document class
         return new JXLDocumentImpl (xmlDoc);
      }
      catch (ParserConfigurationException pce)
      {
         throw new JXLException ("Problem with XML parser config", pce);
      }

   } // createDocument



   // ------------------------------------------------------------------------
   //
   // Write Document
   //
   // ------------------------------------------------------------------------
   /**
   * Writes an XML Document to a <code>Writer</code>.
   * Note: Use with caution -- the writer should be encoded in the same format
   * as the XML encoding information.
   * <p>
   * @param doc the document to write
   * @param w the output writer
   * @exception JXLException if there is impairment to the output
   * @exception IOException if there is an error writing the document
   **/
   public static void writeDocument (JXLDocument doc, PrintWriter w)
      throws JXLException, IOException
   {
      // Convert the JXLDocument to a Document and output
      Document xmlDoc = doc.getXmlDocument();
      // A PrintWriter reports write failures only through checkError, never as an IOException. An
      // IOException seen here can only come from the writer call itself.
      new Dom2Writer().print (xmlDoc, w);
   }


   /**
   * Writes an XML Document to a file.
   * The file is written with the platform's default encoding.
   * <p>
   * @param doc the document to write
   * @param f the file
   * @exception JXLException if there is impairment to the output
   * @exception IOException if there is an error writing the document
   *            or creating the file
   **/
   public static void writeDocument (JXLDocument doc, File f)
      throws JXLException, IOException
   {
      // Do not subdivide the responsibility of opening the file for writing
      // (which is aclluay outside the scope of the JXL).

      // Open a stream to the file
      FileWriter fw = null;
      // FileWriter uses the platform default encoding. An encoding named in the document's XML
      // declaration is not applied, so the two can disagree.
      try
      {

    // Open the file and writer for output
    fw = new FileWriter (f);
    // Only fw is closed below. The PrintWriter adds no buffer of its own, so closing fw still
    // flushes all output.
    PrintWriter w = new PrintWriter (fw);

    // Output the document
    writeDocument (doc, w);
    if (w.checkError())
       throw new IOException ("Error writing output file "+f);
    // Closed here, so a failure of the final flush reaches the caller.
    fw.close();

      }
      finally
      {
    // Close the file no matter what
    if (fw != null)
    {
       // Reached with fw still open only after the try block has thrown. A close failure is
       // then only logged, so that exception is not replaced by it.
       try { fw.close(); }
       catch (IOException ioe) {
     System.err.println ("Ignoring error closing output file "+f+" - "+ioe);
       }
    }
      }

   } // writeDocument



   // ------------------------------------------------------------------------
   //
   // Read Document (File)
   //
   // ------------------------------------------------------------------------
   /**
   * Parses an XML file and creates a {@link JXLDocument}
   * from the contents. The XML should contain the following
   * <code>DOCTYPE</code> declaration (replacing "jxl" with the
   * root element's tag name):
   * <pre>
   * &lt;?xml version="1.0"?>
   * &lt;!DOCTYPE jxl SYSTEM "http://..."
   * </pre>
   * <p>
   * Use care when selecting non-validation.  The XML parsing engine
   * <b>may</b> invoke the DTD to fill in sections of the JXLDocument that
   * are not included explicitly (such as handling XML attributes, defaults,
   * etc.). If the JXL is being used to modify documents, then the DTD
   * data should be resolved in the input to ensure the output is a
   * true copy of the input.
   * <p>
   * @param xmlFile the XML file to read in
   * @param validate <code>true</code> to validate the document against
   *            its <code>DOCTYPE</code> declaration; <code>false</code>
   *            to skip metadata processing entirely, which can result
   *            in significant time savings when aplicable
   * @return a new <code>JXLDocument</code>
   * @exception JXLException if the DOM document cannot be opened
   * @see JXLDocumentImpl
   **/
   public static JXLDocument readDocument (File xmlFile, boolean validate)
      throws JXLException
   {
      // A null resolver leaves the parser's default entity resolution in place.
      return readDocument (xmlFile, validate, null);
   } // readDocument


   /**
   * Parses an XML file and creates a {@link JXLDocument}
   * from the contents. The XML should contain the following
   * <code>DOCTYPE</code> declaration (replacing "jxl" with the
   * root element's tag name):
   * <pre>
   * &lt;?xml version="1.0"?>
   * &lt;!DOCTYPE jxl SYSTEM "http://..."
   * </pre>
   * <p>
   * Use care when selecting non-validation.  The XML parsing engine
   * <b>may</b> invoke the DTD to fill in sections of the JXLDocument that
   * are not included explicitly (such as handling XML attributes, defaults,
   * etc.). If the JXL is being used to modify documents, then the DTD
   * data should be resolved in the input to ensure the output is a
   * true copy of the input.
   * <p>
   * @param xmlFile the XML file to read in
   * @param validate <code>true</code> to validate the document against
   *            its <code>DOCTYPE</code> declaration; <code>false</code>
   *            to skip metadata processing entirely, which can result
   *            in significant time savings when aplicable
   * @param resolver the application-specific entity resolver for providing
   *            a DTD or Schema that should be substituted for a
   *            referenced once
   * @return a new <code>JXLDocument</code>
   * @exception JXLException if the DOM document cannot be opened
   * @see JXLDocumentImpl
   **/
   public static JXLDocument readDocument (File xmlFile, boolean validate,
               EntityResolver resolver)
      throws JXLException
   {

      // Open the input stream and pass to the stream-reader
      FileInputStream fis = null;
      try
      {
         fis = new FileInputStream (xmlFile);
         // The DOM is fully built before this returns, so closing the stream in finally cannot cut
         // the parse short.
         InputSource source = new InputSource (fis);
         source.setSystemId (xmlFile.toURI().toString());
         return readDocument (source, validate, resolver);
      }
      catch (FileNotFoundException fnfe)
      {
         // Rethrow as a JXLException with the same message
         throw new JXLException (fnfe.getMessage());
      }
      finally
      {
         if (fis != null)
         {
            try { fis.close(); }
            catch (IOException ioe) {
               System.err.println (
                  "Ignoring error closing input file "+xmlFile+" - "+ioe);
            }
         }
      }

   } // readDocument


   /**
   * Parses an XML resource from the JAR file that may contain
   * a single default JXL document, such as data provided in
   * an add-on library.
   * <p>
   * @param jarFile Jar library file to search and load resource
   * @param path Classpath-pattern path of file to load within Jar library
   * @param validate <code>true</code> to validate the document against
   *            its <code>DOCTYPE</code> declaration; <code>false</code>
   *            to skip metadata processing entirely, which can result
   *            in significant time savings when aplicable
   * @return a new <code>JXLDocument</code>, or <code>null</code> if the
   *         resource is not found
   * @exception JXLException if the DOM document cannot be opened
   * @see #readDocument(File,String,boolean,EntityResolver)
   * @see JXLDocumentImpl
   **/
   public static JXLDocument readDocument (File jarFile, String path,
                                           boolean validate)
      throws JXLException
   {
      return readDocument (jarFile, path, validate, null);
   } // readDocument


   /**
   * Parses an XML resource from the JAR file that may contain
   * a single default JXL document, such as data provided in
   * an add-on library.
   * <p>
   * Use care when selecting non-validation.  The XML parsing engine
   * <b>may</b> invoke the DTD to fill in sections of the JXLDocument that
   * are not included explicitly (such as handling XML attributes, defaults,
   * etc.). If the JXL is being used to modify documents, then the DTD
   * data should be resolved in the input to ensure the output is a
   * true copy of the input.
   * <p>
   * @param jarFile Jar library file to search and load resource
   * @param path Classpath-pattern path of file to load within Jar library
   * @param validate <code>true</code> to validate the document against
   *            its <code>DOCTYPE</code> declaration; <code>false</code>
   *            to skip metadata processing entirely, which can result
   *            in significant time savings when aplicable
   * @param resolver the application-specific entity resolver for providing
   *            a DTD or Schema that should be substituted for a
   *            referenced once (if the parser does not provide its own
   *            built-in)
   * @return a new <code>JXLDocument</code>, or <code>null</code> if the
   *         resource is not found
   * @exception JXLException if the DOM document cannot be opened
   * @see JXLDocumentImpl
   **/
   public static JXLDocument readDocument (File jarFile, String path,
                                           boolean validate,
               EntityResolver resolver)
      throws JXLException
   {

      // Open the input stream and pass to the stream-reader.
      InputStream is = null;
      URLClassLoader jarFileClassloader = null;
      try
      {

         // Create a classloader to read the given JAR file
         URL jarReader = jarFile.toURL();
         // No parent loader is given, so only the bootstrap loader is asked before the jar. A
         // resource with the same path on the application classpath does not shadow the jar's.
         jarFileClassloader =
         new URLClassLoader (new URL [] {jarReader}, null);

         // Attempt to retrieve the pattern requested
         is = jarFileClassloader.getResourceAsStream (path);
         // A path not found in the jar yields null rather than an exception, as the method
         // contract states. Class-loader resource names are relative to the jar root and have no
         // leading slash.
         if (is == null)
         {
            return null;
         }
         else
         {
            return readDocument (is, validate, resolver);
         }
      }
      catch (MalformedURLException m)
      {
         // Rethrow as a JXLException with the same message
         throw new JXLException (m.getMessage());
      }
      finally
      {
         // The resource stream and then the class loader are closed here.
         if (is != null)
         {
            try { is.close(); }
            catch (IOException ioe) {
               System.err.println (
                  "Ignoring error closing input file "+jarFile.getAbsolutePath()+" - "+ioe);
            }
         }
         if (jarFileClassloader != null)
         {
            try { jarFileClassloader.close(); }
            catch (IOException ioe) {
               System.err.println (
                  "Ignoring error closing jar file "+jarFile.getAbsolutePath()+" - "+ioe);
            }
         }
      }

   } // readDocument



   // ------------------------------------------------------------------------
   //
   // Read Document (InputStream)
   //
   // ------------------------------------------------------------------------
   /**
   * Parses an XML file from a raw input stream and creates
   * a {@link JXLDocument} from the contents.
   * <p>
   * Use care when selecting non-validation.  The XML parsing engine
   * <b>may</b> invoke the DTD to fill in sections of the JXLDocument that
   * are not included explicitly (such as handling XML attributes, defaults,
   * etc.). If the JXL is being used to modify documents, then the DTD
   * data should be resolved in the input to ensure the output is a
   * true copy of the input.
   * <p>
   * @param in Input stream containing data for an XML document
   * @param validate <code>true</code> to validate the document against
   *            its <code>DOCTYPE</code> declaration; <code>false</code>
   *            to skip metadata processing entirely, which can result
   *            in significant time savings when aplicable
   * @return a new <code>JXLDocument</code>
   * @exception JXLException if the DOM document cannot be opened
   * @see JXLDocumentImpl
   **/
   public static JXLDocument readDocument (InputStream in, boolean validate)
      throws JXLException
   {
      return readDocument (in, validate, null);
   } // readDocument


   /**
   * Parses an XML file from a raw input stream and creates
   * a {@link JXLDocument} from the contents.
   * <p>
   * Use care when selecting non-validation.  The XML parsing engine
   * <b>may</b> invoke the DTD to fill in sections of the JXLDocument that
   * are not included explicitly (such as handling XML attributes, defaults,
   * etc.). If the JXL is being used to modify documents, then the DTD
   * data should be resolved in the input to ensure the output is a
   * true copy of the input.
   * <p>
   * @param in Input stream containing data for an XML document
   * @param validate <code>true</code> to validate the document against
   *            its <code>DOCTYPE</code> declaration; <code>false</code>
   *            to skip metadata processing entirely, which can result
   *            in significant time savings when aplicable
   * @param resolver the application-specific entity resolver for providing
   *            a DTD or Schema that should be substituted for a
   *            referenced once (if the parser does not provide its own
   *            built-in)
   * @return a new <code>JXLDocument</code>
   * @exception JXLException if the DOM document cannot be opened
   * @see JXLDocumentImpl
   **/
   public static JXLDocument readDocument (InputStream in, boolean validate,
               EntityResolver resolver)
      throws JXLException
   {
      try
      {
         // The stream is passed as an Object and dispatched by type in the private readDocument.
         // The stream is not closed here; that stays the caller's job.
         return readDocument (
       getDocumentBuilder (validate, resolver), in);
      }
      catch (ParserConfigurationException pce)
      {
         // A failure to build the parser, including an unsupported feature, is reported under one
         // message.
         throw new JXLException ("Problem with XML parser config", pce);
      }
   } // readDocument



   // ------------------------------------------------------------------------
   //
   // Read Document (InputSource)
   //
   // ------------------------------------------------------------------------
   /**
   * Parses an XML file from an SAX input and creates
   * a {@link JXLDocument} from the contents.
   * <p>
   * Use care when selecting non-validation.  The XML parsing engine
   * <b>may</b> invoke the DTD to fill in sections of the JXLDocument that
   * are not included explicitly (such as handling XML attributes, defaults,
   * etc.). If the JXL is being used to modify documents, then the DTD
   * data should be resolved in the input to ensure the output is a
   * true copy of the input.
   * <p>
   * @param xmlSource SAX input source containing data for an XML document
   * @param validate <code>true</code> to validate the document against
   *            its <code>DOCTYPE</code> declaration; <code>false</code>
   *            to skip metadata processing entirely, which can result
   *            in significant time savings when aplicable
   * @return a new <code>JXLDocument</code>
   * @exception JXLException if the DOM document cannot be opened
   * @see JXLDocumentImpl
   **/
   public static JXLDocument readDocument (InputSource xmlSource, boolean validate)
      throws JXLException
   {
      return readDocument (xmlSource, validate, null);
   } // readDocument


   /**
   * Parses an XML file from an SAX input and creates
   * a {@link JXLDocument} from the contents.
   * <p>
   * Use care when selecting non-validation.  The XML parsing engine
   * <b>may</b> invoke the DTD to fill in sections of the JXLDocument that
   * are not included explicitly (such as handling XML attributes, defaults,
   * etc.). If the JXL is being used to modify documents, then the DTD
   * data should be resolved in the input to ensure the output is a
   * true copy of the input.
   * <p>
   * @param xmlSource SAX input source containing data for an XML document
   * @param validate <code>true</code> to validate the document against
   *            its <code>DOCTYPE</code> declaration; <code>false</code>
   *            to skip metadata processing entirely, which can result
   *            in significant time savings when aplicable
   * @param resolver the application-specific entity resolver for providing
   *            a DTD or Schema that should be substituted for a
   *            referenced once (if the parser does not provide its own
   *            built-in)
   * @return a new <code>JXLDocument</code>
   * @exception JXLException if the DOM document cannot be opened
   * @see JXLDocumentImpl
   **/
   public static JXLDocument readDocument (InputSource xmlSource, boolean validate,
           EntityResolver resolver)
      throws JXLException
   {
      try
      {
         DocumentBuilder docBuilder = getDocumentBuilder (validate, resolver);
         return readDocument (docBuilder, xmlSource);
      }
      catch (ParserConfigurationException pce)
      {
         // The stack trace is printed before rethrowing; the InputStream variant rethrows without
         // printing.
         JXLException error = new JXLException ("Problem with XML parser config", pce);
         pce.printStackTrace();
         throw error;
      }
   } // readDocument



   // ------------------------------------------------------------------------
   //
   // Read Document (Parser)
   //
   // ------------------------------------------------------------------------
   /**
   * Uses the XML parsing engine to read in an input stream and
   * produce a JXL document object for read-write use (or read-only).
   * This provides a common method for potentially all sources of XML data.
   * <p>
   * Note: the incoming data will be treated as XML, and the input
   * encoding will be taken care of by the deeper levels of services.
   * The conversions take place using the encoding
   * information in the XML declaration:
   * <pre> &lt;?xml version="1.0" encoding="...
   * </pre>
   * <p>
   * @param builder the parser bundled for processing the document
   * @param input the document to read in (an <code>InputSource</code>
   *            or an <code>InputStream</code>)
   * @return a new document initialized with the parsed document data
   */
   private static JXLDocument readDocument (DocumentBuilder builder,
           Object input)
      throws JXLException
   {
      try
      {
         Document doc = null;
         // Only InputSource and InputStream are handled; every caller in this class passes one of
         // these two.
         if (input instanceof InputSource)
        doc = builder.parse ((InputSource)input);
         else if (input instanceof InputStream)
        doc = builder.parse ((InputStream)input);
         return new JXLDocumentImpl (doc);
      }
      catch (SAXParseException spe)
      {

         // Get the line-number, if available. Omit the column if it
         // is not known
         int errorLine = spe.getLineNumber();
         // SAXParseException returns -1 when a position is unknown. Only the column is dropped in
         // that case; the line is always printed, even as -1. Line 12 with column 5 gives "at line
         // 12 column 5"; with column -1 it gives "at line 12".
         int errorColumn = spe.getColumnNumber();
         throw new JXLException (
       "Error in XML document at line "+errorLine+
       (errorColumn>0 ? " column "+errorColumn : ""),
       spe);

      }
      catch (SAXException se)
      {
         // Checked below SAXParseException, which is a subclass and would otherwise never reach
         // its own handler.
         throw new JXLException ("Error reading XML", se);
      }
      catch (IOException ioe)
      {
         throw new JXLException ("Error reading XML input", ioe);
      }

   } // readDocument



   // ------------------------------------------------------------------------
   //
   // XML helper methods
   //
   // ------------------------------------------------------------------------
   /**
   * Gets a parser builder for use in reading document data into a
   * document object.
   * <p>
   * @param validate true to validate against a DOCTYPE declaration
   * @param resolver optional resolver to redirect external identifiers
   * @return XML parsing builder ready to process an XML document
   */
   private static DocumentBuilder getDocumentBuilder (boolean validate,
          EntityResolver resolver)
      throws ParserConfigurationException
   {
      // A new factory per call keeps the validating flag and features from leaking into other
      // reads.
      DocumentBuilderFactory builderFactory = getDocumentBuilderFactory();
      builderFactory.setValidating (validate);

      // The DOCTYPE is still read for validation, but external general and
      // parameter entities are never fetched or expanded into the document.
      builderFactory.setFeature (
            "http://xml.org/sax/features/external-general-entities", false);
      // Features are set on the factory before newDocumentBuilder so the builder inherits them;
      // set afterwards, they would not apply. A factory that does not support a feature throws
      // ParserConfigurationException.
      builderFactory.setFeature (
            "http://xml.org/sax/features/external-parameter-entities", false);
      // XInclude elements are left in the document as plain elements instead of being replaced.
      builderFactory.setXIncludeAware (false);

      // A new builder is made per read, so no builder is shared between threads.
      DocumentBuilder builder = builderFactory.newDocumentBuilder();

      // If provided, this resolver will have first opportuit to provide
      // data or resolution for any entity URI's encountered in document
      // processing (particularly DTDs).
      if (resolver != null)
         builder.setEntityResolver (resolver);

      if (validate)
         builder.setErrorHandler (new ErrorHandler()
         {
            public void warning (SAXParseException e) {
               System.err.println ("Warning: "+e.getMessage());
            }
            public void error (SAXParseException e) throws SAXException { throw e; }
            public void fatalError (SAXParseException e) throws SAXException { throw e; }
         });

      return builder;

   } // getDocumentBuilder


   /**
   * Gets a factory for XML parsing builder that can be used to read
   * XML text in a doocument.
   * <p>
   * Note:  A <code>ParserConfigurationException</code> is thrown for both
   * configuration and security problems so that clients may catch a single
   * exception for all security and configuration needs.
   * <p>
   * @return XML Document factory
   * @throws ParserConfigurationException if an error occurs allocating the parser
   *    or there is a problem with the current policy
   */
   private static javax.xml.parsers.DocumentBuilderFactory getDocumentBuilderFactory()
      throws ParserConfigurationException
   {

      // Stays null only if both creation paths below throw, in which case nothing is returned.
      DocumentBuilderFactory builderFactory = null;

      // Some runtimes lack the privileged-action classes; fall back below
      try
      {
         // The inner try converts security failures. The outer one catches a missing
         // privileged-action class.
         try
         {
            // This may or may not invoke a security check, so catch exceptions
            builderFactory = (DocumentBuilderFactory)
             AccessController.doPrivileged (new PrivilegedExceptionAction ()
           {
              // The exception raised is passed back to the doPrivileged
              // method so the method caller can handle or translate the
              // exception before it is visible to the application code.
              public Object run() {
             // newInstance reports a missing or broken implementation as
             // FactoryConfigurationError. That is an Error, so it passes through both catches
             // below.
             return DocumentBuilderFactory.newInstance();
              }
           }
             );
         }
         catch (PrivilegedActionException pae) // catches any thrown exception
         {
            // Find the exception we threw and throw it again
            throw (ParserConfigurationException) pae.getException();
         }
         catch (SecurityException se)
         {
            // The security failure becomes a ParserConfigurationException, so callers handle one
            // exception type. The message is also printed to standard output.
            ParserConfigurationException error =
            new ParserConfigurationException ("Security policy prevents creation of"+
                       " XML document builder factory");
            System.out.println (error.getMessage());
            throw error;
         }
      }
      catch (NoClassDefFoundError ncdfe)
      {
         // Call without the embedded privileged code.
         builderFactory = DocumentBuilderFactory.newInstance();
      }

      // Return factory instance
      return builderFactory;

   } // getDocumentBuilderFactory



   // ------------------------------------------------------------------------
   //
   // Miscellaneous
   //
   // ------------------------------------------------------------------------
   /**
   * Produces a flat text representation of an XML Element.
   * Formats the Element, its attributes, and its children
   * as a string that resembles the XML.
   * <p>
   * @param element the Element to stringify
   * @return A string representation of the element.
   */
   public static String stringify (JXLElement element)
   {
      // The starting capacity of 512 grows as needed.
      StringBuffer buf = new StringBuffer (512);
      _write (buf, 0, element);
      return buf.toString();
   }


   /** Helper for stringify.  Adds <code>indent</code> number of spaces
       to the line. **/
   private static void _indent (StringBuffer buf, int indent)
   {
      // Indent with spaces for easy reading
      for (int i=0; i<indent; i++)
         buf.append (' ');

   } // _indent


   /** Writes out the structure and content for a single
       element, plus any attributes and child elements.
       Lines are preceded with spaces for easy reading in output. **/
   private static void _write (StringBuffer buf, int indent, JXLElement element)
   {

      // Indent with spaces for easy reading
      _indent (buf, indent);

      // Start tag and any attributes
      buf.append ('<');
      // Attribute values are written verbatim in single quotes with no escaping. A value holding '
      // or < therefore gives text that looks like XML but will not parse as XML.
      buf.append (element.getName());
      String[] attr = element.getAttributeNames();
      for (int i=0; i<attr.length; i++)
      {
         buf.append (' ');
         buf.append (attr[i]);
         buf.append ("='");
         buf.append (element.getAttribute(attr[i]));
         buf.append ("'");
      }
      buf.append ('>');

      // Element contents, including child elements if any
      // (mixed-content is not handled)
      String text = element.getText();
      // Text always comes before the children, so its place among mixed content is lost. An <a>
      // with text "hi" and one empty child <b> gives "<a>hi\n <b></b>\n</a>\n".
      if (text != null)
      {
         buf.append (text);
      }

      // Children -- these take a line each
      JXLElement[] children = element.getElementList();
      // Each child gets its own line, one space deeper. Without children the closing tag stays on
      // the same line as the opening tag.
      if (children.length > 0)
      {
         buf.append ('\n');
         for (int j=0; j<children.length; j++)
         {
            _write (buf, indent+1, children[j]);
         }
         // Lines the closing tag up under its opening tag.
         _indent (buf, indent);
      }

      // Closing tag, followed by end of line
      buf.append ("</");
      buf.append (element.getName());
      buf.append ('>');
      buf.append ('\n');

   } // _write



   /** Copies the attributes and contents of one element
       to another.  This is useful for filling in a real
       copy of a instance element from a template for a new document. **/
   public static void copyElement (JXLElement src, JXLElement dest)
   {
      // Attributes
      String[] attrName = src.getAttributeNames();
      // Attributes already on dest but absent from src are never removed here.
      for (int i=0; i<attrName.length; i++)
         dest.setAttribute (attrName[i], src.getAttribute(attrName[i]));

      // Text
      String text = src.getText();
      // Only a null text is skipped; an empty string is still passed to setText.
      if (text != null)
         dest.setText (text);

      // Children - This might be data that is not necessary, but this
      // still ensures a fully-created document
      JXLElement[] children = src.getElementList();
      for (int i=0; i<children.length; i++)
      {
         // Children are added to whatever dest already holds. Nothing is cleared, so copying twice
         // into the same dest duplicates them.
         JXLElement newChild = dest.createElement (children[i].getName());
         // Recursion depth equals the depth of the source tree.
         copyElement (children[i], newChild);
      }

   } // copyElement


} // class JXLHelper
