package com.jalmedex.ccvalue.xml.parser;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueConfigLoader;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueHelperRegistry;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Configures a CCValueHelperRegistry from one or more map files.
 * The names of the map files, and the source of these names, are configurable.
 */
public final class CCValueSAXConfigLoader
  implements CCValueConfigLoader
{
  static final String MODULE = "common.ccvalue.impl.CCValueSAXConfigLoader";
  static final Logger logger = LogControl.getLogger (MODULE);
  /**
   * Not read by any code in this class.
   */
  private static final boolean warnIfTargetClassNotFound = false;

  private CCValueHelperRegistry registry;

  /**
   * set the registry that contains old installed helpers, and into
   * which we will load new helper settings.
   */
  public void setRegistry (CCValueHelperRegistry registry)
  {
    this.registry = registry;
  }


  /**
   * Loads helper maps given by the names supplied. This makes use of
   * {@link #registerHelpersFromXml(String) registerHelpersFromXml}.
   * If the name begins with "@", the name is used to get the value of
   * a property, and the property value is then used as the name of
   * the map to load.
   * @param mappings the names of the maps - as resource names,
   *   as filenames, or as "@property" names whose values are so named.
   */
  public void loadMappings (final String[] mappings)
  {
    // With no registry there is nowhere to register helpers, so every mapping is skipped.
    if (registry == null)
    {
      logger.warning ("ccvalue config loader called with null registry - cannot register helpers");
      return;
    }
    try 
    {
      // The loop runs under doPrivileged so that reading system properties, resources and files
      // uses this class's permissions, not the caller's.
      AccessController.doPrivileged (
               new PrivilegedAction ()
                   {
    	         public Object run()
                   {          
                     for (int i = 0; i < mappings.length; i++)
                     {
                       String fileName;
                       // "@name" is an indirection: "@my.map" reads system property my.map and
                       // loads the map it names. An unset property skips that entry silently.
                       if (mappings[i].startsWith ("@"))
                       {
                           String prop = mappings[i].substring("@".length());
                         fileName = System.getProperties().getProperty (prop, null);
                       }
                       else
                       {
                           fileName = mappings[i];
                       }
                       if (fileName != null)
                     	{
                         registerHelpersFromXml (fileName);
                     	}
                     }
                     return null;
                   }
                 }
               );
    }
    catch (Throwable pe)
    {
      // Any Throwable escaping the loop stops it, so mappings after the failing one are not
      // loaded.
      logger.error ("failed loading helper maps", pe);
    }
  }

  /**
   * Get the XML helper definition file from the given name - either a
   * resource name, or a file name.
   */
  void registerHelpersFromXml (String fileName)
  {
    int len = 0;
    // Resource lookup through the registry's class loader comes first. Only when no resource
    // matches is the name tried as a file path.
    InputStream in = registry.getClassLoader().getResourceAsStream (fileName);
    if (in == null)
    {
      File file = new File (fileName);
      // A missing or unreadable file is not an error. It is logged only at debug level.
      if (!file.canRead())
      {
        if (logger.isDebugEnabled())
        {
          logger.debug ("not loading helpers from: " + fileName);
        }
      	return;
      }
      try
      {
        in = new FileInputStream (file);
      }
      catch (Exception e)
      {
        logger.info ("failed to open helper file " + fileName);
        return;
      }
    }
    if (logger.isDebugEnabled())
    {
      logger.debug ("opening CCValue config file: " + fileName);
    }
    try
    {
      registerHelpersFromXml (new InputSource(in));
    }
    finally
    {
      try
      {
        in.close();
      }
      catch (IOException e)
      {
        logger.info ("failed to close helper file " + fileName);
      }
    }
  }


  /**
   * Registers the helper specified using the following format:
   * <pre>
   * &lt;helper targetclass="class.to.match" helperclass="helper.class.name"/&gt;
   * </pre>
   */
  public void registerHelpersFromXml (InputSource src)
  {
    try
    {
      CompoundValue root = parseHelperMap (src);
      // One helper element parses to a single value, several to an array (type index 2). Both
      // shapes are handled.
      CCValue helpers = root.getMemberRepresentation ("helper");
      // type index 2: several helper entries
      if (helpers.getTypeIndex() == 2)
      {
        ArrayValue array = (ArrayValue)helpers;
        int size = array.getSize();
        for (int i = 0; i < size; i++)
        {
          addHelperEntry (array.getRepresentationValue(i));
        }
      }
      else
      {
        addHelperEntry (helpers);
      }
    }
    catch (Exception e)
    {
      logger.warning ("exception processing helper map': " + e.getMessage());
      if (logger.isDebugEnabled())
      {
        logger.error ("", e);
      }
    }
  }

  CompoundValue parseHelperMap (InputSource src)
    throws SAXException, IOException
  {
    CompoundValue result;

    try
    {
      CCValueSAXParser parser = new CCValueSAXParser();
      result = (CompoundValue)parser.parse (src);
    }
    catch (Exception e)
    {
      // Every parse failure is wrapped as SAXException, so callers handle one checked type.
      throw new SAXException (e.getMessage(), e);
    }

    // The root element must be "ccvalueconfig". Any other name rejects the whole map.
    if (!"ccvalueconfig".equals (result.getName()))
    {
      logger.info ("helper map contains invalid opening tag '" + result.getName() + "', skipping map");	
      throw new SAXException ("invalid ccvalue config map tag " + result.getName());
    }

    return result;
  }

  void addHelperEntry (CCValue element)
  {
    // Empty attributes are treated as absent, so registerHelper receives null rather than "".
    String target = element.getAttribute ("targetclass");
    if (target != null && "".equals(target))
    {
      target = null;
    }
    String helper = element.getAttribute ("helperclass");
    if (helper != null && "".equals (helper))
    {
      helper = null;
    }
    try
    {
      // With no helperclass, a null helper is registered for the target.
      Class helperClass = helper == null ? null : ClassUtilities.loadClass (helper);
      // The helper class needs a no-arg constructor and must implement CCValueHelper. Otherwise
      // the Throwable handler below skips this entry.
      CCValueHelper ccHelper = helperClass == null ? null 
                                                  : (CCValueHelper)helperClass.newInstance();
      registry.registerHelper (target, ccHelper);
    }
    catch (ClassNotFoundException e)
    {
      // A helper class that cannot be found is reported only when debug logging is on. Other
      // entries still load.
      if (logger.isDebugEnabled())
      {
        logger.warning ("skipping value helper for target='" + target + "'" +
                        ": class not available - class='" + helper + "'");
      }
    }
    catch (NoClassDefFoundError e)
    {
      if (logger.isDebugEnabled())
      {
        logger.warning ("skipping value helper for target='" + target + "'" +
                        ": class not available - class='" + helper + "'");
      }
    }
    catch (Throwable e)
    {
      // Any other failure, such as instantiation or a wrong type, skips just this entry.
      logger.warning ("failed to get class, skipping targetclass=" + target +
                      ", helperclass=" + helper + ": " + e.getClass().getName() +
                      ": " + e.getMessage());
      if (logger.isDebugEnabled())
      {
        logger.warning ("(DEBUG): reason why helper is not available", e);
      }
    }
  }

}
