package com.jalmedex.ccvalue.xml.parser;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.utils.CCSAXParser;
import com.jalmedex.xml.utils.SAXUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Will parse an XML document or text fragment into a tree of
 * {@link CCValue CCValues}.
 */
public class CCValueSAXParser
{
  private static final String MODULE = "common.ccvalue.xmlprocess.parser.CCValueSAXParser";
  private static final Logger logger = LogControl.getLogger (MODULE);
  private static final DebugFlag DEBUG = DebugControl.getDebugFlag (MODULE);
  private static final DebugFlag TIMING = DebugControl.getDebugFlag ("timers/" + MODULE);
  private static final DebugFlag featureUseStandardParser = DebugControl.getDebugFlag ("feature/parser/usestandardparser");  

  /**
   * Pool of CCSAXParser instances shared by all callers. It is created lazily by the first lease.
   */
  private static volatile List ccparserCache;


  /**
   * Holds the xsd version from the last parse on this instance. It is reset at the start of each
   * parse, so a failed parse leaves null.
   */
  private String schemaVersion;


  /**
   * Parse the text representation of an XML message, element
   * or fragment into a {@link CCValue}.
   * @param text a string containing the serialized form of the XML to be parsed.
   * @return the {@link CCValue} parsed XML.
   * @throws IOException when a parsing error occurs.
   */
  public CCValue parse (String text)
    throws IOException
  {
    return parse (text, null);
  }

  /**
   * Parse the text representation of an XML message, element or
   * fragment into a {@link CCValue}.
   * @param text a string containing the serialized form of the XML to be parsed.
   * @param resolver a {@link CCValueResolver} to handle references
   * which are not paths into the resulting CCValue tree.
   * @return the {@link CCValue} parsed XML.
   * @throws IOException when a parsing error occurs.
   */
  public CCValue parse (String text, CCValueResolver resolver)
    throws IOException
  {

    CCValue result = null;

    // The branch is chosen per call from the feature flag. The standard path delegates to the
    // InputSource overload.
    if (useCCParser())
    {
      // CCParser
      schemaVersion = null;
      CCSAXParser ccparser = leaseCCParser();

  
      try
      {
        CCValueSAXHandler docHandler = new CCValueSAXHandler (resolver);
        docHandler.setNamespacesProvider(ccparser);
        ccparser.setContentHandler (docHandler);
        ccparser.parseText (text);
        this.schemaVersion = docHandler.getSchemaXsdVersion ();
        result = docHandler.getParsedCCValue();
        if (DEBUG.isActive())
        {
          logger.debug ("parsed message=" + result);
        }
      }
      catch (SAXException e)
      {
        // A wrapping SAXException carries the real cause, whose message is rethrown. With nothing
        // wrapped, the SAXException itself is used.
        Exception ex = e.getException();
        if (ex == null)
        {
          // org.xml.sax.SAXException doesn't extend Nested
          ex = e;
        }
        logger.error ("failed parsing", ex);
        throw new IOException (ex.getMessage());
      }
      catch (RuntimeException e)
      {
        // Runtime failures in the parser or handler also reach callers as IOException.
        logger.error ("runtime error while parsing XML", e);
        throw new IOException (e.getMessage());
      }
      finally
      {
        // The leased parser goes back to the pool on every exit path, including failures.
        if (ccparser != null)
        {
          releaseCCParser(ccparser);
        }
      }

    }
    else
    {
      // standard SAX parser
      result = parse (new InputSource(new StringReader(text)), resolver);
    }

    return result;
  }

  /**
   * Parse a SAX {@link org.xml.sax.InputSource InputSource} into a
   * {@link CCValue}.
   * @param src the {@link org.xml.sax.InputSource InputSource} to be parsed.
   * @return the {@link CCValue} parsed XML.
   * @throws IOException when a parsing error occurs.
   */
  public CCValue parse (InputSource src)
    throws IOException
  {
    return parse (src, null);
  }

  /**
   * Parse a SAX {@link org.xml.sax.InputSource InputSource} into a
   * {@link CCValue}.
   * @param src the {@link org.xml.sax.InputSource InputSource} to be parsed.
   * @param resolver a {@link CCValueResolver} to handle references
   * which are not paths into the resulting CCValue tree.
   * @return the {@link CCValue} parsed XML.
   * @throws IOException when a parsing error occurs.
   */
  public CCValue parse (InputSource src, CCValueResolver resolver)
    throws IOException
  {
    if (src == null)
    {
      // A null source is a caller error, reported as IllegalArgumentException rather than
      // IOException.
      throw new IllegalArgumentException ("Xml InputSource cannot be null");
    }

    schemaVersion = null;

    // Use the default (non-validating) parser
    SAXParser parser = null;
    CCSAXParser ccparser = null;

    try
    {
      CCValueSAXHandler docHandler = new CCValueSAXHandler (resolver);

      if (useCCParser())
      {
        // CCParser
        ccparser = leaseCCParser();
        ccparser.setContentHandler (docHandler);
        docHandler.setNamespacesProvider(ccparser);
        ccparser.parse (src);

      }
      else
      {
        // standard SAX parser
        parser = SAXUtils.leaseSAXParser ();
        parser.parse (src, docHandler);
      }

      // Read only after a successful parse.
      this.schemaVersion = docHandler.getSchemaXsdVersion ();
      CCValue result = docHandler.getParsedCCValue();

      if (DEBUG.isActive())
      {
        logger.debug ("parsed message=" + result);
      }

      return result;
    }
    catch (SAXException e)
    {
      Exception ex = e.getException();
      if (ex == null)
      {
        // org.xml.sax.SAXException doesn't extend Nested
        ex = e;
      }
      ex.printStackTrace();
      throw new IOException (ex.getMessage());
    }
    finally
    {
      // Only the parser that was leased is non-null, so exactly one is released.
      if (parser != null)
      {
        SAXUtils.releaseSAXParser (parser);
      }
      if (ccparser != null)
      {
        releaseCCParser(ccparser);
      }
    }
  }

  public String getSchemaXsdVersion ()
  {
    return (schemaVersion);
  }

  /**
   * The first call creates the pool and returns a fresh parser. Later calls take the most recently
   * released parser, or create one when the pool is empty.
   */
  public static final CCSAXParser leaseCCParser ()
  {
    if (ccparserCache == null)
    {
      synchronized (CCValueSAXParser.class)
      {
        if (ccparserCache == null)
        {
          ccparserCache = new ArrayList(30);

          return new CCSAXParser ();
        }
      }
    }

    synchronized (ccparserCache)
    {
      int size = ccparserCache.size();
      if (size > 0)
      {
        return (CCSAXParser)ccparserCache.remove(size - 1);
      }
    }

    // cache is empty: create a new parser
    return new CCSAXParser ();
  }

  /**
   * Expects the pool created by leaseCCParser. The 30 is only an initial capacity, and the pool
   * grows with each release.
   */
  public static final void releaseCCParser (CCSAXParser parser)
  {
    synchronized (ccparserCache)
    {
      ccparserCache.add(parser);
    }
  }  

  /**
   * The custom parser is the default. The standard one is used only when
   * feature/parser/usestandardparser is both active and explicitly set.
   */
  public static final boolean useCCParser ()
  {
    return !featureUseStandardParser.isActive() ||
           !featureUseStandardParser.isExplicit();
  }
    
}
