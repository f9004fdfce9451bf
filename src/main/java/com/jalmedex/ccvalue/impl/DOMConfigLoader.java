package com.jalmedex.ccvalue.impl;

import com.jalmedex.ccvalue.CCValueConfigLoader;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueHelperRegistry;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The DOMConfigLoader is responsible for reading and interpreting
 * the XML configuration helper maps, registering the specified
 * helpers with an instance of CCValueHelperRegistry.
 */
public final class DOMConfigLoader
	implements CCValueConfigLoader
{
	static final String MODULE = "common.ccvalue.impl.DOMConfigLoader";
	static final Logger logger = LogControl.getLogger(MODULE);
	static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

	private CCValueHelperRegistry registry;

	public void setRegistry(CCValueHelperRegistry registry)
	{
		this.registry = registry;
	}

//===================================================================
//	Interface implementation.
//===================================================================

	/**
	 * Loads mappings from XML files.
	 */
	public void loadMappings(final String[] mappings)
	{
		// setRegistry must be called first; otherwise nothing is loaded.
		if (registry == null) {
			logger.warning(
				"ccvalue config loader called with "+
				"null registry - cannot register helpers");
			return;
		} else {
			try {
				/* behaves differently depending on presence/value of
				 * system security manager
				 */
				AccessController.doPrivileged(new PrivilegedAction() {
					public Object run()
					{
						loadMappingEntries(mappings);
						return null;
					}
				} );
			} catch(Exception pe) {
				logger.exception(pe, "failed loading helper maps", true);
			}
		}
	}

	/**
	 * This method holds the loop that processes the mapping
	 * information; it is run from the privileged action above.
	 *
	 * @see 	#loadMappings
	 */
	void loadMappingEntries(String[] mappings)
	{
		for (int i = 0; i < mappings.length; i++) {
			// If starts with '@' then the map location name is contained
			// in a system property.
			String fileName;
			if (mappings[i].startsWith("@")) {
				// For example, "@helper.map" reads the system property helper.map; an unset
				// property gives null and the entry is skipped.
				String prop = mappings[i].substring("@".length());
				fileName = System.getProperties().getProperty(prop, null);
			} else {
				fileName = mappings[i];
			}

			// fromXml will deal with missing filenames.
			if (fileName != null) {
				registerHelpersFromXml(fileName);
			}
		}
	}

//=================================================================
//	XML handling - parsing and storing data.
//=================================================================

	/**
	 * Given the name of a file or resource, try to find it on the
	 * classpath, then in the file system. If found, read it in and
	 * parse the helper map info.
	 */
	void registerHelpersFromXml(String fileName)
	{
		int len = 0;
		// The classpath is tried first through this class's loader, and the file system only when
		// that finds nothing.
		InputStream in =
			getClass().getClassLoader().getResourceAsStream(fileName);
		if (in == null) {
			File file = new File(fileName);
			// A missing or unreadable file is reported only when debugging is active.
			if (!file.canRead()) {
				if (DEBUG.isActive()) {
					logger.debug("not loading helpers from: " + fileName);
				}
				return;
			}
			try {
				in = new FileInputStream(file);
			} catch (Exception e) {
				logger.info("failed to open helper file " + fileName);
				return;
			}
		}
		try {
			registerHelpersFromXml(new InputSource(in));
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Given an InputSource containing helper map data (presumably an
	 * XML InputStream), parse the data and register the helpers found
	 * there.
	 *
	 * @param src 		InputSource containing helper map data
	 *			to be registered with the CCValueHelperRegistry.
	 */
	public void registerHelpersFromXml(InputSource src)
	{
		try {
			// Turn the XmlParser byteStream into a DOM representation.
			Element root = parseHelperMap(src);
			if (root == null) {
				return;
			}
			for (Node child = root.getFirstChild();
					child != null;
					child = child.getNextSibling())
			{
				if (child.getNodeType() == Node.ELEMENT_NODE)
				{
					Element element = (Element) child;
					// getLocalName is non-null only because the factory is namespace aware.
					String name = element.getLocalName();
					// Unrecognized tags are ignored.
					if ("helper".equals(name)) {
						// Entries register in document order, and a failing entry does not stop
						// later ones.
						addHelperEntry(element);
					}
				}
			}
		} catch (Exception e) {
			logger.warning(
				"exception processing helper map': " + e.getMessage());
		}
	}

	/**
	 * Given an InputSource for the incoming document, parse it and
	 * return the document element. Returns null if the document
	 * element is not the expected type.
	 */
	Element parseHelperMap(InputSource src)
		throws SAXException, IOException
	{

		DocumentBuilder builder;
		try {
			DocumentBuilderFactory builderFactory =
				DocumentBuilderFactory.newInstance();
			builderFactory.setNamespaceAware(true);
			// do not resolve external entities
			try {
				// A parser that does not support these features throws; the failure is ignored and
				// parsing continues with the parser defaults.
				builderFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
				builderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception fe) {
			}
			builder = builderFactory.newDocumentBuilder();
		} catch (Exception e) {
			// This is an Error, so it escapes the catch of Exception in the callers.
			throw new InternalError(
				"failed to get DocumentBuilderFactory: "+e.getMessage());
		}
		Element root = null;
		Document doc = builder.parse(src);
		root = doc.getDocumentElement();

		// Only the local name is compared, so any namespace is accepted.
		if (!"ccvalueconfig".equals(root.getLocalName())) {
		    logger.info("helper map contains invalid opening tag, skipping map");
			root = null;
		}
		return root;
	}

	/**
	 * Parse a helper entry, and add an appropriate value helper
	 * mapping.
	 */
	void addHelperEntry(Element element)
	{
		// DOM returns an empty string for a missing attribute; both cases become null. A missing
		// helperclass registers the target with a null helper.
		String target = element.getAttribute("targetclass");
		if (target != null && "".equals(target)) target = null;
		String helper = element.getAttribute("helperclass");
		if (helper != null && "".equals(helper)) helper = null;
		Class helperClass;
		CCValueHelper ccHelper;
		try {
			helperClass = (helper == null) ? null : Class.forName(helper);
			// The helper class needs a no-argument constructor. A class that is not a
			// CCValueHelper fails the cast and falls into the Throwable branch.
			ccHelper = (helperClass == null) ? null : (CCValueHelper)helperClass.newInstance();
			registry.registerHelper(target, ccHelper);
		} catch (ClassNotFoundException e) {
			logger.info("skipping value helper '"+target+"': class not available");
			// Stack traces are logged only above debug level 9.
			if (DEBUG.getDebugLevel() > 9) {
				logger.exception(e, "(DEBUG): why helper not available", true);
			}
		} catch (Throwable e) {
			logger.info(
				"failed to get class, "+
					"skipping targetclass="+target+", "+
					"helperclass="+helper+": "+
					e.getClass().getName()+": "+
					e.getMessage());
			if (DEBUG.getDebugLevel() > 9) {
				logger.exception(e, "(DEBUG): why helper not available", true);
			}
		}
	}

	/**
	 * Get the character data that are the immediate children
	 * of a node. Non-text children are skipped. Returns
	 * null if the data seem to be empty (after trimming both ends
	 * of the text).
	 */
	String getCharacters(Node node)
	{
		StringBuffer sb = new StringBuffer(100);
		for (Node child = node.getFirstChild();
				child != null;
				child = child.getNextSibling())
		{
			// Only TEXT_NODE children count, so CDATA sections are skipped; "  abc  " gives "abc",
			// and whitespace alone gives null.
			if (child.getNodeType() == Node.TEXT_NODE)
			{
				sb.append(child.getNodeValue());
			}
		}
		String result = sb.toString().trim();
		return "".equals(result) ? null : result;
	}
}
