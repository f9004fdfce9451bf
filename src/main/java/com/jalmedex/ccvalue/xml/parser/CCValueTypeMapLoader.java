/*
 * Loads a type map, from a class-loader resource or else a file path, by parsing it with
 * CCValueSAXParser and walking the tree. The root must be a compound value named "typemap". Each
 * "mappings" child supplies a targetNamespace, and each of its "mapping" entries adds a
 * schema-type-to-Java-type pair to the SchemaTypeRegistry. An entry may also register a
 * serialization helper, for its Java type, in the CCValueHelperRegistry tied to this loader's
 * class loader. Helpers come first from a static table of shared built-in instances and otherwise
 * from a class name; failures are logged, not thrown.
 */
package com.jalmedex.ccvalue.xml.parser;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueHelperRegistry;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.ccvalue.corehelpers.EnumHelper;
import com.jalmedex.ccvalue.corehelpers.JavaBeanHelper;
import com.jalmedex.ccvalue.corehelpers.ReflectionHelper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;
import com.jalmedex.xml.schema.types.TypeMapLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.InputSource;

/**
 * Reads a TypeMap and registers its schema type mappings and
 * serialization helpers.
 */
public class CCValueTypeMapLoader
  implements TypeMapLoader
{
  private static final String MODULE = CCValueTypeMapLoader.class.getName();
  private static final Logger logger = LogControl.getLogger (MODULE);

  private static final CCValueHelper reflectionHelper = new ReflectionHelper();
  private static final CCValueHelper javaBeanHelper = new JavaBeanHelper();
  private static final CCValueHelper enumHelper = new EnumHelper();

  /**
   * Keys are lower-cased and lookups lower-case the helper attribute, so case doesn't matter:
   * "JavaBean", "javabean" and the full JavaBeanHelper class name all resolve to the one shared
   * JavaBeanHelper instance.
   */
  private static final Map helperMap = new HashMap();

  static
  {
    helperMap.put(
      reflectionHelper.getClass().getName().toLowerCase(),reflectionHelper);
    helperMap.put(
      "reflection".toLowerCase(),reflectionHelper);
    helperMap.put(
      javaBeanHelper.getClass().getName().toLowerCase(),javaBeanHelper);
    helperMap.put(
      "javabean".toLowerCase(),javaBeanHelper);
    helperMap.put(
      enumHelper.getClass().getName().toLowerCase(),enumHelper);
    helperMap.put(
      "enumeration".toLowerCase(),enumHelper);
  }


  /**
   * Used to find type-map resources, to load helper classes named in mappings, and to pick the
   * CCValueHelperRegistry instance that receives the helpers.
   */
  private ClassLoader classLoader;


  public CCValueTypeMapLoader ()
  {
    this (null);
  }

  public CCValueTypeMapLoader (ClassLoader cl)
  {
    setClassLoader (cl);
  }

  public void setClassLoader (ClassLoader cl)
  {
    // A null argument falls back to CCValue.CCVALUE_CLASSLOADER, so getStreamFromName and helper
    // loading can use the field without a null check.
    classLoader = (cl == null ? CCValue.CCVALUE_CLASSLOADER : cl);
  }


  public void loadTypeMap (String name, SchemaTypeRegistry registry)
  {
    CCValue root = null;
    InputStream in = null;

    try
    {
      CCValueSAXParser parser = new CCValueSAXParser();

      in = getStreamFromName (name);
      // When neither a resource nor a readable file exists, the map is quietly skipped and the
      // registry is left unchanged.
      if (in == null)
      {
        return;
      }

      // The stream is closed in the finally block before the tree is walked; the parsed tree no
      // longer needs it.
      root = parser.parse (new InputSource(in));
    }
    catch (Exception e)
    {
      logger.exception (e, "failed to load TypeMap", true);
      return;
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
          logger.info ("failed to close TypeMap " + name);
        }
      }
    }

    loadTypeMap (name,root, registry);
  }


  public void loadTypeMap (String name, CCValue root, SchemaTypeRegistry registry)
  {
    if (!"typemap".equals (root.getName()))
    {
      logger.warning (
        "invalid top-level element in TypeMap '" + name +
        "', expected '" + "typemap" +
        "' but got '" + root.getName() + "'");
      return;
    }

    // type index 1: compound value
    if (root.getTypeIndex() != 1)
    {
      logger.warning ("invalid TypeMap format in " + name);
      return;
    }

    try
    {
      CompoundValue rootCV = (CompoundValue)root;

      CCValue mappingsValue = rootCV.getMemberRepresentation ("mappings");
      CCValue [] mappingsList;
      // type index 2: array value
      if (mappingsValue.getTypeIndex() != 2)
      {
        // A single "mappings" element is wrapped in a one-element array so that one loop handles
        // both single and repeated elements.
        mappingsList = new CCValue [1];
        mappingsList[0] = mappingsValue;
      }
      else
      {
        mappingsList = (CCValue[])((ArrayValue)mappingsValue).getRepresentation();
      }

      for (int i=0; i < mappingsList.length; i++)
      {
        processMappingsList (name, mappingsList [i], registry);
      }
    }
    catch (CCValueException e)
    {
      // Only CCValueException is caught here; processMappingsList catches its own failures, so a
      // bad "mappings" block doesn't stop the blocks after it.
      logger.exception (e, "failed loading TypeMap from " + name, true);
    }
  }


  protected void processMappingsList (String name, CCValue mappings, SchemaTypeRegistry registry)
  {
    try
    {
      // may be an empty string (type index 0) rather than a compound value
      if (mappings.getTypeIndex () != 1)
      {
        // An empty or whitespace-only text value stands for an empty "mappings" element and is
        // skipped without a warning; any other non-compound value is skipped with a warning.
        if (mappings.getTypeIndex () == 0
            && "".equals(((String)mappings.getRepresentation ()).trim()))
        {
          return;
        }

        logger.warning ("TypeMap " + name + " has incorrect format - " +
                        "trying to recover as many helpers as possible");
        return;
      }

      CompoundValue mappingsCV = (CompoundValue)mappings;

      // The namespace applies to every mapping entry in this block.
      String targetNamespace = mappingsCV.getAttribute ("targetNamespace");

      CCValue entryList = mappingsCV.getMemberRepresentation ("mapping");

      CCValue[] list;
      if (entryList.getTypeIndex() == 2)
      {
        list = (CCValue [])((ArrayValue)entryList).getRepresentation();
      }
      else
      {
        list = new CCValue[1];
        list[0] = entryList;
      }

      // Looked up once per block, for this loader's class loader rather than the caller's.
      CCValueHelperRegistry helperRegistry = CCValueHelperRegistry.getInstance (classLoader);
      for (int i = 0; i < list.length; i++)
      {
        CCValue value = (CCValue)list[i];

        String schemaType = value.getAttribute ("schematype");
        String javaType = value.getAttribute ("javatype");
        String helper = value.getAttribute ("helper");

        // An entry missing either attribute is skipped, and the loop goes on to the next entry.
        if (schemaType == null || schemaType.length() == 0 ||
            javaType == null || javaType.length() == 0)
        {
          logger.warning ("TypeMap " + name + " contains mapping with " +
                          "empty java or schema information - ignoring");
          continue;
        }

        registry.addSchemaTypeMapping (targetNamespace, schemaType, javaType);

        if (helper != null &&
            helper.length() > 0)
        {
          // Built-in names are tried first. Otherwise the value is a class name, loaded with
          // classLoader and built with its no-arg constructor.
          CCValueHelper ccHelper = (CCValueHelper)helperMap.get(helper.toLowerCase());

          if (ccHelper == null)
          {
            try
            {
              // The class is initialized through classLoader and built with newInstance, so it
              // needs an accessible no-argument constructor; any failure leaves ccHelper null.
              ccHelper = (CCValueHelper) (Class.forName
                    (helper, true, classLoader).newInstance());
            }
            catch (Exception e)
            {
              logger.warning (
               "failed to register serialization helper '" + helper + "' for class '" + javaType +
               ". Default helper will be used: reason=" + e.getClass().getName() + ": " + e.getMessage());
            }
          }

          // If the helper couldn't be built, null is passed to registerHelper for this Java type.
          helperRegistry.registerHelper (javaType, ccHelper);
        }


      }
    }
    catch (Exception e)
    {
      logger.exception (e, "failed mapping types from TypeMap " + name, true);
    }
  }

  protected InputStream getStreamFromName (String name)
    throws IOException
  {
    // The resource lookup comes before the file path, so a resource of the same name wins; a null
    // result tells loadTypeMap there is nothing to load.
    InputStream in = classLoader.getResourceAsStream (name);

    if (in == null)
    {
      File file = new File (name);
      if (file.canRead())
      {
        try
        {
          in = new FileInputStream (file);
        }
        catch (Exception e)
        {
          logger.info ("failed to open TypeMap file " + name);
        }
      }
      else if (logger.isDebugEnabled())
      {
        logger.debug ("not loading TypeMap from: " + name);
      }
    }

    return in;
  }

}
