package com.jalmedex.xml.utils;

import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Caches JAXP SAX parsers, in the way DOMUtils caches DocumentBuilders. One pool is shared by all
 * threads.
 */
public class SAXUtils {

    private static final List parserCache = new LinkedList();

    private static SAXParserFactory parserFactory;

    public static final ParserCacheStats parserStats = new ParserCacheStats("SAXParser");

    /**
     * Get a namespace-aware, non-validating SAX parser.
     */
    public static synchronized SAXParser leaseSAXParser() {
        if (parserCache.size() > 0) {
            parserStats.cacheHit();
            return (SAXParser) parserCache.remove(0);
        }
        parserStats.cacheMiss();
        try {
            if (parserFactory == null) {
                parserFactory = SAXParserFactory.newInstance();
                parserFactory.setNamespaceAware(true);
                parserFactory.setValidating(false);
            }
            return parserFactory.newSAXParser();
        }
        catch (Exception e) {
            throw new InternalError("failed to get SAXParser: " +
                                    e.getClass().getName() + ": " + e.getMessage());
        }
    }

    /**
     * The parser is reset before it goes back to the cache.
     */
    public static synchronized void releaseSAXParser(SAXParser parser) {
        if (parser == null) {
            return;
        }
        parser.reset();
        parserStats.cacheReturn();
        parserCache.add(parser);
    }
}
