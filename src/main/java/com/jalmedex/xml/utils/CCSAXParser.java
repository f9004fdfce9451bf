package com.jalmedex.xml.utils;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.NamespacesProvider;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class CCSAXParser implements NamespacesProvider {
	private static final int SPACE = ' ';

	private static final int DEFAULT_MAX_DEPTH       = 16;
	private static final int DEFAULT_TMP_ARRAY_SIZE  = 1024;
	private static final char[] CDATA_ID             = { '[', 'C', 'D', 'A', 'T', 'A', '[' };

	// methods that will be called during the parse -- must be set
	private ContentHandler contentHandler;

	char[] tmpArray  = new char[DEFAULT_TMP_ARRAY_SIZE];
	private int depth;

	private Namespaces namespaces[];
	private Namespaces currentNamespaces;

	private ElementInfo elementInfo[];
	private int numAttributes = 0;
	private AttributeInfo attribInfo[];

	int line = 0;
	int lineStart = 0;

	char[] arrayText;

	final Attributes attrs = new LocalAttributes();
	final StringInfo inStringInfo = new StringInfo();
	final StringInfo outStringInfo = new StringInfo();

	// read the whole input into the buffer, then parse it
	public void parse(Reader in) throws SAXException, IOException {

		// The buffer is kept between parses and grows by 4 times each time it fills, e.g. 4196 to
		// 16784.
		if (arrayText == null) {
			// make it big with room for growth to minimize array re-creations
			arrayText = new char[4196];
		}

		int delta = 1;
		int pos = 0;
		// delta starts at 1 only to enter the loop. Reading stops once read returns -1 or 0.
		while (delta > 0) {
			if (pos == arrayText.length) {
				char[] tmp = arrayText;
				arrayText = new char[arrayText.length << 2];
				System.arraycopy(tmp, 0, arrayText, 0, tmp.length);
			}
			delta = in.read(arrayText, pos, arrayText.length - pos);
			if (delta > 0) {
				pos += delta;
			}
		}
		parseChars(arrayText, 0, pos);

	}

	public void parse(InputSource source) throws SAXException, IOException {

		String encoding = source.getEncoding() != null ? source.getEncoding() : "UTF-8";
		if (source.getCharacterStream() != null) {
			parse(source.getCharacterStream());
		} else if (source.getByteStream() != null) {
			parse(new InputStreamReader(source.getByteStream(), encoding));
		} else {
			InputStream stream = new URL(source.getSystemId()).openStream();
			try {
				parse(new InputStreamReader(stream, encoding));
			} finally {
				stream.close();
			}
		}
	}

	public void parse(String systemId) throws SAXException, IOException {
		parse(new InputSource(systemId));
	}

	public void setContentHandler(ContentHandler handler) {
		contentHandler = handler;
	}

	public ContentHandler getContentHandler() {
		return contentHandler;
	}
	
	// ****************************** start methods *****************************

	public final void parseText(String text) throws SAXException {

		int len = text.length();

		// The existing buffer is reused when it is large enough.
		if (arrayText == null || arrayText.length < text.length()) {
			arrayText = new char[len];
		}
		text.getChars(0, len, arrayText, 0);

		parseChars(arrayText, 0, len);
	}

	public final void parseChars(char[] text, int offset, int count) throws SAXException {

		if (contentHandler == null) {
			throw new SAXException("content handler not set");
		}

		// State is reset on every parse, but the per-depth arrays and the objects in them are kept
		// and reused.
		depth = 0;

		if (namespaces == null) {
			namespaces = new Namespaces[DEFAULT_MAX_DEPTH];
		}

		currentNamespaces = null;

		if (elementInfo == null) {
			elementInfo = new ElementInfo[DEFAULT_MAX_DEPTH];
		}

		if (attribInfo == null) {
			attribInfo = new AttributeInfo[DEFAULT_MAX_DEPTH];
		}

		// store the text that was there (if any)
		char[] storedText = arrayText;
		// The parse always runs on arrayText. The previous buffer is restored in finally, even
		// when the parse fails.
		arrayText = text;

		contentHandler.startDocument();

		try {
			// initialize certain temporary data
			int i = offset;
			int end = offset + count;

			// The document may begin with whitespace, but its first other character must be '<'.
			while (isWhitespace(arrayText[i]))
				i++;

			if (arrayText[i] != '<') {
				throw new SAXException("invalid start of document, expected '<'");
			}

			while (i < end) {

				if (arrayText[i] == '<') {
					i = processOpen(i + 1, arrayText);
				} else if (depth > 0) {
					i = processCharacters(i, arrayText);
				} else {
					// Outside the root element only whitespace is allowed between markup.
					while (i < end && isWhitespace(arrayText[i])) {
						i++;
					}

					if (i < end && arrayText[i] != '<') {
						throw new SAXException("invalid text before root element, expected '<' but got '" + arrayText[i] + "'");
					}
				}

			}
			if (depth > 0) {
				throw new SAXException("unexpected end of document, element not closed");
			}
			contentHandler.endDocument();
		} catch (SAXException e) {
			throw e;
		} catch (Exception e) {
			// should not happen
			e.printStackTrace();
			throw new SAXException(e);
		} finally {
			// restore the original stored text (if any)
			arrayText = storedText;
		}
	}

	public Namespaces getNamespaces() {
		return currentNamespaces;
	}

	/**
	 * Called with i just past '<'. Returns the index of the first character after the construct,
	 * so the main loop can resume scanning there.
	 */
	private final int processOpen(int i, char[] arrayText) throws Exception {
		char nextChar = arrayText[i];

		if (nextChar == '!') {
			i = processExclamation(i + 1, arrayText);
		} else if (nextChar == '?') {
			// skip the '?' + ... + '?>'
			do {
				// A '>' only ends the processing instruction when the character before it is '?'.
				// Any other '>' inside its data is stepped over and the search goes on.
				i = getEndOfMarkup(arrayText, i + 1, '>', true);
			} while (arrayText[i - 1] != '?');
			// +1 to get past the '?>'
			i++;
		} else if (nextChar == '/') {
			// end element
			int startOfEndTag = i + 1;

			// get to the end of the tag +1 to get past the '/'
			i = getEndOfMarkup(arrayText, startOfEndTag, '>', false);

			doEndElement(arrayText, startOfEndTag, i);

			// The end-tag name stops at whitespace or '>'. When it stopped at whitespace, skip
			// ahead to the closing '>' so the i++ below steps past it.
			if (arrayText[i] != '>') {
				i = getEndOfMarkup(arrayText, i, '>', true);
			}
			i++;
		} else {
			// process the start tag
			i = processStartTag(i, arrayText);
		}

		return i;
	}

	/**
	 * Called with i at the first character of the name. The Namespaces for this depth is pushed
	 * before the attributes are read, so xmlns declarations on this tag apply to the tag itself
	 * and to its attributes.
	 */
	private final int processStartTag(int i, char[] arrayText) throws Exception {
		int tagNameStart;

		numAttributes = 0;

		if (namespaces.length == depth) {
			// grow the array 
			namespaces = (Namespaces[]) growArray(namespaces, namespaces.length << 1, true);
		}

		// reuse the Namespaces object for this depth -- or create it if not available
		Namespaces ns = namespaces[depth];
		if (ns == null) {
			currentNamespaces = new Namespaces(currentNamespaces);
			namespaces[depth] = currentNamespaces;
		} else {
			ns.clear();
			ns.setParent(currentNamespaces);
			currentNamespaces = ns;
		}

		tagNameStart = i;

		i = getEndOfMarkup(arrayText, i, '>', false);

		// find the end of the tag (the element's name)
		int tagNameEnd = i;
		// Stopped on whitespace: skip it to reach the first attribute or the tag end. Stopped on
		// '>' right after '/': step back onto the '/' so it is left out of the name and chr
		// becomes '/'.
		if (arrayText[i] != '>') {
			while (isWhitespace(arrayText[i])) i++;
		} else if (arrayText[i - 1] == '/') {
			// the '/' was still part of the end element, i.e., <tag/>, not
			// <tag />
			tagNameEnd = --i;
		}

		char chr = arrayText[i];

		// reuse the ElementInfo object for this depth -- or create it if not available
		ElementInfo elInfo;
		if (depth == elementInfo.length) {
			// depth equals the length here, so depth << 1 doubles the array, e.g. 16 to 32.
			elementInfo = (ElementInfo[]) growArray(elementInfo, depth << 1, true);
			elementInfo[depth] = elInfo = new ElementInfo();
		} else {
			elInfo = elementInfo[depth];
			if (elInfo == null) {
				elementInfo[depth] = elInfo = new ElementInfo();
			} else {
				elInfo.clear();
			}
		}
		elInfo.setNameIndex(tagNameStart, tagNameEnd);

		// at this point, we know that the possible values for chr now are
		// '/', '>' or any character after whitespace has been skipped

		if (chr == '/') {
			i++; // skip slash
		} else if (chr == '>') {
			i++; // skip '>' that closes the tag
		} else {
			i = processAttributes(i, arrayText);
			// the character before the returned index is either '>' or '/'
			chr = arrayText[i - 1];
		}

		// resolve the element name using the namespaces declared so far,
		// including those declared on this element
		elInfo.resolve(arrayText, currentNamespaces);

		contentHandler.startElement(elInfo.getUri(), elInfo.getLocalName(), elInfo.getQName(), attrs);

		// depth is raised only after startElement. Character data is accepted only while depth >
		// 0.
		depth++;

		// insert an end element if the open tag ends with '/>', i.e., '<myTag />'
		if (chr == '/') {
			// make sure that well-formedness means this:
			if ((chr = arrayText[i]) != '>') {
				throw new SAXException("'/' character in open tag must be followed immediately by '>', not '" + chr + "'");
			}
			// force a doEndElement
			doEndElement(arrayText, -1, -1);
			i++;
		}

		return i;
	}

	private final int processCharacters(int i, char[] arrayText) throws Exception {
		// The slice ends at the next '<'. i is left on that '<' so the main loop dispatches it.
		inStringInfo.init(arrayText, i, arrayText.length, 0);

		StringInfo info = unescapeChars(inStringInfo, '<');
		i = inStringInfo.end;
		
		if (arrayText[i + 1] == '/') {
			// The slice may point into tmpArray, which the next unescape reuses. Handlers must
			// copy it if they keep it.
			contentHandler.characters(info.text, info.start, info.end - info.start);
		} else {
			if (info.hasSigChars) {
			}
			contentHandler.characters(info.text, info.start, info.end - info.start);
		}

		return i;
	}

	private final void doEndElement(char[] arrayText, int nameStart, int nameEnd) throws Exception {

		// Decrement first, so elementInfo[depth] is the element being closed.
		depth--;

		ElementInfo elInfo = elementInfo[depth];

		if (nameStart != -1) {
			// compare to the open element's qName (not the name from scanning ahead)
			String qname = elInfo.getQName();
			int nameLen = nameEnd - nameStart;

			boolean ok = true;
			if (qname.length() == nameLen) {
				int pos = nameStart;
				for (int i = 0; i < nameLen; i++, pos++) {
					if (qname.charAt(i) != arrayText[pos]) {
						ok = false;
						break;
					}
				}
			} else {
				ok = false;
			}

			if (!ok) {
				throw new SAXException("closing element name does not match open element name (expected='" + qname + "', got='" + new String(arrayText, nameStart, nameLen) + "')");
			}
		}

		contentHandler.endElement(elInfo.getUri(), elInfo.getLocalName(), elInfo.getQName());
		for (int p = 0; p < elInfo.prefixes.size(); p++) {
			contentHandler.endPrefixMapping((String) elInfo.prefixes.get(p));
		}

		// Go back to the parent's namespaces. The parent's entry sits one slot below; at the root
		// it is null.
		currentNamespaces = depth == 0 ? null : namespaces[depth - 1];
	}

	/**
	 * Attribute resolution waits until '>' or '/' is reached. That way xmlns declarations that
	 * come after an attribute in the same tag still apply to it. Returns the index just past that
	 * character.
	 */
	private final int processAttributes(int i, char[] arrayText) throws Exception {
		char chr = 0;
		while (true) {
			chr = arrayText[i++];

			if (isWhitespace(chr))
				continue; // skip whitespace, then look for '/' or '>' or name of the attribute

			if (chr == '>' || chr == '/') {

				// resolve the attributes using the 'current' namespaces
				for (int x = 0; x < numAttributes; x++) {
					attribInfo[x].resolve(arrayText, currentNamespaces);
				}
				// i is already pointing past the '>' or '/' chars
				return i;
			}

			// if there was an xmlns definition, add it
			boolean wasXmlns = false;
			// Only "xmlns" followed by '=' or ':' counts as a declaration. For any other name
			// starting with "xmlns", i is reset and it is read as an ordinary attribute.
			if (chr == 'x' && arrayText[i] == 'm' && arrayText[i + 1] == 'l' && arrayText[i + 2] == 'n' && arrayText[i + 3] == 's') {
				wasXmlns = true;
				int savedI = i;
				// skip to the ':' or '='
				i += 4;
				while (isWhitespace(arrayText[i])) i++;

				chr = arrayText[i++];
				if (chr == '=') {
					// this is a default xmlns definition
					i = processDefaultXmlns(i, arrayText);
				} else if (chr == ':') {
					// Declarations are never added to attribInfo, so they do not appear in the
					// Attributes passed to startElement. Their startPrefixMapping calls always
					// come before that startElement.
					i = processXmlns(i, arrayText);
				} else {
					wasXmlns = false;
					i = savedI;
				}
			}

			if (!wasXmlns) {

				// did not find an xmlns attribute
				// process a standard attribute
				i = processAttribute(i - 1, arrayText);
			}
		}
	}

	private final int processAttribute(int i, char[] arrayText) throws Exception {

		AttributeInfo info;
		if (numAttributes == attribInfo.length) {
			attribInfo = (AttributeInfo[]) growArray(attribInfo, numAttributes << 1, true);
			info = attribInfo[numAttributes] = new AttributeInfo();
		} else {
			info = attribInfo[numAttributes];
			if (info == null) {
				info = attribInfo[numAttributes] = new AttributeInfo();
			} else {
				info.clear();
			}
		}
		// process a standard attribute
		int nameStart = i;

		// The name ends at '=' or whitespace.
		i = getEndOfMarkup(arrayText, i + 1, '=', false);
		info.setNameIndex(nameStart, i);
		// skip any whitespace before the '='
		i = getEndOfMarkup(arrayText, i, '=', true);

		i++; // go past '='
		while (isWhitespace(arrayText[i])) i++;

		int valueStart = i;
		// The first non-whitespace character after '=' is taken as the quote, and the value runs to the next occurrence
		// of it. The stored range excludes both quotes, and i ends up past the closing one.
		i = getEndOfMarkup(arrayText, i + 1, arrayText[i], true);
		info.setValueIndex(valueStart + 1, i++);

		numAttributes++;

		return i;
	}

	private final int processXmlns(int i, char[] arrayText) throws Exception {
		int nsNameStart = i;
		while (arrayText[i] != '=')
			i++;

		String name = new String(arrayText, nsNameStart, i - nsNameStart).trim();

		i++; // go past '='
		while (isWhitespace(arrayText[i])) i++;

		// read the quoted value
		char quote = arrayText[i]; // should be '\'' or '\"'
		i++;
		int nsUriStart = i;
		while (arrayText[i] != quote) {
			i++;
		}

		String uri = new String(arrayText, nsUriStart, i - nsUriStart);

		currentNamespaces.add(name, uri);

		elementInfo[depth].prefixes.add(name);
		contentHandler.startPrefixMapping(name, uri);

		// go past the trailing quote char
		i++;

		return i;
	}

	private final int processDefaultXmlns(int i, char[] arrayText) throws Exception {
		// read the quoted value
		while (isWhitespace(arrayText[i])) i++;
		char quote = arrayText[i++];
		int nsStart = i;
		while (arrayText[i] != quote) {
			i++;
		}
		String uri = new String(arrayText, nsStart, i - nsStart);

		currentNamespaces.setDefaultNamespace(uri);

		elementInfo[depth].prefixes.add("");
		contentHandler.startPrefixMapping("", uri);

		// go past the trailing quote char
		i++;

		return i;
	}

	private final int processExclamation(int i, char[] arrayText) throws Exception {
		if (arrayText[i] == '-' && arrayText[i + 1] == '-') {
			// found a comment
			i = getEndOfComment(arrayText, i + 2);
		} else if (isCDATA(arrayText, i)) {
			int cdataStart = i + CDATA_ID.length;
			i = getEndOfCDATA(arrayText, cdataStart);
			// The length leaves out the trailing "]]>". For "<![CDATA[ab]]>", cdataStart is at 'a'
			// and i is past '>', so the length is 2.
			contentHandler.characters(arrayText, cdataStart, i - 3 - cdataStart);
		} else {
			// skip the DTD
			i = getEndOfDTD(arrayText, i);
		}

		return i;
	}

	/**
	 * count tracks nested '<' and '>', so declarations inside an internal subset do not end the
	 * DOCTYPE early. '<' and '>' inside quotes are not counted.
	 */
	private final int getEndOfDTD(char[] arrayText, int i) throws Exception {
		char chr;
		int count = 1;
		// all of this is really just to find the single character '>'
		int inQuote = 0;
		// skip the stuff until the matching '>'
		while (true) {
			chr = arrayText[i++];

			if (inQuote != 0) {
				// the DTD contains ' or " characters inside, we must be very careful not
				// to treat '<' or '>' as special
				if (chr == inQuote) {
					// found the end of the quoted text in the DTD
					inQuote = 0;
				}
				continue;
			}

			if (chr == '>') {
				count--;
				if (count == 0) {
					return i;
				}
			} else if (chr == '<') {
				count++;
			} else if (chr == '"' || chr == '\'') {
				inQuote = chr;
			}
		}
	}

	private final static int getEndOfComment(char[] text, int index) throws Exception {
		int len = text.length;
		for (; index < len; index++) {
			// search for an end of comment double '-' and a '>'.
			if (text[index] == '-' && text[index + 1] == '-' && text[index + 2] == '>') {
				return index + 3;
			}
		}
		throw new SAXException("unclosed comment");
	}

	private final static boolean isCDATA(char[] textArray, int index) {
		for (int i = 0; i < CDATA_ID.length; i++) {
			if (CDATA_ID[i] != textArray[index++]) {
				return false;
			}
		}
		return true;
	}

	private final static int getEndOfCDATA(char[] text, int index) throws Exception {
		int len = text.length;
		for (; index < len; index++) {
			if (text[index] == ']' && text[index + 1] == ']' && text[index + 2] == '>') {
				return index + 3;
			}
		}
		throw new SAXException("unclosed CDATA section");
	}

	/**
	 * With skipWS false, whitespace also ends the scan, which is how names are delimited. Throws
	 * if the buffer ends first.
	 */
	private final static int getEndOfMarkup(char[] text, int index, char stopper, boolean skipWS) throws Exception {
		for (; index < text.length; index++) {
			char chr = text[index];
			if (chr == stopper) {
				return index;
			} else if (!skipWS && isWhitespace(chr)) {
				return index;
			}
		}
		throw new SAXException("failed to find end of markup character '" + stopper + "'");
	}

	private final static boolean isWhitespace(char chr) {
		// Any character at or below the space counts as whitespace, control characters included.
		return (chr <= SPACE);
	}

	/**
	 * Text with no entity is returned as a slice of the source. On the first '&', everything
	 * before it is copied into tmpArray and the rest is built there. The returned outStringInfo is
	 * shared, and info.end is set to the index of endChar.
	 */
	private final StringInfo unescapeChars(StringInfo info, char endChar) throws Exception {
		boolean attribRules = (info.rules == StringInfo.ATTRIBUTE_RULES);
		
		int startPos = info.start;

		boolean hasSigChars = false;
		boolean usingTmpArray = false;

		int i = startPos;
		char charToAdd;
		char[] arrayText = info.text;
		int pos = 0;
		char chr = arrayText[i];

		// The first character is always consumed before endChar is tested.
		do {
			i++;
			if (chr == '&') {
				// copy what's gone before into the array
				// in case some escaping has to be done
				// or this is an attribute
				int entityStartPlus2 = i;
				charToAdd = 0;
				char nextChar;
				chr = arrayText[i];
				nextChar = arrayText[i + 1];

				if (chr == 'a') {
					if (nextChar == 'm' && arrayText[i + 2] == 'p') {
						charToAdd = '&';
						i += 3;
					} else if (nextChar == 'p' && arrayText[i + 2] == 'o' && arrayText[i + 3] == 's') {
						// 39 is the apostrophe.
						charToAdd = 39;
						i += 4;
					}
				} else if (chr == 'q' && nextChar == 'u' && arrayText[i + 2] == 'o' && arrayText[i + 3] == 't') {
					charToAdd = '\"';
					i += 4;
				} else if (chr == 'l' && nextChar == 't') {
					charToAdd = '<';
					i += 2;
				} else if (chr == 'g' && nextChar == 't') {
					charToAdd = '>';
					i += 2;
				}

				if (charToAdd == 0) {
					if (chr == '#') {
						if (nextChar == 'x') {
							// hex
							charToAdd = hexToChar(i + 2, arrayText);
						} else if (nextChar == '0' && arrayText[i + 2] == 'x') {
							// hex with a '0x' prefix
							charToAdd = hexToChar(i + 3, arrayText);
						} else if (Character.isDigit(nextChar)) {
							// decimal character escapes
							charToAdd = decimalToChar(i + 1, arrayText);
						} else {
							throw new SAXException("invalid entity reference");
						}

						// now find the next ';'
						while (arrayText[i++] != ';')
							// nothing here
							;
					} else {
						throw new SAXException("invalid entity reference");
					}
				} else {
					// named entities must be terminated by ';'
					if (arrayText[i++] != ';') {
						throw new SAXException("invalid entity reference not terminated by ';'");
					}
				}

				if (!usingTmpArray) {
					usingTmpArray = true;
					// This is the number of characters before the '&'. For "ab&lt;", startPos 0
					// and entityStartPlus2 3 give 2.
					pos = startTmpArray(arrayText, startPos, entityStartPlus2 - 1 - startPos);
				}
			} else if (attribRules && (chr == '\r' || chr == '\n')) {
				// line breaks in attribute values become spaces
				charToAdd = ' ';
				if (!usingTmpArray) {
					usingTmpArray = true;
					pos = startTmpArray(arrayText, startPos, i - 1 - startPos);
				}
			} else {
				charToAdd = chr;
			}

			if (!hasSigChars && !isWhitespace(charToAdd)) {
				hasSigChars = true;
			}

			if (usingTmpArray) {
				if (pos == tmpArray.length) {
					// grow the array to the next size
					tmpArray = (char[]) growArray(tmpArray, pos << 1, true);
				}
				tmpArray[pos++] = charToAdd;
			}

		} while ((chr = arrayText[i]) != endChar && i < info.end);

		if (usingTmpArray) {
			outStringInfo.init(tmpArray, 0, pos, 0);
		} else {
			outStringInfo.init(arrayText, startPos, i, 0);
		}
		outStringInfo.hasSigChars = hasSigChars;
		info.end = i;

		return outStringInfo;
	}

	/**
	 * Copies the pos characters from startPos into tmpArray, growing it when needed, and returns
	 * pos, the next free index of tmpArray.
	 */
	private final int startTmpArray(char[] arrayText, int startPos, int pos) {
		if (pos >= tmpArray.length) {
			tmpArray = (char[]) growArray(tmpArray, pos << 1, false);
		}
		System.arraycopy(arrayText, startPos, tmpArray, 0, pos);
		return pos;
	}

	/**
	 * Reads hex digits up to ';', with a limit of 4 digits. For "&#x41;" the value is 65. Letters
	 * use chr - 55, so 'A' gives 10.
	 */
	private final char hexToChar(int i, char[] arrayText) throws Exception {
		int value = 0;
		int count = 0;
		char chr;

		while ((chr = arrayText[i++]) != ';' && count++ < 4) {
			if (chr >= '0' && chr <= '9') {
				value = value * 16 + (chr - 48);
			} else {
				// must be a-f or A-F

				chr = Character.toUpperCase(chr);
				if (chr < 'A' || chr > 'F') {
					throw new SAXException("invalid entity reference hex value");
				}

				value = value * 16 + (chr - 55);
			}
		}

		if (count == 0 || chr != ';') {
			throw new SAXException("invalid entity reference hex value");
		}

		return (char) value;
	}

	/**
	 * Reads decimal digits up to ';', with a limit of 5 digits. For "&#65;" the value is 65.
	 */
	private final char decimalToChar(int i, char[] arrayText) throws Exception {
		int value = 0;
		int count = 0;
		char chr;

		while ((chr = arrayText[i++]) != ';' && count++ < 5) {
			if (chr < '0' || chr > '9') {
				throw new SAXException("invalid entity reference decimal value");
			}
			value = value * 10 + (chr - 48);
		}

		if (count == 0 || chr != ';') {
			throw new SAXException("invalid entity reference decimal value");
		}

		return (char) value;
	}

	/**
	 * With copy false, the new array starts empty and the caller fills it.
	 */
	private final Object growArray(Object array, int size, boolean copy) {
		Object result = Array.newInstance(array.getClass().getComponentType(), size);
		if (copy) {
			System.arraycopy(array, 0, result, 0, Array.getLength(array));
		}
		return result;
	}

	/**
	 * currentNamespaces is null before the root start tag and after the root closes.
	 */
	public String getNamespace(String tag) {
		return currentNamespaces.getNamespaceUri(tag);
	}

	/**
	 * A live view of attribInfo and numAttributes. Both are overwritten by the next start tag, so
	 * it is only meaningful during the startElement call. Every type is reported as "CDATA".
	 */
	private final class LocalAttributes implements Attributes {
		public int getLength() {
			return numAttributes;
		}

		public String getURI(int i) {
			return attribInfo[i].getUri();
		}

		public String getLocalName(int i) {
			return attribInfo[i].getLocalName();
		}

		public String getQName(int i) {
			return attribInfo[i].getQName();
		}

		public String getType(int i) {
			return "CDATA";
		}

		public String getValue(int i) {
			return attribInfo[i].getValue();
		}

		public int getIndex(String uri, String localPart) {
			for (int j = 0; j < numAttributes; j++) {
				AttributeInfo info = attribInfo[j];
				if (localPart.equals(info.getLocalName()) && uri.equals(info.getUri())) {
					return j;
				}
			}
			return -1;
		}

		public int getIndex(String qName) {
			for (int i = 0; i < numAttributes; i++) {
				if (qName.equals(attribInfo[i].getQName())) {
					return i;
				}
			}
			return -1;
		}

		public String getType(String uri, String localName) {
			return "CDATA";
		}

		public String getType(String qName) {
			return "CDATA";
		}

		public String getValue(String uri, String localName) {
			int index = getIndex(uri, localName);
			return (index == -1) ? null : attribInfo[index].getValue();
		}

		public String getValue(String qName) {
			int i;
			for (i = 0; (i < numAttributes) && (!qName.equals(attribInfo[i].getQName())); i++)
				// nothing
				;
			return (i == numAttributes) ? null : attribInfo[i].getValue();
		}
	}

	/**
	 * A mutable holder for a range of a char array, reused for every unescape.
	 */
	private final static class StringInfo {
		final static int ELEMENT_RULES = 0;
		final static int ATTRIBUTE_RULES = 1;
		
		char[] text;
		int start;
		int end;
		int rules;
		boolean hasSigChars;

		void init(char[] text, int start, int end, int rules) {
			this.text = text;
			this.start = start;
			this.end = end;
			this.rules = rules;
			hasSigChars = false;
		}
	}

	private class ElementInfo {
		private String uri;
		private String localName;
		private String qName;

		private int nameStart = -1;
		private int nameEnd = -1;

		private List prefixes = new ArrayList();

		void clear() {
			uri = qName = localName = null;
			nameStart = nameEnd = -1;
			prefixes.clear();
		}

		String getUri() {
			return uri;
		}

		String getLocalName() {
			return localName;
		}

		String getQName() {
			return qName;
		}

		void setNameIndex(int start, int end) {
			nameStart = start;
			nameEnd = end;
		}

		void resolve(char[] arrayText, Namespaces namespaces) throws Exception {
			// the nameStart, nameEnd indices should exist
			if (nameStart == -1) {
				throw new SAXException("internal error: resolving element name of non-existent element!");
			}

			// The search for ':' starts at the second character, so a name beginning with ':' is
			// never split into a prefix.
			int pos = nameStart + 1;
			char chr = arrayText[pos++];

			while (chr != ':') {
				if (pos >= nameEnd)
					break;
				chr = arrayText[pos++];
			}

			qName = new String(arrayText, nameStart, nameEnd - nameStart);

			// A prefixed name must resolve or the parse fails. An unprefixed element name takes the
			// default namespace in scope; an unprefixed attribute name gets the empty URI.
			if (chr == ':') {
				localName = new String(arrayText, pos, nameEnd - pos);
				String prefix = new String(arrayText, nameStart, pos - 1 - nameStart);
				uri = namespaces.getNamespaceUri(prefix);
				if (uri == null) {
					throw new SAXException("failed to resolve namespace prefix " + prefix);
				}
			} else {
				uri = this instanceof AttributeInfo ? null : namespaces.getDefaultNamespace();
				if (uri == null) uri = "";
				localName = qName;
			}

		}
	}

	private final class AttributeInfo extends ElementInfo {
		private String value;

		private int valueStart = -1;
		private int valueEnd = -1;

		void clear() {
			valueStart = valueEnd = -1;
			value = null;
			super.clear();
		}

		String getValue() {
			return value;
		}

		void setValueIndex(int start, int end) {
			valueStart = start;
			valueEnd = end;
		}

		void resolve(char[] arrayText, Namespaces ns) throws Exception {
			// the valueStart, valueEnd indices should exist
			if (valueStart == -1) {
				throw new SAXException("internal error: resolving attribute name of non-existent attribute!");
			}

			super.resolve(arrayText, ns);

			if (valueStart == valueEnd) {
				// an empty value: there is nothing between the quotes to unescape
				value = "";
				return;
			}

			// the name is resolved, now interpret the value
			inStringInfo.init(arrayText, valueStart, valueEnd, StringInfo.ATTRIBUTE_RULES);

			// The end character is the quote just before valueStart. The value is copied into a
			// String because the returned slice may be in the shared tmpArray.
			StringInfo info = unescapeChars(inStringInfo, arrayText[valueStart - 1]);

			value = new String(info.text, info.start, info.end - info.start);
		}
	}
	
	public static void main(String[] args) throws Exception {
		String in;
		if (args.length > 0) {
			File file = new File(args[0]);
			FileReader reader = new FileReader(file);
			try {
				char[] chars = new char[(int)file.length()];
				int read = 0;
				int n;
				while (read < chars.length && (n = reader.read(chars, read, chars.length - read)) > 0) {
					read += n;
				}
				in = new String(chars, 0, read);
			} finally {
				reader.close();
			}
		} else {
			in = "<root>\n" +
					"  <tns:property\n" +
					"   xmlns:tns=\"http://tempuri.org/xsd\"\n" +
					"   name=\"com.jalmedex.capeconnect.naming.provider\"\n" +
					"   tns:value=\"com.jalmedex.capeconnect.call.corba.COSNamingProvider\"\n" +
					"  >\n" +
					"    <tns:content>blah&#xA;&#xD;</tns:content>\n" +
					"  </tns:property>\n" +
					"  <mytext>tester</mytext>\n" +
					"  <node>     mixed data     <!-- this is a test --><![CDATA[This is a bunch !%#>> ]]><!-- the second line -->\n" +
					"  </node>\n" +
					"</root>\n";
		
		}
		System.out.println(in);
		
		ContentHandler handler = new ContentHandler() {
			public void characters(char[] ch, int start, int length) {
				System.out.println("characters: '" + new String(ch, start, length) + "'");
			}

			public void endDocument() {
				System.out.println("endDocument");
			}

			public void endElement(String nsUri, String localName, String qName) {
				System.out.println("endElement: uri='" + nsUri + "', localName='" + localName + "'', qName='" + qName + "'");
			}

			public void endPrefixMapping(String prefix) {
				System.out.println("endPrefixMapping: prefix='" + prefix + "'");
			}

			public void ignorableWhitespace(char[] ch, int start, int length) {
				System.out.println("ignorableWhitespace: '" + new String(ch, start, length) + "'");
			}

			public void processingInstruction(String target, String data) {
				System.out.println("processingInstruction: target='" + target + "', data='" + data + "'");
			}

			public void setDocumentLocator(Locator locator) {
				// do nothing
			}

			public void skippedEntity(String name) {
				System.out.println("skippedEntity: name='" + name + "'");
			}

			public void startDocument() {
				System.out.println("startDocument");
				
			}

			public void startElement(String nsUri, String localName, String qName, Attributes attrs) {
				String attribStr = "";
				
				if (attrs != null && attrs.getLength() > 0) {
					StringBuffer buf = new StringBuffer();
					String comma = "";
					int len = attrs.getLength();
					for (int i = 0; i < len; i++) {
						buf.append(comma).append("{")
						.append("'").append(attrs.getURI(i)).append("',")
						.append(attrs.getLocalName(i)).append(',')
						.append(attrs.getQName(i)).append(",\"")
						.append(attrs.getValue(i)).append("\"")
						.append("}");
						comma = ",";
					}
					attribStr = buf.toString();
				}
				
				System.out.println("startElement: uri='" + nsUri + "', localName='" + localName + "', qName='" + qName + "', attrs=[" + attribStr + "]");
			}

			public void startPrefixMapping(String prefix, String uri) {
				System.out.println("startPrefixMapping: prefix='" + prefix + "', uri='" + uri + "'");
			}
			
		};

		
		CCSAXParser parser = new CCSAXParser();
		parser.setContentHandler(handler);
		
		parser.parseText(in);
	}
}
