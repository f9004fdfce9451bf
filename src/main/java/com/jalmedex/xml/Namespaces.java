package com.jalmedex.xml;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Utility class that keeps track of namespace definitions.  Keeps track of
 * namespace abbreviation <-> URI mappings and generates new namespace tags as
 * necessary.  A "target namespace" is also kept alongside the default
 * namespace.
 *
 */
public class Namespaces {

	private static final String MODULE = "common.xml.Namespaces";
	private static final Logger logger = LogControl.getLogger(MODULE);

	private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

	/**
	 * Generated tags are cc1, cc2 and so on, because nsNum starts at 1.
	 */
	private static final String NAMESPACE_PREFIX = "cc"; // create cc2 etc if need be

	/**
	 * The target namespace.
	 */
	private String targetNamespace;

	/**
	 * The default namespace.
	 */
	private String defaultNamespace;

	/**
	 * Map from namespaceTag to namespaceURI.
	 */
	private Map tagMap;

	/**
	 * Map from namespaceURI to namespaceTag.
	 */
	private Map uriMap;

	/**
	 * If this was supplied for this stack, this is the parent.
	 */
	private Namespaces parent;

	/**
	 * Only the root stack's counter advances, because getUniqueTag delegates to the parent.
	 */
	private int nsNum;

	/**
	 * Resets to the state of a new instance but keeps the allocated maps for reuse.
	 */
	public void clear()
	{
		parent = null;
		nsNum = 1;
		if (uriMap != null)
		{
			uriMap.clear();
		}
		if (tagMap != null)
		{
			tagMap.clear();
		}
		defaultNamespace = null;
		targetNamespace = null;
	}
	
	/**
	 * Initializes object state.
	 */
	public Namespaces() {
		nsNum = 1;
	}

	/**
	 * Initializes object state with a default namespace.
	 */
	public Namespaces(String defaultNS) {
		this();

		this.defaultNamespace = defaultNS;
	}

	/**
	 * Initializes object state with a link to a parent namespace stack.
	 */
	public Namespaces(Namespaces parent) {
		this();

		setParent(parent);
	}

	/**
	 * Associates a namespace defn to a namespace tag.
	 */
	public void add(String nsTag, String nsUri) {
		// A null or empty tag means the default namespace; an empty URI is stored as null.
		if (nsTag == null || nsTag.length() == 0) {
			setDefaultNamespace((nsUri != null && nsUri.length() > 0) ? nsUri : null);

		} else {
			// Both maps are created together, so uriMap is null exactly when tagMap is.
			if (tagMap == null) {
				tagMap = new HashMap();
				uriMap = new HashMap();
			} else {
				// check for existing namespace using same tag
				if (tagMap.get(nsTag) != null)
				{
		            // Only this stack's own map is checked, so a tag defined by a parent can be
		            // redeclared here and shadows it.
		            throw new IllegalArgumentException(
		                    "duplicate definition of namespace tag "
		                    + nsTag + " in same element scope");
				}
			}

			// add in both directions
			tagMap.put(nsTag, nsUri);
			// When two tags share one URI, the later tag wins in the reverse lookup.
			uriMap.put(nsUri, nsTag);
		}

		if (DEBUG.getDebugLevel() > 4) {
			logger.debug("adding xmlns def: " + nsTag + "=" + nsUri);
		}
	}

	/**
	 * Adds the namespace uri under a newly generated tag and returns the tag.
	 */
	public String add(String nsUri) {
		return add(nsUri, (StringBuffer) null);
	}

	/**
	 * Adds a namespace and generates the string saying what the namespace is.
	 */
	public String add(String nsUri, StringBuffer nsDef) {
		// The generated tag is not yet declared in this stack or any parent.
		String nsTag = getUniqueTag();
		add(nsTag, nsUri);

		if (nsDef != null) {
			// For example, this appends xmlns:cc1="urn:a".
			nsDef.append(XmlConstants.ATTRIB_XMLNS_PREFIX).append(nsTag).append('=')
					.append('"').append(nsUri).append('"');
		}

		return nsTag;
	}

	/**
	 * Gets the namespace URI for the specified tag.  Searches the parent(s) as
	 * necessary, but does not modify this stack.
	 */
	public String getNamespaceUri(String nsTag) {
		// no tag means the default namespace
		if (nsTag == null || nsTag.length() == 0) {
			// This may be a value copied from the parent in setParent.
			return getDefaultNamespace();
		}

		// get namespace uri
		String uri = (tagMap == null) ? null : (String) tagMap.get(nsTag);
		if (uri == null) {
			// The nearest definition wins, so a child's tag shadows the same tag in a parent.
			uri = (parent == null) ? null : parent.getNamespaceUri(nsTag);
		}

		return uri;
	}

	/**
	 * Returns the namespace tag for the specified URI (or null if there isn't
	 * one).  If not found, will search in the parent(s) as necessary, but will
	 * not modify this stack.
	 */
	public String getNamespaceTag(String nsUri) {
		String nsTag = (uriMap == null) ? null : (String) uriMap.get(nsUri);

		if (nsTag == null && parent != null) {
			nsTag = parent.getNamespaceTag(nsUri);
		}
		return nsTag;
	}

	/**
	 * Gets the namespace tag for the supplied namespace uri or generates a new one.
	 */
	public String getNamespaceTagOrAdd(String nsUri) {
		return getNamespaceTagOrAdd(nsUri, null);
	}

	/**
	 * Gets the namespace tag for the supplied namespace uri or generates a new one.
	 */
	public String getNamespaceTagOrAdd(String nsUri, StringBuffer nsDef) {
		String nsTag = getNamespaceTag(nsUri);

		if (nsTag == null) {
			// A new tag goes into this stack only, even when the stack has a parent.
			nsTag = add(nsUri, nsDef);
		}
		return nsTag;
	}

	/**
	 * Returns the target namespace set for this stack.
	 */
	public String getTargetNamespace() {
		return targetNamespace;
	}

	/**
	 * Sets the target namespace.
	 */
	public void setTargetNamespace(String uri) {
		this.targetNamespace = uri;
	}

	/**
	 * Returns the default namespace set for this stack.
	 */
	public String getDefaultNamespace() {
		return defaultNamespace;
	}

	/**
	 * Sets the default namespace.
	 */
	public void setDefaultNamespace(String uri) {
		this.defaultNamespace = uri;
	}

	/**
	 * Returns the parent namespace stack, or null if it doesn't have one.
	 */
	public Namespaces getParent() {
		return parent;
	}

	/**
	 * Sets the parent namespace.
	 */
	public void setParent(Namespaces parentStack) {
		this.parent = parentStack;
		// Default and target namespace are copied once, only where unset; later changes in the
		// parent are not seen.
		if (this.parent != null) {
			// propagate defaultNamespace (if not set)
			if (defaultNamespace == null) {
				defaultNamespace = parentStack.getDefaultNamespace();
			}
			if (targetNamespace == null) {
				targetNamespace = parentStack.getTargetNamespace();
			}
		}
	}

	/**
	 * Returns an iterator of all the tag values defined in this stack.  Will
	 * include all the tags in any parent stacks as well.
	 */
	public Iterator tagIterator() {
		// This stack's tags come before the parent's, so a shadowed tag is returned twice.
		return new Iterator() {
			final Iterator parentIterator =
				(parent == null) ? null : parent.tagIterator();
			final Iterator iterator = (tagMap == null)
				? Collections.emptySet().iterator() : tagMap.keySet().iterator();

			public boolean hasNext() {
				return (parentIterator != null && parentIterator.hasNext()) ||
						iterator.hasNext();
			}

			public Object next() {
				return (iterator.hasNext()) ? iterator.next() :
						parentIterator.next();
			}

			public void remove() {
				throw new RuntimeException("cannot remove tag through iterator");
			}
		};
	}

	/**
	 * Generates a unique namespace tag.
	 */
	protected String getUniqueTag() {
		// Delegating to the root keeps one counter for the whole chain, so sibling stacks never
		// generate the same tag.
		String tag;
		do {
			tag = (parent == null)
					? NAMESPACE_PREFIX + (nsNum++)
					: parent.getUniqueTag();
		} while (getNamespaceUri(tag) != null);
		return tag;
	}
}
