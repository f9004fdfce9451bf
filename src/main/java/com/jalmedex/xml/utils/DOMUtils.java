/*
 * Keeps two pools of reusable JAXP DocumentBuilders, one non-validating and one validating, behind
 * static synchronized lease and release methods, so callers borrow a builder, parse and hand it
 * back instead of creating one each time. A lease takes the earliest returned builder or, when its
 * pool is empty, builds one from a new namespace-aware factory with external general entities
 * turned off. Hit, miss and return counts for both pools go to one shared stats object. It also
 * builds a QName from a DOM node.
 */
package com.jalmedex.xml.utils;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.QName;

import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Performance convenience utilites.  Caches DOM document builders.  They are static because they are so expensive to create.
 *
 */
public class DOMUtils {

        public static final String MODULE = "common.xmlutils.DOMUtils";
        private static final Logger    logger = LogControl.getLogger( MODULE );
        private static final DebugFlag DEBUG  = DebugControl.getDebugFlag( MODULE );


    /**
     * One pool is shared by all threads.
     */
    private static final List builderCache = new LinkedList();
    /**
     * Builders leased with leaseValidatingDocumentBuilder belong in this list and must come back
     * through releaseValidatingDocumentBuilder, not the non-validating release.
     */
    private static final List validatingBuilderCache = new LinkedList();

    private static DocumentBuilderFactory builderFactory;
    private static DocumentBuilderFactory validatingBuilderFactory;

    /**
     * Shared by both pools, so its counts mix validating and non-validating leases.
     */
    public static final ParserCacheStats builderStats = new ParserCacheStats("DocumentBuilder");

   /**
    * Get a non-validating document builder;
    */
    public static synchronized DocumentBuilder leaseDocumentBuilder() {
        // The lease and release methods are static synchronized, so they lock the class and pool
        // changes never interleave; remove(0) hands out the builder that was returned earliest.
        if (builderCache.size() > 0) {
            builderStats.cacheHit();
            return (DocumentBuilder) builderCache.remove(0);
        }
        builderStats.cacheMiss();
        try {
            DocumentBuilderFactory factory =
                builderFactory == null ? getNonValidatingBuilderFactory() : builderFactory;
            // A newly built builder is not put in the pool here; it joins the pool only when the
            // caller releases it.
            return factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e) {
            // A configuration failure becomes an InternalError, so callers handle no checked
            // exception.
            throw new InternalError("failed to get DocumentBuilder: " +
                                    e.getClass().getName() + ": " + e.getMessage());
        }

    }

    public static synchronized void releaseDocumentBuilder(DocumentBuilder builder) {
        if (builder == null) {
            return;
        }

        // The builder is stored as given, with no reset and no size limit on the pool, so the next
        // lessee gets it in the state this caller left it.
        builderStats.cacheReturn();
        builderCache.add(builder);
    }

    /**
     * Get a validating document builder;
     */
    public static synchronized DocumentBuilder leaseValidatingDocumentBuilder() {
        if (validatingBuilderCache.size() > 0) {
            builderStats.cacheHit();
            return (DocumentBuilder) validatingBuilderCache.remove(0);
        }
        builderStats.cacheMiss();
        try {
            DocumentBuilderFactory factory = getValidatingBuilderFactory();
            return factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e) {
            throw new InternalError("failed to get validating DocumentBuilder: " +
                                    e.getClass().getName() + ": " + e.getMessage());
        }

    }

    public static synchronized void releaseValidatingDocumentBuilder(DocumentBuilder builder) {
        if (builder == null) {
            return;
        }
        builderStats.cacheReturn();
        validatingBuilderCache.add(builder);
    }

    private static final synchronized DocumentBuilderFactory getValidatingBuilderFactory() {
        return validatingBuilderFactory == null ? getBuilderFactory(true) : validatingBuilderFactory;
    }

    private static final synchronized DocumentBuilderFactory getNonValidatingBuilderFactory() {
        return builderFactory == null ? getBuilderFactory(false) : builderFactory;
    }

    private static final DocumentBuilderFactory getBuilderFactory(boolean validating) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(validating);
            // don't resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Parameter entities are switched off only for the non-validating factory; the
            // validating one leaves that feature at its default.
            if (!validating) {
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
        }
        catch (Exception e) {
            // Covers setFeature rejecting a feature name as well as factory creation errors.
            throw new InternalError("failed to get DocumentBuilderFactory: " + e.getMessage());
        }
        return factory;
    }

    public static final void dumpParserCacheStats() {
        logger.info(builderStats.toString());
    }

    /**
     * Helper method for constructing the QName for a node.
     */
    public static final QName getQName(Node node) {
        if (node == null) {
            throw new IllegalArgumentException("QName cannot be empty");
        }
        String namespaceUri = node.getNamespaceURI();
        String localName = node.getLocalName();
        // getLocalName returns null for nodes made with DOM Level 1 calls such as createElement,
        // so an Element falls back to its full tag name, prefix included; other node kinds keep a
        // null local name.
        if (localName == null && node instanceof Element) {
            localName = ((Element) node).getTagName();
        }
        return new QName(namespaceUri, localName);
    }
}
