/*
 * Turns a CCValue tree into XML text, either in SOAP encoding style (xsi:type, SOAP-ENC:arrayType,
 * href references with trailing ccref multiref elements inside Body) or as plain elements without
 * references. format registers the namespace prefixes it needs, resets the buffer and reference
 * tables, then calls doFormat. doFormat opens each element, writes its declarations and
 * attributes, and dispatches through formatValue to the simple, compound, array or reference
 * writers, which recurse back into doFormat for children. The buffer, prefix tags, multirefValues,
 * externalRefs and writingMultiref are instance state shared by that recursion and rebuilt by each
 * format call. Type names come from addTypeInfo via getSchemaTypeFromJavaType, which looks in the
 * schema registry under the target namespace, then SOAP encoding, then xsd, gated by debug-flag
 * feature switches.
 */
package com.jalmedex.ccvalue.xml.formatter;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueAttributeList;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueReference;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.ccvalue.ExternalReference;
import com.jalmedex.ccvalue.NullValue;
import com.jalmedex.ccvalue.SimpleValue;
import com.jalmedex.ccvalue.impl.CCValueImpl;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.QName;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;
import com.jalmedex.xml.utils.XmlFormatter;
import com.jalmedex.xml.utils.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CCValueXmlFormatter {

  //logging stuff
private static final String MODULE = CCValueXmlFormatter.class.getName();
  private static final Logger logger = LogControl.getLogger(MODULE);

/**
 * Feature switches; the boolean ones take effect only when both isExplicit and isActive are true.
 */
private static final DebugFlag featureUseSoapEncTypes = DebugControl.getDebugFlag("feature/soap/useSoapEncTypes");
  private static final DebugFlag featureDefaultArrayType = DebugControl.getDebugFlag("feature/soap/useDefaultArrayType");
  private static final DebugFlag featureDropSimpleXsdTypes = DebugControl.getDebugFlag("feature/soap/dropSimpleXsdTypeInfo");
  /**
   * Its debug level is used as the initial buffer capacity, with 0 meaning 4096.
   */
  private static final DebugFlag featureStringBufferSize = DebugControl.getDebugFlag("feature/soap/defaultBufferSize");

  private static final String DEFAULT_XSD_URI = "http://www.w3.org/2001/XMLSchema";
  private static final SchemaTypeRegistry schemaRegistry = SchemaTypeRegistry.getInstance();

  /**
   * Written in uri:localname form; writeAttributes turns it into prefix:localname when multirefs
   * are marked root="0".
   */
  public static final String ATTRIB_SOAP_ENC_ROOT  = "http://schemas.xmlsoap.org/soap/encoding/:root";
  private static final String TYPE_SOAPENC_ARRAY  = "http://schemas.xmlsoap.org/soap/encoding/:Array";

  /**
   * First namespace tried when mapping Java types, also registered on the namespaces in format and
   * written as the default namespace on Body in qualified mode; null disables all three.
   */
  private String schemaTargetNamespace = DEFAULT_XSD_URI;

  /**
   * Recomputed at the start of every format call.
   */
  private String xsdNamespaceInUse = DEFAULT_XSD_URI;
  private String xsdSchemaVersion = null;
  private boolean includeJavaTypeInfo;
  private boolean dontUseSoapEncEncoding;
  private boolean dontOutputTypeInfo;
  private boolean elementFormDefault = false;
  private boolean foundBody = false;

  /**
   * When false, addNamespace registers nothing and returns null for every tag.
   */
  private boolean includeNamespaces = true;
  
  /**
   * Prefixes returned by addNamespace in format; encUriTag is assigned only in SOAP encoding mode
   * and ccnsUriTag only when Java type info is on.
   */
  String xsiUriTag;
  String xsdUriTag;
  String envUriTag;
  String encUriTag;
  String ccnsUriTag;

  /**
   * True only until the first element is opened, so the full set of declarations is written on the
   * outermost element alone.
   */
  boolean doNamespaces;

  StringBuffer buffer;
  /**
   * Simple values whose representation is an ExternalReference, in document order; cleared by each
   * format call.
   */
  final List externalRefs = new ArrayList(10);
  /**
   * Suffix appended after the xsi prefix for nil elements: nil for the 2001 schema, null
   * otherwise.
   */
  String colonNullNameEqualsTrue;

  /**
   * Maps each referenced CCValue to its href id; lookups use the value's equals and hashCode, so
   * equal values share one id.
   */
  private Map multirefValues = new HashMap();
  /**
   * Set by writeMultirefs just before a multiref is written so doFormat skips its resolver;
   * doFormat clears it at once, so only that element is affected, not its children.
   */
  private boolean writingMultiref;

  /**
   * xsd local names whose xsi:type is dropped when the dropSimpleXsdTypeInfo feature is on and
   * filtering is allowed.
   */
  static final Set xsdSkipList = new HashSet();

    static {
      xsdSkipList.add("byte");
      xsdSkipList.add("boolean");
      xsdSkipList.add("short");
      xsdSkipList.add("int");
      xsdSkipList.add("long");
      xsdSkipList.add("float");
      xsdSkipList.add("double");
      xsdSkipList.add("decimal");
      xsdSkipList.add("string");
    }
  /**
   * Formats a top level CCValue as a SOAP body representation, using the given namespace declarations as a starting point
   * for new namespaces introduced.
   */
  public String format (CCValue value, Namespaces namespaces) throws CCValueException {

    // Unless a version was given through setXsdSchemaVersion, the registry's current version is
    // used.
    xsdNamespaceInUse = xsdSchemaVersion != null
        ? xsdSchemaVersion : schemaRegistry.getCurrentSchemaVersion();

    //register the namespace tags we need
    xsdUriTag = addNamespace(namespaces, "xsd", xsdNamespaceInUse);
    xsiUriTag = addNamespace(namespaces, "xsi", xsdNamespaceInUse+"-instance");
    envUriTag = addNamespace(namespaces, "SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");

    // Only registered in SOAP encoding mode; addArrayTypeInfo relies on encUriTag for arrayType.
    if (!dontUseSoapEncEncoding) {
      encUriTag = addNamespace(namespaces, "SOAP-ENC", "http://schemas.xmlsoap.org/soap/encoding/");
    }
    if (this.includeJavaTypeInfo) {
       ccnsUriTag = addNamespace(namespaces, "CCNS", "http://www.jalmedex.com/attributes/");
    }

    if (xsdNamespaceInUse.indexOf("2001",12) > 0) {
      colonNullNameEqualsTrue = ":nil=\"true\"";
    } else {
      colonNullNameEqualsTrue = ":null=\"true\"";
    }

    // Registered so that QName conversion of target namespace type names can find a prefix.
    if (schemaTargetNamespace != null) {
      if (namespaces.getNamespaceTag(schemaTargetNamespace) == null) {
        namespaces.add(schemaTargetNamespace);
      }
    }
    int bufSize = featureStringBufferSize.getDebugLevel();
    buffer = new StringBuffer(bufSize == 0 ? 4096 : bufSize);
    // Per-document state is reset here, so the root element gets the declarations and Body
    // detection and ids start afresh.
    doNamespaces = true;
    foundBody = false;

    externalRefs.clear();
    multirefValues.clear();

    // The root element uses the value's own name and namespace.
    doFormat(value.getName(), value.getNamespaceUri(), value, namespaces);
    return buffer.toString();
  }



  /**
   * Change the schema target namespace used when writing type information for values. By default, this
   * will be <code>http://www.w3.org/2001/XMLSchema</code>.
   *
   * @param namespace The schema target namespace.
   */
  public void setSchemaNamespace(String namespace) {
    schemaTargetNamespace = namespace;
  }

  /**
   * Appends attributes containing Java class information to compound values.
   *
   * @param include include Java type information (default: false)
   */
  public void setIncludeJavaTypeInfo(boolean include) {
    includeJavaTypeInfo = include;
  }

  /**
   * Use SOAP Encoding style. Use "false" if you're defining your data model
   * with elements rather than types and do not want references and so on.
   *
   * @param use Use SOAP Encoding. Default is true.
   */
  public void setUseSoapEncEncoding(boolean use) {
    // Stored inverted so the default false means SOAP encoding is on.
    dontUseSoapEncEncoding = !use;
  }

  /**
   * Make all elements qualified by using a default namespace for the document body. Only works for
   * non SOAP encoded data.
   */
  public void setElementFormQualified(boolean qualified) {
    elementFormDefault = qualified;
  }
  
    /**
   * Change the Version of the xsd, used when writing type information for values.
   *
   * @param xsdUri The schema version, which must be supported by the SchemaTypeRegistry
   */
  public void setXsdSchemaVersion(String xsdUri) {
    // Rejected up front; format then prefers this version over the registry's current one.
    if (!schemaRegistry.isSchemaVersionSupported(xsdUri)) {
      throw new IllegalArgumentException("xsd schema version not supported: "+xsdUri);
    }
    xsdSchemaVersion = xsdUri;
  }

  /**
   * Change whether or not type info should be written
   */
  public void setIncludeTypeInfo(boolean outputType) {
    dontOutputTypeInfo = !outputType;
  }

  /**
   * Get a List of SimpleValues which refer to external data.
   */
  public List getExternalReferences() {
    // Returns the field itself, which the next format call clears and refills.
    return externalRefs;
  }

  /**
   * Writes "<", the prefixed name and attributes; the chosen value writer then closes the start
   * tag and writes content and end tag, except for nil, which is closed here with "/>".
   */
  protected void doFormat (String name, String namespaceUri, CCValue value, Namespaces namespaces) throws CCValueException {

    if (logger.isDebugEnabled() && value instanceof CCValueImpl) {
      logger.debug("Writing CCValue: "+((CCValueImpl)value).getUniqueId());
    }
    // Type index 2 is an array; an empty array produces no output at all in plain mode, which also
    // keeps formatArray from reading element 0 of an empty array.
    if (dontUseSoapEncEncoding && value.getTypeIndex() == 2 && ((ArrayValue)value).getSize() == 0) {
      //no point writing empty arrays when not using SOAP encoding.
      return;
    }
    // A child scope, so a prefix declared on this element is visible to it and its descendants
    // only.
    Namespaces scopedNS = new Namespaces(namespaces);
    String tag = null;
    boolean writeNamespaceDeclaration = false;

    // A known namespace reuses its tag; an unknown one gets a new tag declared on this element.
    if (namespaceUri != null && namespaceUri.length() > 0) {
      tag = scopedNS.getNamespaceTag(namespaceUri);
      if (tag == null) {
        tag = scopedNS.add(namespaceUri);
        writeNamespaceDeclaration = true;
      }
    }

    buffer.append("<");
    if (tag != null) {
      buffer.append(tag).append(":");
    }
    buffer.append(name);
    if (tag != null && writeNamespaceDeclaration) {
      buffer.append(" xmlns:").append(tag).append("=\"").append(namespaceUri).append("\"");
    }
    if (doNamespaces) {
      doNamespaces = false;
      writeNamespaces(namespaces);
    }
    // Once Body is found, the default namespace is written on it. The check is not repeated for
    // the rest of the document, since format resets foundBody for each document.
    if (!foundBody && dontUseSoapEncEncoding && elementFormDefault && schemaTargetNamespace != null) {
      // Only an element named Body in the SOAP envelope namespace qualifies; this branch runs only
      // in plain, element-qualified mode.
      foundBody = "Body".equals(value.getName()) && "http://schemas.xmlsoap.org/soap/envelope/".equals(value.getNamespaceUri());
      if (foundBody) {
        buffer.append(" xmlns=\"").append(schemaTargetNamespace).append('\"');
      }
    }

    // encodingStyle is written with the SOAP-ENV prefix.
    String encodingUri = value.getEncodingUri();
    if (encodingUri != null) {
      buffer.append(' ').append(envUriTag).append(":encodingStyle=\"").append(encodingUri).append('\"');
    }

    //resolve the value through its resolver, if it has one
    if (!writingMultiref && !(value instanceof CCValueReference)) {
      // References are not resolved here; their target is resolved when it is written, as a
      // multiref or inline.
      CCValueResolver resolver = value.getResolver();
      if (resolver != null) {
        value = resolver.resolveCCValue(value);
      }
    }
    writingMultiref = false;

    //can't just do value.getLocalAttributes() because only a CCValueReference has localattributes.
    CCValueAttributeList attribs;
    // For references only the reference's own attributes are written, not those of the target.
    if (value instanceof CCValueReference) {
      CCValueReference ref = (CCValueReference)value;
      attribs = ref.getLocalAttributes();
    } else {
      attribs = value.getAttributeList();
    }

    if (attribs != null) {
      writeAttributes(attribs, scopedNS);
    }

    // A value that reports isNull but is not a NullValue falls through to formatValue.
    if (value.isNull() && value instanceof NullValue) {  //only explicit NullValues are written as nil
      buffer.append(" ").append(xsiUriTag).append(colonNullNameEqualsTrue).append("/>");
    } else {
      formatValue(tag, name, value, scopedNS);
    }
  }

  protected void formatValue (String tagNsPrefix, String tagName, CCValue value, Namespaces scopedNS) throws CCValueException {
    // References are dispatched before the type index is consulted.
    if (value instanceof CCValueReference) {
      formatReference(tagNsPrefix, tagName, (CCValueReference)value, scopedNS);
    } else {
      switch (value.getTypeIndex()) {
        case 0 : { // simple value
          formatSimpleValue(tagNsPrefix, tagName, (SimpleValue)value, scopedNS);
          break;
        }
        case 1 : { // compound value
          formatCompoundValue(tagNsPrefix, tagName, (CompoundValue)value, scopedNS);
          break;
        }
        case 2 : { // array
          formatArray(tagNsPrefix, tagName, (ArrayValue)value, scopedNS);
          break;
        }
       default:
        throw new IllegalArgumentException("invalid CCValue type index: "+value.getTypeIndex());
      }
    }
  }

  /**
   * An external reference becomes an empty element with href set to its external id; otherwise the
   * text is passed through XmlUtils.cleanString, with a null representation giving empty content.
   */
  protected void formatSimpleValue (String tagNsPrefix, String tagName, SimpleValue value, Namespaces namespaces) throws CCValueException {

    Object rep = value.getRepresentation();
    if (rep instanceof ExternalReference) {  //check to see if this is an externally referenced object
      String id = ((ExternalReference) rep).getExternalId();
      buffer.append(" href=\"").append(id).append('\"');
      externalRefs.add(value);
      buffer.append("/>");
    } else {
      addTypeInfo(value, namespaces);
      String string = (rep == null) ? "" : rep.toString();
      buffer.append(">").append(XmlUtils.cleanString(string)).append("</");
      if (tagNsPrefix != null) {
        buffer.append(tagNsPrefix).append(":");
      }
      buffer.append(tagName).append('>');
    }
  }

   /**
    * Members are written in the iterator's order, each under its own namespace; in SOAP encoding
    * mode the multirefs are appended just before Body closes, which requires the tag prefix to
    * equal envUriTag.
    */
   protected void formatCompoundValue (String tagNsPrefix, String tagName, CompoundValue value, Namespaces namespaces) throws CCValueException {

    addTypeInfo(value, namespaces);
    buffer.append(">\n");

    for (Iterator iter = value.memberIterator(); iter.hasNext(); ) {
      String mName = (String) iter.next();
      CCValue nextValue = value.getMemberRepresentation(mName);
      doFormat(mName, nextValue.getNamespaceUri(), nextValue, namespaces);
    }
    //write the multiref sections if this is the body.
    if (!dontUseSoapEncEncoding && "Body".equals(tagName) && envUriTag.equals(tagNsPrefix)) {
      writeMultirefs(namespaces);
    }

    buffer.append("</");
    if (tagNsPrefix != null) {
      buffer.append(tagNsPrefix).append(":");
    }
    buffer.append(tagName).append('>');
  }

  /**
   * Each element is an unqualified "item"; null entries and any entry reporting isNull are written
   * as nil, regardless of whether it is a NullValue. The loop runs to getSize.
   */
  protected void formatSoapEncArray (String tagNsPrefix, String tagName, ArrayValue value, Namespaces namespaces) throws CCValueException {

    CCValue[] representation = (CCValue[])value.getRepresentation();
    addTypeInfo(value, namespaces);

    buffer.append(">");
    for (int i = 0, size = value.getSize(); i < size; i++) {
      if (representation[i] == null || representation[i].isNull()) {
        writeNil("item");
      } else {
        doFormat("item", null, representation[i], namespaces);
      }
    }

    buffer.append("</");
    if (tagNsPrefix != null) {
      buffer.append(tagNsPrefix).append(":");
    }
    buffer.append(tagName).append('>');
  }

  /**
   * In plain mode there is no wrapper: element 0 fills the already opened tag and the rest become
   * siblings repeating the array's name, so a three-item array named array yields three array
   * elements.
   */
  protected void formatArray (String tagNsPrefix, String tagName, ArrayValue value, Namespaces namespaces) throws CCValueException {
      if (dontUseSoapEncEncoding) {
      CCValue[] representation = (CCValue[])value.getRepresentation();
      String name = value.getName();
      String nsUri = value.getNamespaceUri();
      // namespaces is the scope doFormat built for this element, so its parent is the enclosing
      // scope; each sibling gets its own child of it and declares any new prefix again.
      Namespaces nsParent = namespaces.getParent();
      formatValue(tagNsPrefix, tagName, representation[0], namespaces);
      for (int i = 1; i < representation.length; i++) {
        doFormat(name, nsUri, representation[i], new Namespaces(nsParent));
      }
    } else {
      formatSoapEncArray(tagNsPrefix, tagName, value, namespaces);
    }
  }

  /**
   * Plain mode inlines the target into the current tag; SOAP encoding mode writes an empty element
   * with href="#id" and registers the target once, so repeated references share one id.
   */
  protected void formatReference (String tagNsPrefix, String tagName, CCValueReference reference, Namespaces namespaces) throws CCValueException {

    if (dontUseSoapEncEncoding) {
      formatValue(tagNsPrefix, tagName, reference.getReferencedValue(), namespaces);
    } else {
      CCValue value = reference.getReferencedValue();
      String id = null;
      id = (String) multirefValues.get(value);
      if (id == null) {
        id = this.getNextHrefId();
        multirefValues.put(value, id);
        if (logger.isDebugEnabled() && value instanceof CCValueImpl) {
          logger.debug("ID("+id+"): Reference to CCValue: "+((CCValueImpl)value).getUniqueId());
        }
      }
      buffer.append(" href=\"#").append(id).append('\"').append("/>");
    }
  }

  /**
   * Writing a multiref can reference further values, so the table is rescanned until its size
   * stops changing; seen keeps ids already written. E.g. Body refers to A (ccid0); writing A adds
   * B (ccid1), so a second pass writes only B.
   */
  protected void writeMultirefs (Namespaces namespaces) throws CCValueException {
    // if required, write out the multirefs.
    if (multirefValues != null) {
       // repeatedly check to see if any NEW entries have been made in multiref table as we iterate writing up those entries. Until no new entries
       Set seen = new HashSet();
       int size = 0;

       while (size != multirefValues.size()) {
         size = multirefValues.size();
         Object[] ccValues = multirefValues.keySet().toArray();
         for (int i = 0; i < ccValues.length; i++) {
           CCValue value = (CCValue)ccValues[i];
           String id = (String) multirefValues.get(value);

           if (seen.add(id)) {
             writingMultiref = true;
             // The id and root attributes are set on the value itself, so they remain on it after
             // formatting.
             value.setAttribute("id", id);
             value.setAttribute(ATTRIB_SOAP_ENC_ROOT, "0");
             if (logger.isDebugEnabled()) {
              boolean found = multirefValues.get(value) != null;
              logger.debug("writing Multiref for id="+id+" (found in table="+found+")");
            }
             doFormat("ccref", null, value, namespaces);
           }
         }
       }
    }
  }

  /**
   * Ids follow the table size, ccid0, ccid1 and so on, and stay unique because entries are not
   * removed during a format call.
   */
  protected String getNextHrefId() {
    return "ccid" + multirefValues.size();
  }

  /**
   * A pseudo type name takes precedence; otherwise the Java type is mapped with xsd filtering
   * allowed. Arrays also get arrayType and compounds the optional Java type attribute.
   */
  protected void addTypeInfo(CCValue value, Namespaces namespaces) {

    if (dontOutputTypeInfo) {
      return;
    }
    String typeName = value.getPseudoTypeName();
    if (typeName == null) {
      String javaTypeName = value.getJavaTypeName();
      if (javaTypeName != null) {
        typeName = getSchemaTypeFromJavaType(javaTypeName, true);
     }
    }
    if (typeName != null) {
      buffer.append(' ');
      typeName = new QName(typeName).toString(namespaces, true, buffer);
      buffer.append(' ').append(xsiUriTag).append(':').append("type=\"").append(typeName).append('\"');
   }

    if (value.getTypeIndex() == 2) {          // array
      addArrayTypeInfo((ArrayValue)value, namespaces);
    }else if (value.getTypeIndex() == 1) {    // compound value
      addJavaTypeInfo(value);
    }
  }

  // Unfortunately, as opposed to all the other types, the 'xsi:type' attribute doesn't quite work the same for arrays.
  protected void addArrayTypeInfo(ArrayValue value, Namespaces namespaces) {

    if (dontOutputTypeInfo) {
      return;
    }

    String typeName = value.getPseudoComponentType();
    if (typeName == null) {
      String javaType = value.getJavaTypeName();
      if (javaType != null) {
        javaType = TypeUtils.getArrayComponentType(javaType);
        if (javaType != null) {
          typeName = getSchemaTypeFromJavaType(javaType, false);
        }
      }
    }

    if (typeName == null) {  //not found a real type
      // THIS IS SOAP ENC SPECIFIC!!!!
      typeName = getSchemaTypeFromJavaType("java.lang.Object", false);
    }

    typeName = new QName(typeName).toString(namespaces, true, buffer);
    // remove any array dimensions already in mapping
    int index = typeName.indexOf('[');
    if (index >= 0) {
      typeName = typeName.substring(0, index);
    }

    buffer.append(" ").append(encUriTag).append(":").append("arrayType=\"").append(typeName).append("[").append(value.getSize()).append("]\"");
  }

  /**
   * The attribute value is itself prefixed with the CCNS tag, e.g.
   * CCNS:javaType="CCNS:java.util.Date".
   */
  protected void addJavaTypeInfo(CCValue value) {

    if (includeJavaTypeInfo && value.getTypeIndex() == 1) { // We may need to do something for arrays !!
      String javaType = value.getJavaTypeName();
      if (javaType != null) {
        buffer.append(" ").append(ccnsUriTag).append(":javaType=\"").append(ccnsUriTag).append(":").append(javaType).append("\"");
      }
    }
  }

  /**
   * Returns uri:localname or null. Lookup order is the target namespace, then SOAP encoding when
   * its feature is on, then the xsd version in use.
   */
  protected String getSchemaTypeFromJavaType(String javaTypeName, boolean allowXsdFilter) {

    String typeName = null;
    if (schemaTargetNamespace != null) {
      typeName = schemaRegistry.getSchemaType(schemaTargetNamespace, javaTypeName);
      if (typeName != null) {
        typeName = schemaTargetNamespace + ":" + typeName;
      }
    }

    if (typeName == null && !dontUseSoapEncEncoding) {
      //try soap encoding.  evil!!!
      if (featureUseSoapEncTypes.isExplicit() && featureUseSoapEncTypes.isActive()) {
        typeName = schemaRegistry.getSchemaType("http://schemas.xmlsoap.org/soap/encoding/", javaTypeName);
        if (typeName != null) {
         typeName = "http://schemas.xmlsoap.org/soap/encoding/" + ":" + typeName;
        }
      }
    }

    // Marks a deliberate drop so the default array type is not substituted afterwards.
    boolean skipped = false;

    if (typeName == null) {                   // try xsd (or whatever version is set)
      typeName = schemaRegistry.getSchemaType(xsdNamespaceInUse, javaTypeName);
      if (typeName != null) {
        if (allowXsdFilter && featureDropSimpleXsdTypes.isExplicit() && featureDropSimpleXsdTypes.isActive() && xsdSkipList.contains(typeName)) {
          typeName = null;              //don't want type info for simple xsd types
          skipped = true;
        } else {
          typeName = xsdNamespaceInUse + ":" + typeName;
        }
      }
    }

    //If we haven't found a type, try the default array type
    if (!skipped && !dontUseSoapEncEncoding && typeName == null && featureDefaultArrayType.isExplicit() && featureDefaultArrayType.isActive() && javaTypeName.charAt(0) == '[') {
      typeName = TYPE_SOAPENC_ARRAY;
    }
    return typeName;
  }

  /**
   * Called once, on the root, with the caller's namespaces; prefixes added to the root's own scope
   * are declared separately in doFormat.
   */
  protected void writeNamespaces (Namespaces namespaces) {
    String defaultNS = namespaces.getDefaultNamespace();
    if (defaultNS != null) {
      buffer.append(" xmlns=\"").append(defaultNS).append("\"");
    }
    for (Iterator iter = namespaces.tagIterator(); iter.hasNext(); ) {
      String tag = (String) iter.next();
      buffer.append(" xmlns:").append(tag).append("=\"").append(namespaces.getNamespaceUri(tag)).append("\"");
    }
  }

  /**
   * Attribute names in uri:localname form are converted to prefixed names against the current
   * scope.
   */
  protected void writeAttributes (CCValueAttributeList attribs, Namespaces namespaces) {
    for (Iterator iter = attribs.nameIterator(); iter.hasNext(); ) {
      String aName = (String) iter.next();
      buffer.append(' ').append(QName.getTagQNameFromUriQName(aName, namespaces, buffer)).append("=\"").append(attribs.getAttribute(aName)).append('\"');
    }
  }

  /**
   * The nil element is written unqualified.
   */
  protected void writeNil(String name) {
    buffer.append("<").append(name).append(" ").append(xsiUriTag).append(colonNullNameEqualsTrue).append("/>");
  }

  /**
   * An existing tag for the URI wins, so the preferred tag is used only when the URI is new.
   */
  protected String addNamespace(Namespaces namespaces, String tag, String uri) {

    String nsTag = null;
    if (includeNamespaces ) {
      nsTag = namespaces.getNamespaceTag(uri);
      if (nsTag == null) {
        namespaces.add(tag, uri);
        nsTag = tag;
      }
    }
    return nsTag;
  }

  /**
   * Builds a container holding a three-item array and prints the output of both modes through
   * XmlFormatter.
   */
  public static final void main(String[] args) throws Exception {

    XmlFormatter nicer = new XmlFormatter();

    CompoundValue container = CCValueFactory.getCompoundValue();
    container.setName("container");

    ArrayValue array = CCValueFactory.getArrayValue();
    array.setName("array");
    array.setNamespaceUri("http://www.vendor.example/parser/test/");
    container.addMemberRepresentation(array);

    array.addValue(new Integer(10));
    array.addValue("This is string 1");
    array.addValue("this is string 2");

    CCValueXmlFormatter formatter = new CCValueXmlFormatter();

    Namespaces namespaces = new Namespaces();
    namespaces.add("example", "http://www.vendor.example/parser/test/");

    // Each call gets its own Namespaces built from the shared one so the prefixes registered by
    // the first format call do not carry into the second.
    System.out.println("SOAP-ENC:\n--------\n"+
                        nicer.formatXmlText(formatter.format(container, new Namespaces(namespaces))));

    formatter = new CCValueXmlFormatter();
    formatter.setUseSoapEncEncoding(false);
    System.out.println("NOT SOAP-ENC:\n------------\n"+
                        nicer.formatXmlText(formatter.format(container, new Namespaces(namespaces))));

  }
}
