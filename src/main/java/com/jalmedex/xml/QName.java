package com.jalmedex.xml;

import java.io.Serializable;

public class QName implements Serializable {
	private String localName;
	private String uri; // could be null

	/**
	 * Zero means not yet computed; both setters reset it.
	 */
	private int hashCode; // cached hash of toString()

	/**
	 * This buffer is shared by all instances and threads, so each use holds its lock and clears it
	 * first.
	 */
	private static final StringBuffer tempBuffer = new StringBuffer(100);

	public QName() {
	}

	public QName(String namespaceUri, String localName) {
		setLocalName(localName);
		setNamespaceUri(namespaceUri);
	}

	public QName(String namespacePrefix, String localName, Namespaces nsStack) {
		// A null prefix means no namespace, so no stack is needed.
		if (namespacePrefix != null && nsStack == null) {
			throw new IllegalArgumentException("QName cannot look up namespace URI with null namespace stack");
		}
		String nsUri = null;
		if (namespacePrefix != null) {
			nsUri = nsStack.getNamespaceUri(namespacePrefix);
			if (nsUri == null) {
				throw new IllegalArgumentException("failed to resolve namespace prefix " + namespacePrefix);
			}
		}
		setNamespaceUri(nsUri);
		setLocalName(localName);
	}

	public QName(String name) {
		if (name == null || (name = name.trim()).length() == 0) {
			throw new IllegalArgumentException("QName with empty argument invalid");
		}

		int index = name.lastIndexOf(':');
		if (index < 0) {
			this.localName = name;

		} else if (index == 0) {
			this.localName = name.substring(1);

		} else {
			// The text before the colon is stored as the URI as-is; the Namespaces overload below
			// reads it as a prefix.
			this.uri = name.substring(0, index);
			this.localName = name.substring(index + 1);
		}
	}

	public QName(String name, Namespaces namespaces) {
		this(name);
		if (this.uri != null) {
			// need to look up "uri" in namespaces
			this.uri = namespaces.getNamespaceUri(this.uri);
			if (this.uri == null) {
				throw new IllegalArgumentException("unknown tag in QName: " + name);
			}

		} else if (namespaces != null) {
			// may set this to the targetNamespace (null if uri not specified)
			this.uri = namespaces.getTargetNamespace();
		}
	}

	public String getNamespaceUri() {
		return this.uri;
	}

	public void setNamespaceUri(String uri) {
		// An empty URI is normalised to null, so "" and null compare equal.
		this.uri = (uri == null || uri.equals("")) ? null : uri;
		this.hashCode = 0;	
	}

	public String getLocalName() {
		return this.localName;
	}

	public void setLocalName(String localName) {
		if (localName == null || localName.length() == 0) {
			throw new IllegalArgumentException("QName localName cannot be empty");
		}
		this.localName = localName;
		this.hashCode = 0;
	}

	/**
	 * Turns "uri:local" into "tag:local"; a newly generated declaration is appended to add.
	 */
	public final static String getTagQNameFromUriQName(String uriQname, Namespaces namespaces, StringBuffer add) throws IllegalArgumentException {
		return convertName(uriQname, namespaces, true, add);
	}

	public final static String getUriQNameFromTagQName(String uriQname, Namespaces namespaces) throws IllegalArgumentException {
		return convertName(uriQname, namespaces, false, null);
	}

	private final static String convertName(String input, Namespaces namespaces, boolean toTag, StringBuffer add) throws IllegalArgumentException {
		String targetName = null;
		String localName = null;
		String prefix = null;
		String result = null;
		int index = 0;

		if (input != null && input.length() > 0) {
			index = input.lastIndexOf(':');
			// no namespace
			if (index <= 0) {
				if (index < 0) {
					localName = input;

				} else { // index == 0
					localName = input.substring(1);
				}

				// tag is namespace
			} else {
				prefix = input.substring(0, index);
				localName = input.substring(index + 1);
			}

			if (prefix != null) {
				// With toTag a missing tag is generated, so only the tag-to-uri direction can
				// throw here.
				result = (toTag) ? namespaces.getNamespaceTagOrAdd(prefix, add)
						: namespaces.getNamespaceUri(prefix);

				if (result == null) {
					throw new IllegalArgumentException("could not resolve namespace uri for '"
							+ prefix + "'");

				} else {
					synchronized (tempBuffer) {
						tempBuffer.delete(0, tempBuffer.length());

						targetName = tempBuffer.append(result).append(':').
								append(localName).toString();
					}
				}
			} else {
				targetName = localName;
			}

			return targetName;
		}

		// Null or empty input gives null.
		return null;
	}

	/**
	 * Returns the name formatted using the specified namespace stack.  If
	 * necessary, this may add to the namespace stack as part of this operation.
	 *
	 * @param namespaces Namespace stack to use for and optionally modify.
	 * @param makeTag If true, a new tag is added to the stack when the uri
	 * has none; if false, the uri must already have a tag.
	 */
	public String toString(Namespaces namespaces, boolean makeTag) {
		return this.toString(namespaces, makeTag, null);
	}

	/**
	 * Returns the name formatted using the specified namespace stack.  If
	 * necessary, this may add to the namespace stack as part of this operation.
	 *
	 * @param namespaces Namespace stack to use for and optionally modify.
	 * @param makeTag If true, a new tag is added to the stack when the uri
	 * has none; if false, the uri must already have a tag.
	 */
	public String toString(Namespaces namespaces, boolean makeTag, StringBuffer add) {
		String nsTag = null; // may be set

		// Without a URI the result is the bare local name.
		if (this.uri != null) {
			nsTag = (makeTag) ? namespaces.getNamespaceTagOrAdd(this.uri, add)
					: namespaces.getNamespaceTag(this.uri);
			if (nsTag == null) {
				throw new IllegalArgumentException("failed to lookup uri in stack: " + this.uri);
			}
		}
		synchronized(tempBuffer )
		{
		tempBuffer.setLength(0);
		if (nsTag != null) {
			tempBuffer.append(nsTag).append(":");
		}
		tempBuffer.append(this.localName);
		return tempBuffer.toString();

		}
		
	}

	/**
	 * Returns "<uri>:<localName>" formatted string for this qname.
	 */
	public String toString() {
		if (this.uri == null) {
			return this.localName;
		}

		synchronized (tempBuffer) {
			tempBuffer.delete(0, tempBuffer.length());
			
			return tempBuffer.append(this.uri).append(':')
							 .append(this.localName).toString();
		}
	}

	public int hashCode() {
		if (this.hashCode == 0) {
			// A hash that is itself 0 is recomputed on every call.
			this.hashCode = this.toString().hashCode();
		}

		return this.hashCode;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof QName)) {
			return false;
		}
		QName other = (QName) obj;
		if (this == other) {
			return true;
		}

		return (this.uri == other.uri || (this.uri != null && this.uri.equals(other.uri)))
				&& (this.localName == other.localName ||
						(this.localName != null && this.localName.equals(other.localName)));
	}
}
