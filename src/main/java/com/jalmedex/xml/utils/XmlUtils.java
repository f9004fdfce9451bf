package com.jalmedex.xml.utils;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Properties;

/**
 * Helpers for escaping text into XML and for testing or replacing characters that XML 1.0 does not
 * allow.
 */
public class XmlUtils  {

    public final static String MODULE="common.xmlutils.XmlUtils";
    private final static Logger logger=LogControl.getLogger(MODULE);

    private final static DebugFlag DEBUG=DebugControl.getDebugFlag(MODULE);

    public final static String KEY_JAXP_XML_PARSERS_SAXPARSERFACTORY = "javax.xml.parsers.SAXParserFactory";
    public final static String KEY_JAXP_XML_PARSERS_DOCBUILDERFACTORY = "javax.xml.parsers.DocumentBuilderFactory";
    public final static String KEY_JAXP_XML_TRANSFORM_TRANSFORMFACTORY = "javax.xml.transform.TransformerFactory";

    static final boolean useHexEscaping = true;

    /**
     * initJaxpSettings()
     * Logs the JAXP factory system properties when debug logging is enabled.
     */
    public static void initJaxpSettings() {
		Properties sysProps = System.getProperties();

        // Values are null when a property is unset, and JAXP then uses its own factory lookup.
        // This method only logs; it sets nothing.
        if (logger.isDebugEnabled()) {
    		logger.verboseInfo("JAXP property: javax.xml.parsers.SAXParserFactory = " + sysProps.getProperty("javax.xml.parsers.SAXParserFactory"));
    		logger.verboseInfo("JAXP property: javax.xml.parsers.DocumentBuilderFactory = " + sysProps.getProperty("javax.xml.parsers.DocumentBuilderFactory"));
    		logger.verboseInfo("JAXP property: javax.xml.transform.TransformerFactory = " + sysProps.getProperty("javax.xml.transform.TransformerFactory"));
        }

    }

    private final static char AMP_AMP[] = { 0x26, 0x61, 0x6d, 0x70, 0x3b };    // 0x26 == &, amp; == &
    private final static char AMP_LT[]   = { 0x26, 0x6c, 0x74, 0x3b };            // lt; == <
    private final static char AMP_GT[]   = { 0x26, 0x67, 0x74, 0x3b };            // gt; == >
    private final static char AMP_QUOTE[]  = { 0x26, 0x71, 0x75, 0x6f, 0x74, 0x3b}; // quot; == "
    private final static char AMP_APOS[]  = { 0x26, 0x61, 0x70, 0x6f, 0x73, 0x3b }; // apos; == '
    /**
     * Index by code minus range start: invalidLow[c] for c up to 0x20, invalidMid[c-0xd800],
     * invalidHigh[c-0xfffe].
     */
    static final char[][] invalidLow = generateRange(0x00,0x20);
    static final char[][] invalidMid = generateRange(0xd800,0xdfff);
    static final char[][] invalidHigh = generateRange(0xfffe,0xffff);

    // Builds a hex character reference ("&#x..;") for every code in [low, high]
    static final char[][] generateRange(int low,int high)  {
        // Both bounds are inclusive, so 0x00..0x20 gives 33 entries. Hex digits are lowercase and
        // unpadded: 0x9 gives "&#x9;" and 0x20 gives "&#x20;".
        final int diff=high-low+1;
		char[][] result=new char[diff][];

        for(int i=low, pos=0 ; i<=high ; ++i, ++pos)   {
			final String s="&#x" + Integer.toHexString(i) + ';';
            final int len=s.length();

			char[] chars=new char[len];
			s.getChars(0, len, chars, 0);

			result[pos]=chars;
		}

		return result;
	}

    /**
     * Escapes & < > " ' and turns control, surrogate and 0xFFFE/0xFFFF chars into hex references.
     * Spaces and tabs between plain chars stay literal, but leading or trailing ones are encoded,
     * so " a b " gives "&#x20;a b&#x20;". Null, empty or unchanged input is returned as the same
     * instance.
     */
    public final static String cleanString(String s)   {

		if(s==null || s.length()==0)
			return s;

		char[] result=null;
		int resultPos=0;
		// Counts plain chars copied so far. A kept space or tab is decremented in the switch and
		// incremented again when copied, so it leaves the count unchanged. Escaped chars are not
		// counted, so in "& x" the space is still encoded.
		int nonWhiteChars=0;
		final int len=s.length();
		// last ends at -1 when every char is at or below a space, so all of them are then encoded.
		int last=len;

        // Move to last non-white char (e.g. search from end)
		while(--last>=0 && s.charAt(last)<=' ');

        // Process each char
		for(int i=0 ; i<len; ++i)   {
			char[] append=null;
			char c=s.charAt(i);

			if(c<=0x20)   {
                // Only insert single space chars if we are not at end (i.e. beyond last) 
                if (nonWhiteChars <= 0  || i > last || (c!='\t' && c!=' ')) {
				    append=invalidLow[c];
                }
			}
			else if(c>=0xd800 && c<=0xdfff)   {
				append=invalidMid[c-0xd800];

                if (logger.isDebugEnabled())
                    logger.debug("encoding xml character: " + ((int)c));
			}
			else if(c>=0xfffe) {
				append=invalidHigh[c-0xfffe];

                if (logger.isDebugEnabled()) 
                    logger.debug("encoding xml character: " + ((int)c));
			}

            if (append == null) {
                switch (c) {
                    case ' ':
                    case '\t':
                        nonWhiteChars--;
                        break;
                    case '&':
                        append=AMP_AMP;
                        break;
                    case '<':
                        append=AMP_LT;
                        break;
                    case '>':
                        append=AMP_GT;
                        break;
                    case '\"':
                        append=AMP_QUOTE;
                        break;
                    case '\'':
                        append=AMP_APOS;
                        break;
                    }

                if(append==null)   {
                    if(result != null)   {
                        // The buffer exists only after a first replacement. When it is full it
                        // grows to four times its size.
                        if(resultPos==result.length)
                            result=growCharArray(result,result.length<<2,resultPos);

                        result[resultPos++]=c;
                    }

                    nonWhiteChars++;
                    continue;
                }
			}

			// First replacement: allocate four times the larger of len and the reference length,
			// then copy the untouched prefix. For "x<y" the buffer is 16 chars, "x" is copied, and
			// resultPos is 5 after "&lt;".
			if(result==null)   {
                result=new char[(append.length>len? append.length : len)<<2];
				s.getChars(0, i, result, 0);
				resultPos=i;
			}
			else if(resultPos+append.length>result.length)
				result=growCharArray(result,result.length<<2,resultPos);

			System.arraycopy(append, 0, result, resultPos,
                             append.length);

			resultPos+=append.length;
		}

		// When nothing needed replacing, s itself is returned and no copy is made.
		return result==null? s : new String(result,0,resultPos);
	}

    /**
     * Copies the first toCopy chars into a new array of the given size. toCopy must not exceed
     * either length, or arraycopy throws IndexOutOfBoundsException.
     */
    public final static char[] growCharArray(char[] src,int size,int toCopy)   {
		char[] result=new char[size];
		System.arraycopy(src, 0, result, 0, toCopy);
		return result;
	}

	/**
     * Given an character array, remove invalid XML chars from it and replaces
     * them with spaces.
     */
    public final static void cleanXml(char[] xml) {
        cleanXml(xml, ' ');
    }

    /**
     * Given an character array, remove invalid XML chars from it and replaces
     * them with the given replace char.
     */
    public final static void cleanXml(char[] xml, char replace) {
        // Replaces in place, so length and positions are kept. Each surrogate half of a
        // supplementary character fails the test on its own and becomes one replace char.
        for (int i=xml.length-1; i>=0; i--) {
            if (!isValidXmlChar(xml[i])) {
                xml[i] = replace;
            }
        }
    }

    /**
     * Check if a given char is a valid value for a XML char.
     */
    public final static boolean isValidXmlChar(char ch) {
        // Follows the XML 1.0 Char production for single UTF-16 units: tab, LF, CR, 0x20-0xD7FF
        // and 0xE000-0xFFFD.
        if (ch < 0x20)
            return (ch == 0x9 || ch == 0xA || ch == 0xD);
        else {
            if (ch <= 0xD7FF) return true;
            if (ch >= 0xE000 && ch <= 0xFFFD) return true; // rejects surrogates 0xD800-0xDFFF and 0xFFFE-0xFFFF
        }
        return false;
    }

}
