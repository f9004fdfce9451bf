/*
 * Builds a CCValue tree from the SAX events of SOAP-encoded XML. startElement records the open
 * element's name, namespace and attribute-derived settings as pending state. When a child starts
 * before that element ends, the element becomes a compound or array container and is pushed under
 * its parent on the parents stack; elements without children become null, reference, array or
 * simple values in endElement. Each finished value is added to its enclosing container by type
 * index, or becomes the parse result when nothing encloses it, and the collected references are
 * then checked. Namespace scopes are tracked with a per-depth bit mask unless an external provider
 * is set.
 */
package com.jalmedex.ccvalue.xml.parser;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueAttributeList;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CCValueReference;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.ccvalue.SimpleValue;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.obbetec.jml.codegen.IndentPrintWriter;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.NamespacesProvider;
import com.jalmedex.xml.QName;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that is used to create a CCValue from XML.
 */
public final class CCValueSAXHandler extends DefaultHandler
{
    /**
     * Logger name for this handler.
     */
    public static final String MODULE = "common.ccvalue.xml.parser.CCValueSAXHandler";
    
    private static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * Set in startDocument, so it is null until a parse begins; startPrefixMapping and
     * processAttributes depend on it.
     */
    private SchemaTypeRegistry schemaRegistry;
    
    // current value being parsed, enclosing parent CCValue(s)
    private final LinkedList parents = new LinkedList();
    /**
     * Innermost container being filled; null while the outermost element is still a leaf, and the
     * bottom entry pushed onto parents is that null.
     */
    private CCValue current;

    /**
     * Non-null from startElement until the element's end or its first child's start; endElement
     * uses this to tell a leaf (still set) from a container (already cleared).
     */
    private String currentName;
    /**
     * Pending settings for the open element, filled by processAttributes and consumed by
     * applyCurrentSettings.
     */
    private CCValueAttributeList currentAttributes;
    private String currentNamespaceUri;
    private String currentEncoding;
    private String currentTypeName;
    private String currentJavaTypeName;
    /**
     * Marked changed by an arrayType or offset attribute, which makes the open element an
     * ArrayValue rather than a compound or simple value.
     */
    private final ArrayTypeInfo currentArrayType = new ArrayTypeInfo();
    /**
     * Value of the outermost element, set when it ends with no enclosing container.
     */
    private CCValue parsedValue;

    /**
     * True only between an element's start and its end, so text after a child element closes is
     * not collected.
     */
    private boolean acceptChars;
    private final StringBuffer possibleContent = new StringBuffer();
    /**
     * Set by a true xsi:nil; any later child element or text in that element raises a
     * SAXException.
     */
    private boolean expectingNil;
    /**
     * Reference id from an href attribute; cleared at every endElement.
     */
    private String href;

    private CCValueResolver resolver;
    /**
     * Kept so startDocument can restore the resolver after endDocument has nulled it.
     */
    private final CCValueResolver givenResolver;
    private CCValueProvider provider;
    /**
     * Set once the SOAP Body has taken its root child; later Body children are dropped.
     */
    private boolean isBodyRootFound;

    /**
     * Current namespace scope chain; each pushed scope has the outer one as parent.
     */
    private Namespaces namespaces;
    /**
     * One bit per nesting depth, set when that depth pushed its own Namespaces scope, so
     * endElement knows whether to pop one.
     */
    private long namespaceMask;
    /**
     * Single bit marking the current depth: shifted left by startElement and right by endElement,
     * starting at 1 for document level.
     */
    private long currentDepthMask = 1L;
    private NamespacesProvider namespacesProvider;
    private boolean trackNS;

    /**
     * References still pending, checked and emptied when the outermost value completes.
     */
    private List unresolvedRefs = new ArrayList(20);
    
    private String schemaVersionUsedFirst;
    private String schemaVersionDeclaredFirst;
    
    /**
     * Turned on by any encodingStyle equal to the SOAP encoding URI and only reset by
     * startDocument; it enables the root-attribute handling for Header and Body children.
     */
    private boolean isSoapEnc;
    
    public static final String URI_SOAPENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String URI_SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String URI_XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String URI_XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String URI_CCNS = "http://www.jalmedex.com/attributes/";

    // numeric mapping for attributes from attribute map
    public static final int ATTRIB_ID            = 0;
    /**
     * Codes used by the switch in processAttributes; only codes placed in attributeMap are ever
     * reached, so id and root stay in the element's attribute list.
     */
    public static final int ATTRIB_HREF          = 1;
    public static final int ATTRIB_ARRAYTYPE     = 10;
    public static final int ATTRIB_POSITION      = 11;
    public static final int ATTRIB_OFFSET        = 12;
    public static final int ATTRIB_ENCODINGSTYLE = 20;
    public static final int ATTRIB_ROOT          = 21;
    public static final int ATTRIB_TYPE          = 30;
    public static final int ATTRIB_NIL           = 31;
    public static final int ATTRIB_JAVATYPE      = 50;

    // names and qnames of standard attributes
    public static final String ATTRIB_NAME_ID = "id";
    /**
     * Unqualified, so it matches the key processAttributes stores for an attribute with no
     * namespace.
     */
    public static final String ATTRIB_QNAME_ID = ATTRIB_NAME_ID;
    public static final String ATTRIB_NAME_HREF = "href";
    public static final String ATTRIB_QNAME_HREF = ATTRIB_NAME_HREF;
    public static final String ATTRIB_NAME_ROOT = "root";
    /**
     * Qualified names are "uri:local", the same form processAttributes builds before looking an
     * attribute up; root is read back from the attribute list in endElement.
     */
    public static final String ATTRIB_QNAME_ROOT = URI_SOAPENC+":"+ATTRIB_NAME_ROOT;
    public static final String ATTRIB_NAME_ENCODINGSTYLE = "encodingStyle";
    public static final String ATTRIB_QNAME_ENCODINGSTYLE = URI_SOAPENV+":"+ATTRIB_NAME_ENCODINGSTYLE;
    public static final String ATTRIB_NAME_ARRAYTYPE = "arrayType";
    public static final String ATTRIB_QNAME_ARRAYTYPE = URI_SOAPENC+":"+ATTRIB_NAME_ARRAYTYPE;
    public static final String ATTRIB_NAME_OFFSET = "offset";
    public static final String ATTRIB_QNAME_OFFSET = URI_SOAPENC+":"+ATTRIB_NAME_OFFSET;
    public static final String ATTRIB_NAME_POSITION = "position";
    public static final String ATTRIB_QNAME_POSITION = URI_SOAPENC+":"+ATTRIB_NAME_POSITION;
    public static final String ATTRIB_NAME_TYPE = "type";
    public static final String ATTRIB_NAME_NIL = "nil";
    public static final String ATTRIB_NAME_NULL = "null";
    public static final String ATTRIB_NAME_JAVATYPE = "javaType";
    /**
     * Because URI_CCNS ends with a slash, the key is the URI followed directly by ":javaType".
     */
    public static final String ATTRIB_QNAME_JAVATYPE = URI_CCNS+":"+ATTRIB_NAME_JAVATYPE;

    // names and qnames of standard elements
    public static final String ELEMENT_NAME_HEADER = "Header";
    /**
     * endElement compares these local names only, with no namespace check.
     */
    public static final String ELEMENT_QNAME_HEADER = URI_SOAPENV+":"+ELEMENT_NAME_HEADER;
    public static final String ELEMENT_NAME_BODY = "Body";
    public static final String ELEMENT_QNAME_BODY = URI_SOAPENV+":"+ELEMENT_NAME_BODY;

    /**
     * Local names in a schema-instance namespace; null maps to the same code as nil. Keys are
     * prefixed per supported schema version by expandAttributeMapWithSchemaAttributes.
     */
    static final Object[][] xsiMappings = {
        {ATTRIB_NAME_TYPE, new Integer(ATTRIB_TYPE)},
        {ATTRIB_NAME_NIL, new Integer(ATTRIB_NIL)},
        { ATTRIB_NAME_NULL, new Integer( ATTRIB_NIL ) }

    };

    static final Object[][] xsdMappings = {};
    
    /**
     * Per schema URI cache, so each version's xsi entries are built and merged into attributeMap
     * once.
     */
    static Map schemaAttributesMaps = new HashMap();
    
    // main map used for attributes
    static Map attributeMap = new HashMap();
    /**
     * Fixed entries for SOAP encoding, envelope and javaType attributes; the xsi entries are
     * merged in later as schema namespaces are declared, and all access takes the class lock.
     */
    static
    {
        attributeMap = new HashMap();
        attributeMap.put(ATTRIB_QNAME_HREF, new Integer(ATTRIB_HREF));
        attributeMap.put(ATTRIB_QNAME_ARRAYTYPE, new Integer(ATTRIB_ARRAYTYPE));
        attributeMap.put(ATTRIB_QNAME_OFFSET, new Integer(ATTRIB_OFFSET));
        attributeMap.put(ATTRIB_QNAME_POSITION, new Integer(ATTRIB_POSITION));
        attributeMap.put(ATTRIB_QNAME_ENCODINGSTYLE, new Integer(ATTRIB_ENCODINGSTYLE));
        attributeMap.put(ATTRIB_QNAME_JAVATYPE, new Integer(ATTRIB_JAVATYPE));
    }

    /**
     * Falls back to the factory provider's resolver when none is given.
     */
    public CCValueSAXHandler( CCValueResolver aResolver )
    {
        givenResolver = aResolver;
        provider = CCValueFactory.getProvider();
        resolver = aResolver == null ? provider.getResolver() : aResolver;
    }
    
    /**
     * Resets all per-parse state so one handler can parse several documents in turn.
     */
    public void startDocument()
    {
        possibleContent.setLength(0);

        // endDocument nulls the resolver and provider, so they are rebuilt here for the next
        // document.
        if ( resolver == null )
        {
            provider = CCValueFactory.getProvider();
            resolver = givenResolver == null ? provider.getResolver() : givenResolver;
        }

        // Without an external provider the handler tracks scopes itself; the anonymous provider
        // returns the live namespaces field, so it always sees the current scope.
        if ( namespacesProvider == null )
        {
            namespacesProvider = new NamespacesProvider()
            {
                public Namespaces getNamespaces()
                {
                    return namespaces;
                }
            };
            trackNS = true;
        }
        else
        {
            trackNS = false; // we are relying on external provider - don't track ourselves
        }
        
        unresolvedRefs.clear();

        current = null;

        currentName = null;
        currentAttributes = null;
        currentNamespaceUri = null;
        currentEncoding = null;
        currentTypeName = null;
        currentJavaTypeName = null;
        currentArrayType.reset();
        parsedValue = null;

        acceptChars = false;

        expectingNil = false;
        href = null;
        
        namespaceMask = 0L;
        currentDepthMask = 1L;
        
        schemaVersionUsedFirst = schemaVersionDeclaredFirst = null;
        schemaRegistry = SchemaTypeRegistry.getInstance();

        parents.clear();
        
        isBodyRootFound = false;
        
        isSoapEnc = false;
    }

    /**
     * Also drops namespacesProvider, so an external provider must be set again before the next
     * parse or the handler will track namespaces itself.
     */
    public void endDocument()
    {
        resolver = null;
        provider = null;
        namespaces = null;
        namespacesProvider = null;
    }

    /**
     * Debug trace to standard error, chosen once when the handler is created.
     */
    IndentPrintWriter writer = logger.isDebugEnabled() ?
        new IndentPrintWriter(System.err, true, "    ") : null;
        
    /**
     * Rejects child elements inside a nil or href element, turns the still-open parent into a
     * container if needed, then records this element's name, namespace and attributes as pending
     * state.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if( expectingNil )
        {
            throw new SAXException("xsi:nil set true on element "+current.getName()+" but it contains elements");
        }
        
        if( href != null )
        {
            throw new SAXException("element with href='"+href+"' attribute cannot also have element content");
        }
        
        try
        {
            // The enclosing element was still pending as a leaf; it gets a child now, so it
            // becomes an array when arrayType or offset was seen, else a compound, and the
            // previous container is pushed.
            if( currentName != null )
            {
                parents.addFirst(current);

                if( currentArrayType.hasChanged() )
                {
                    current = provider.getArrayValue();
                }
                else
                {
                    current = provider.getCompoundValue();
                }
                
                applyCurrentSettings(current);
            }
            
            currentName = localName;
            
            // An unprefixed element takes the default namespace of the current scope, or null when
            // no scope exists yet.
            if( uri == null || uri.length() <= 0 )
            {
                currentNamespaceUri = namespaces == null ? null : namespaces.getDefaultNamespace();
            }
            else
            {
                currentNamespaceUri = uri;
            }

            possibleContent.setLength(0);

            if( writer != null )
            {
                writer.print("<startElement uri="); writer.print(uri);
                writer.print(", localName="); writer.print(localName);
                writer.print(", qName="); writer.print(qName);
                writer.print(", Attributes=[");
            }

            // Runs after the container switch above, so a position attribute on this element acts
            // on the enclosing container.
            currentAttributes = processAttributes(attributes);
        }
        catch (CCValueException e)
        {
            logger.error("failed", e);
            throw new SAXException("failed parsing XML to CCValue: "+e.getMessage());
        }

        if( writer != null )
        {
            writer.println("] >");
            writer.indent();
        }

        // Text collected before the attributes were read is discarded; only text from here on
        // counts as content.
        acceptChars = true;
        possibleContent.setLength(0);
        
        currentDepthMask <<= 1;
    }

    /**
     * SAX may split one text node across several calls, so chunks are appended.
     */
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        boolean doDebug = logger.isDebugEnabled();
        
        if( doDebug )
        {
            logger.debug("characters( start="+start+", length="+length+" )");
        }
        
        if( acceptChars )
        {
            possibleContent.append(ch, start, length);
            if( doDebug )
            {
                logger.debug("adding chars: '"+new String(ch, start, length)+"'");
            }
        }
        
        // Any character, whitespace included, inside a nil element fails the parse.
        if( expectingNil && possibleContent.length() > 0 )
        {
            throw new SAXException("content of element "+current.getName()+" marked as nil but contains text");
        }
    }

    /**
     * Finishes the element as a leaf or as a container, attaches it to its enclosing container or
     * makes it the result, then clears pending state and pops the element's namespace scope.
     */
    public void endElement(final String uri, final String localName, final String qName) throws SAXException
    {
        try
        {
            CCValue toAdd;
            if( currentName != null )
            {
                // leaf node
                CCValue value;
    
                // Order of checks: nil, then href, then array, then simple text.
                if( expectingNil )
                {
                    value = provider.getNullValue();
                    if( href != null )
                    {
                        throw new SAXException("element cannot be both nil and have href='"+href+"'");
                    }
                    expectingNil = false;
                }
                else if( href != null )
                {
                    // The value resolved for href; if it still has type index 4 it is kept for the
                    // final reference check.
                    value = resolver.resolveId( href, true );
                }
                else if( currentArrayType.hasChanged() )
                {
                    // A leaf with arrayType but no items becomes an empty array.
                    value = provider.getArrayValue();
                }
                else
                {
                    // Text is kept as-is: "<a> 5 </a>" gives the representation " 5 ".
                    final String contentString = possibleContent.toString();
                    final SimpleValue simple = provider.getSimpleValue();
                    simple.setRepresentation( contentString );
                    value = simple;
                    if ( writer != null )
                    {
                        writer.print("characters='"); writer.print(contentString); writer.println("'");
                    }
                }
    
                applyCurrentSettings(value);
                
                // type index 4: reference value
                if ( value.getTypeIndex() == 4 )
                {
                    addUnresolvedRef(value);
                }
    
                toAdd = value;
            }
            else
            {
                toAdd = current;
                // The element was a container, already built when its first child started; its
                // enclosing container returns from the stack, and is null for the outermost
                // element.
                current = (CCValue) parents.removeFirst();
            }

            if( current != null && toAdd != null )
            {
                // Local copy of the container's name, shadowing the field.
                final String currentName = current.getName();
                
                final boolean isBody = ELEMENT_NAME_BODY.equals(currentName);
                final boolean isHeader = isBody ? false : ELEMENT_NAME_HEADER.equals(currentName);
                // Under SOAP encoding, Header and Body children follow the root attribute: "0"
                // drops the child, "1" keeps it, any other value throws. In Body the first kept
                // child, with root="1" or no root attribute, becomes the root and later children
                // are dropped; for a Body holding a, then b with root="0", then c, only a is kept.
                if ( isSoapEnc && ( isHeader || isBody ) )
                {
                    if ( isBody && isBodyRootFound )
                    {
                        toAdd = null;
                    }
                    else
                    {
                        final String root = toAdd.getAttribute( ATTRIB_QNAME_ROOT );
                        if ( root != null )
                        {
                            if ( "0".equals( root ) )
                            {
                                toAdd = null;
                            }
                            else
                            if ( ! "1".equals( root ) )
                            {
                                throw new SAXException( ATTRIB_NAME_ROOT +
                                " attribute can only have  values '0' or '1', not '" + root + "'" );
                            }
                            if ( isBody && toAdd != null )
                            {
                                isBodyRootFound = true;
                            }
                        }
                        else
                        if ( isBody )
                        {
                            isBodyRootFound = true;
                        }
                    }
                }


                // Dropped children are not attached.
                if( toAdd != null )
                {
                    // type index 1: compound, 2: array, 3: simple
                    switch( current.getTypeIndex() )
                    {
                        case 1:
                            ((CompoundValue) current).addMemberRepresentation(toAdd);

                            break;

                        case 2:
                            ((ArrayValue) current).addRepresentationValue(toAdd);

                            break;

                        case 3:

                            // child elements of a simple value are dropped
                            break;

                        default:
                            logger.error("invalid CCValue type in endElement: " + current.getClass().getName());

                            break;
                    }
                }
            }
            else
            {
                // No enclosing container: this is the outermost element, so it is the result and
                // pending references must resolve now.
                parsedValue = toAdd;
                checkUnresolvedRefs();
            }
        }
        catch (CCValueException e)
        {
            throw new SAXException("failed parsing XML to CCValue: "+e.getMessage());
        }

        if( writer != null )
        {
            writer.outdent();
            writer.print( "<endElement uri=" ); writer.print(uri);
            writer.print(", localName="); writer.print(localName);
            writer.print(", qName="); writer.print(qName);
            writer.println(">");
        }

        // Clearing currentName here makes the enclosing element's own endElement take the
        // container branch.
        possibleContent.setLength(0);
        acceptChars = false;
        href = null;
        currentName = null;

        // Undoes startElement's shift, then pops the scope this depth pushed, if any.
        if ( trackNS )
        {
            currentDepthMask >>>= 1;

            if ( ( namespaceMask & currentDepthMask ) != 0 )
            {
                namespaces = namespaces.getParent();
                namespaceMask ^= currentDepthMask;
            }
        }
    }
    
    /**
     * Called before the startElement of the declaring element, so currentDepthMask still holds
     * that element's depth bit. A supported schema URI also enables its xsi attributes.
     */
    public void startPrefixMapping(String tag, final String uri) throws SAXException
    {
        if ( schemaRegistry.isSchemaVersionSupported( uri ) )
        {
            // strip a trailing "-instance" to get the schema namespace
            final String _schemaVersion = uri.charAt(uri.length()-1) == 'e'
            ? uri.substring( 0, uri.length() - 9 ) : uri;
            expandAttributeMapWithSchemaAttributes( _schemaVersion );
            if ( schemaVersionDeclaredFirst == null )
            {
                schemaVersionDeclaredFirst = _schemaVersion;
            }
        }
        
        if( writer != null )
        {
            writer.print("<startPrefixMapping("); writer.print(tag);
            writer.print(","); writer.print(uri); writer.print(")>");
        }
        
        if ( ! trackNS )
        {
            // The external provider owns the scopes; the handler only reads them.
            namespaces = namespacesProvider.getNamespaces();
        }
        else
        {
            // The first mapping at this depth opens a child scope and marks the depth; later
            // mappings at the same depth are added to it.
            if( ( namespaceMask & currentDepthMask ) == 0 )
            {
                namespaces = new Namespaces(namespaces);
                namespaceMask |= currentDepthMask;
            }

            namespaces.add(tag, uri);
        }
    }

    public void setNamespacesProvider(NamespacesProvider namespaces)
    {
        namespacesProvider = namespaces;
    }
        
    /**
     * Static and synchronized because attributeMap and the cache are shared by all handlers;
     * processAttributes reads under the same class lock.
     */
    protected static synchronized void expandAttributeMapWithSchemaAttributes(final String xsdUri)
    {
        Map result = (Map) schemaAttributesMaps.get(xsdUri);
        if ( result == null )
        {
            result = new HashMap();

            // Keys look like "<xsd>-instance:type", matching the "uri:local" name
            // processAttributes builds for an attribute in that instance namespace.
            final String xsiUriColon = xsdUri + "-instance:";
            
            for ( int i = xsiMappings.length; --i >= 0; )
            {
                result.put(xsiUriColon + xsiMappings[i][0], (Integer) xsiMappings[i][1]);
            }

            schemaAttributesMaps.put(xsdUri, result);
            
            attributeMap.putAll( result );
        }
    }

    public CCValue getParsedCCValue()
    {
        return parsedValue;
    }

    /**
     * Prefers the schema version of the first xsi:type attribute, then the first declared
     * supported schema, then the 2001 XSD URI.
     */
    public String getSchemaXsdVersion()
    {
        return schemaVersionUsedFirst == null
                    ? schemaVersionDeclaredFirst == null
                        ? URI_XSD
                        : schemaVersionDeclaredFirst
                    : schemaVersionUsedFirst;
    }

    /**
     * Copies the pending settings onto the given value and clears the one-shot ones, so they never
     * leak onto the next element. Called for a container when its first child starts and for a
     * leaf when it ends.
     */
    protected void applyCurrentSettings(CCValue current) throws CCValueException
    {
        current.setName(currentName);
        
        final boolean isRef = current instanceof CCValueReference;

        if( currentAttributes != null )
        {
            current.setAttributeList( currentAttributes );

            final String id = currentAttributes.getAttribute( ATTRIB_QNAME_ID );

            if( id != null && ! "".equals( id ) )
            {
                // Registered with a leading '#' so an href value such as "#x" finds the element
                // with id "x".
                resolver.registerId( '#' + id, current );
            }
        }

        if( currentEncoding != null && ! "".equals( currentEncoding ) )
        {
            current.setEncodingUri(currentEncoding);

            currentEncoding = null;
        }

        if( currentNamespaceUri != null && ! "".equals( currentNamespaceUri ) )
        {
            current.setNamespaceUri(currentNamespaceUri);

            currentNamespaceUri = null;
        }

        // An explicit xsi:type wins; otherwise a value inside an array takes the array's component
        // type.
        if( currentTypeName != null && ! "".equals( currentTypeName ) )
        {
            current.setPseudoTypeName(currentTypeName);
        }
        else if ( ! isRef && parents.size() > 1 )
        {
            // For a container just pushed, its parent is the head of the stack; for a leaf, the
            // parent is the current container.
            final CCValue parent = current == this.current ? (CCValue) parents.get(0) : this.current;
            // type index 2: array value
            if ( parent.getTypeIndex() == 2 )
            {
                currentTypeName = ((ArrayValue) parent).getPseudoComponentType();
                current.setPseudoTypeName( currentTypeName );
            }
        }

        if ( ! isRef )
        {
            // A javaType attribute wins; otherwise the Java type is looked up in the registry from
            // the schema type.
            if ( currentTypeName != null && ( currentJavaTypeName == null || "".equals( currentJavaTypeName ) ) )
            {
                currentJavaTypeName = schemaRegistry.getJavaType(currentTypeName);

                if( logger.isDebugEnabled() )
                {
                    logger.debug("parser mapped schema type " + currentTypeName + " to java type " + currentJavaTypeName);
                }
            }

            current.setJavaTypeName(currentJavaTypeName);
        }
        // Size, offset and component type come from the arrayType/offset attributes; without a
        // Java type, one is derived as an array of the component's registered Java type.
        if( currentArrayType.hasChanged() )
        {
            final ArrayValue array = (ArrayValue) current;

            applyArrayType( array, currentArrayType );
            
            if ( current.getJavaTypeName() == null )
            {
                final String schemaType = array.getPseudoComponentType();
                if ( schemaType != null )
                {
                    final String compType = schemaRegistry.getJavaType( schemaType );
                    if ( compType != null )
                    {
                        final String javaType = TypeUtils.getArrayOfType( compType );
                            
                        current.setJavaTypeName( javaType );
                    }
                }
            }
            
            // Reset so the next element does not also become an array.
            currentArrayType.reset();
        }

        currentTypeName = null;
        currentJavaTypeName = null;
    }

    /**
     * Known attributes update the pending state or href/nil; all others go into a new attribute
     * list, which stays null when there are none.
     */
    protected CCValueAttributeList processAttributes(final Attributes attributes) throws CCValueException, SAXException
    {
        final Namespaces currentNS = namespacesProvider.getNamespaces();

        CCValueAttributeList list = null;

        final int size = attributes.getLength();
        for (int i = 0; i < size; ++i)
        {
            final String attribUri = attributes.getURI(i);
            final String attribLocalName = attributes.getLocalName(i);

            final String fqName;
            if( attribUri != null && ! "".equals( attribUri ) )
            {
                // The scratch buffer is static and shared by all handlers, so building the name
                // takes its lock.
                synchronized (tmpAttribBuf)
                {
                    tmpAttribBuf.delete(0, tmpAttribBuf.length());
                    tmpAttribBuf.append(attribUri).append(':').append(attribLocalName);
                    fqName = tmpAttribBuf.toString();
                }
            }
            else
            {
                fqName = attribLocalName;
            }

            final String value = attributes.getValue(i);
            
            final Integer index;
            // Same class lock that expandAttributeMapWithSchemaAttributes takes while it changes
            // the map.
            synchronized (CCValueSAXHandler.class)
            {
                index = (Integer) attributeMap.get(fqName);
            }

            if (index != null)
            {   
                switch (index.intValue())
                {
                    case ATTRIB_HREF :
        
                        href = value;
        
                        break;
        
                    case ATTRIB_ARRAYTYPE :
        
                        currentArrayType.setType(value, currentNS);
        
                        break;

                    case ATTRIB_POSITION :
                        // Accepts only one index, as in "[4]"; it sets the offset of the enclosing
                        // container, which must be an array.
                        final int [] pos = ArrayTypeInfo.parsePosition( value );
                        
                        // type index 2: array value
                        if ( current.getTypeIndex() != 2 )
                        {
                            throw new CCValueException( "position attribute can only be applied to array" );
                        }
                        
                        ( (ArrayValue) current ).setOffset( pos[0] );
                        
                        break;

                    // Offset belongs to this element's own array info and marks it changed, so
                    // offset alone also makes the element an array.
                    case ATTRIB_OFFSET :
        
                        final int [] off = ArrayTypeInfo.parsePosition( value );
                        
                        currentArrayType.setOffset( off[0] );
        
                        break;
        
                    case ATTRIB_ENCODINGSTYLE :
        
                        currentEncoding = value;
        
                        if ( URI_SOAPENC.equals( value ) )
                        {
                            isSoapEnc = true;
                        }

                        break;
        
                    case ATTRIB_TYPE :
                        
                        // Records the schema version from the attribute's namespace, once, with
                        // the same "-instance" stripping as startPrefixMapping.
                        if ( schemaVersionUsedFirst == null && schemaRegistry.isSchemaVersionSupported( attribUri ) )
                        {
                            schemaVersionUsedFirst = attribUri.charAt( attribUri.length() - 1 ) == 'e'
                                    ? attribUri.substring( 0, attribUri.length() - 9 )
                                    : attribUri;
                        }
        
                        // Turns a prefixed value such as "xsd:int" into a name with the namespace
                        // URI in place of the prefix.
                        currentTypeName = QName.getUriQNameFromTagQName( value, currentNS );
        
                        break;
        
                    case ATTRIB_NIL :
        
                        // Only "1" or "true" count as true; any other value turns nil off again.
                        expectingNil = isBooleanTrue(value);
        
                        break;
        
                    case ATTRIB_JAVATYPE :
        
                        // Drops anything up to the first colon: "j:java.lang.String" gives
                        // "java.lang.String".
                        final int colon = value.indexOf(':');

                        currentJavaTypeName = colon < 0 ? value : value.substring(colon + 1);
        
                        break;
        
                    default :
        
                        logger.warning("configuration error: entry in parser attribute map with no handler: " + index);

                        break;
                }
            }
            else
            {
                if ( list == null )
                {
                    list = provider.getAttributeList();
                }
                
                String attribValue = value;
                final int idx = attribValue.indexOf(':');
                if ( idx > 0 && ( idx + 1 >= attribValue.length() || attribValue.charAt(idx+1) != '/' ) )
                {
                    final String tag = attribValue.substring(0, idx);
                    final String tagUri = currentNS.getNamespaceUri(tag);
                    
                    if ( tagUri != null )
                    {
                        attribValue = new StringBuffer().append(tagUri).append(attribValue.substring(idx)).toString();
                    }
                }
                // Unqualified attributes are stored under their local name, others under
                // "uri:local".
                list.setAttribute( attribUri.length() == 0 ? attribLocalName : fqName, attribValue );
            }

            if( writer != null )
            {
                writer.print(attributes.getURI(i));
                writer.print(":");
                writer.print(attributes.getLocalName(i));
                writer.print("=\"");
                writer.print(value);
                writer.print("\" ");
            }
        }

        return list;
    }

    /**
     * A size of -1 means the declaration had no size and leaves the array's size unset; an offset
     * of 0 is not applied.
     */
    protected void applyArrayType(ArrayValue arrayValue, ArrayTypeInfo arrayType) throws CCValueException
    {
        final int size = arrayType.getSize();
        if( size >= 0 )
        {
            arrayValue.setSize(size);
        }

        final int offset = arrayType.getOffset();
        if( offset > 0 )
        {
            arrayValue.setOffset(offset);
        }

        arrayValue.setPseudoComponentType(arrayType.getComponentType());
    }

    /**
     * Recreates the list if it was dropped.
     */
    protected void addUnresolvedRef(CCValue ref)
    {
        if ( unresolvedRefs == null )
        {
            unresolvedRefs = new LinkedList();
        }

        unresolvedRefs.add(ref);
    }

    /**
     * Empties the list from the end; each reference still unresolved gets one more try through a
     * "cid:" id, and a failure aborts the parse.
     */
    protected void checkUnresolvedRefs() throws SAXException
    {
        try
        {
            if ( unresolvedRefs != null )
            {
                for( int i = unresolvedRefs.size(); --i >= 0; )
                {
                    final CCValueReference ref = (CCValueReference) unresolvedRefs.remove(i);

                    // type index 4: still an unresolved reference
                    if ( ref.getTypeIndex() == 4 )
                    {
                        if ( ! resolveByCid(ref) )
                        {
                            throw new SAXException("unresolved href='"+ref.getReferenceId()+"'");
                        }
                    }
                }
            }
        }
        catch (CCValueException e)
        {
            throw new SAXException("failed to resolve reference", e);
        }
    }
    
    /**
     * For "cid:part1" (prefix matched case-insensitively) it looks up "part1" without the '#' that
     * registered ids carry; a reference found that way is replaced by its target. Ids of four
     * characters or fewer, or without the prefix, return false.
     */
    protected boolean resolveByCid(CCValueReference ref) throws CCValueException
    {
        boolean result = false;
        
        String id = ref.getReferenceId();
        
        final int len = id == null ? 0 : id.length();
        
        if( len > 4 && id.charAt(3) == ':' && "cid:".equals(id.substring(0, 4).toLowerCase()) )
        {
            id = id.substring(4);
            CCValue resolved = resolver.resolveId(id, false);
            if( resolved != null )
            {
                if( resolved instanceof CCValueReference )
                {
                    resolved = ((CCValueReference) resolved).getReferencedValue();
                }

                ref.setReferencedValue(resolved);

                result = true;
            }
        }

        return result;
    }
    
    protected boolean isBooleanTrue( String s )
    {
        return "1".equals(s) || "true".equals(s);
    }

    /**
     * Holds the arrayType and offset attributes of the open element; the changed flag tells the
     * handler to build an ArrayValue. One instance is reused, reset after each use.
     */
    public static final class ArrayTypeInfo
    {
        private int size = -1;
        private String type;
        private int offset = 0;
        private boolean changed;

        public void reset()
        {
            size = -1;
            type = null;
            offset = 0;
            changed = false;
        }

        public boolean hasChanged()
        {
            return changed;
        }

        public int getSize()
        {
            return size;
        }

        /**
         * Accepts one bracket pair at the end: "xsd:int[3]" gives size 3, and "xsd:int[]" leaves
         * size -1. "xsd:int[2,3]" fails the size parse, and "xsd:int[3][4]" or a value without
         * brackets is rejected.
         */
        public void setType(String decl, Namespaces namespaces) throws SAXException
        {
            changed = true;

            final int open = decl.indexOf('[');
            final int close = decl.indexOf(']');

            if( open >= 0 && open <= close && close == decl.length() - 1 )
            {
                // close - open == 1 -> []
                // close - open == 2 -> [,]

                type = QName.getUriQNameFromTagQName(decl.substring(0, open), namespaces);

                if( close - open > 1 )
                {
                    final String number = decl.substring(open + 1, close).trim();
                    if( ! "".equals(number) )
                    {
                        try
                        {
                            size = Integer.parseInt(number);
                        }
                        catch (NumberFormatException e)
                        {
                            throw new SAXException("error parsing array size: " + number);
                        }
                    }
                }
            }
            else
            {
                throw new SAXException("invalid array type definition. Only support single dimension arrays at present");
            }
        }

        /**
         * Same field as getComponentType.
         */
        public String getType()
        {
            return type;
        }

        public String getComponentType()
        {
            return type;
        }

        public void setOffset(int off)
        {
            changed = true;
            offset = off;
        }

        public int getOffset()
        {
            return offset;
        }
        
        /**
         * Accepts only one bracketed integer: "[4]" gives {4}, "[1,2]" is rejected as
         * multi-dimensional, and "4" or "[]" raise a SAXException.
         */
        public static int[] parsePosition(String posStr) throws SAXException
        {
            final int last = posStr.length() - 1;
            
            if ( posStr.charAt(0) != '[' || posStr.charAt(last) != ']' )
            {
                throw new SAXException( "invalid " + URI_SOAPENC + ":" + ATTRIB_NAME_POSITION + " value '" + posStr + "'" );
            }
            
            final int index = posStr.indexOf( ',', 1 );
            
            if ( index < 0 )
            {
                final int[] result = new int[1];
                
                try
                {
                    result[0] = Integer.parseInt( posStr.substring( 1, last ) );
                    
                    return result;
                }
                catch( NumberFormatException e )
                {
                    throw new SAXException( "invalid " + URI_SOAPENC + ":" + ATTRIB_NAME_POSITION + " value '" + posStr + "'" );
                }
            }
            
            throw new SAXException( "multi-dimensional arrays not supported" );
        }
    }

    /**
     * Scratch buffer for building qualified attribute names, guarded by its own lock.
     */
    private static final StringBuffer tmpAttribBuf = new StringBuffer(128);
}
