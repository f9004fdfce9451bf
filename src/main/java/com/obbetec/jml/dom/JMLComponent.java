package com.obbetec.jml.dom;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An JMLComponent is an aggregator class that collects a set of JMLClass items,
 * their package structure, and the component's dependencies.
 */
public class JMLComponent extends JMLObject implements PropertyChangeListener
{
  /**
   * Construct a new component.
   */
  public JMLComponent()
  {
  }
  
  /**
   * Set the dynamic loader object to import classes when
   * possible.
   *
   * @param loader the loader object to call when we need to import a class
   * @see #getClass
   */
  public void setDynamicLoader(JMLLoader loader)
  {
    dynamicLoader = loader;
  }
  
  /**
   * Return the current loader in use.
   *
   * @return the current loader being used by this component
   */
  public JMLLoader getDynamicLoader()
  {
    return dynamicLoader;
  }
  
  /**
   * Add a package to the list of packages we are aware of.
   *
   * @param p the new JMLPackage to add
   */
  public void addPackage(JMLPackage p)
  {
    // A null entity builds only the package nodes. "a.b" gets ".placeholder" appended, so both a
    // and b become packages and the placeholder segment is dropped.
    addPackageIndex(defaultPackage, p.getName(), null);
    modified = true;
  }
  
  /**
   * Add the given class definition to the component.
   *
   * @param theClass the class to add
   */
  public void addClass(JMLClass theClass)
  {
    // Classes are keyed by their full name. A second class with the same name replaces the hash
    // entry, and the package tree receives it again as well.
    classHash.put(theClass.getName(), theClass);
    addPackageIndex(defaultPackage, theClass.getName(), theClass);
    // Once registered, any property change on the class marks this component modified.
    theClass.addPropertyChangeListener(this);
    modified = true;
  }
  
  /**
   * Return the JMLClass reference for the given class name.  If it is
   * not known and a dynamic loader is set, the loader is asked to import it.
   *
   * @param className the name of the class to return
   * @return the class reference or null if it can't be found
   */
  public JMLClass getClass(String className)
  {
    JMLClass theClass = (JMLClass) classHash.get(className);
    
    // The loader is asked only on a miss. This method does not store the imported class itself. A
    // loader failure is logged and becomes a null result.
    if (theClass == null && dynamicLoader != null)
    {
      try
      {
        theClass = dynamicLoader.importClass(this, className, false);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        System.out.println("Unable to dynamically importing class " + className);
        theClass = null;
      }
    }
    
    return theClass;
  }
  
  /**
   * Generate an array of package names from the given package name
   * string value.  This is used internally to create package structure
   * for the given package specified.
   *
   * @param packageName the list of packages separated by periods
   * @return a String array of the given package name
   */
  public static String[] getPackageArray(String packageName)
  {
    int i = 0;
    
    Vector temp = new Vector();
    
    // The test is > 0, so a leading dot does not split. For example, "a.b.c" gives {"a","b","c"},
    // ".a" gives {".a"}, and "" gives {""}.
    while ((i = packageName.indexOf(".")) > 0)
    {
      temp.addElement(packageName.substring(0, i));
      packageName = packageName.substring(i + 1);
    }
    temp.addElement(packageName);
    
    String[] ret = new String[temp.size()];
    temp.copyInto(ret);
    temp.clear();
    return ret;
  }
  
  /**
   * Remove the given class from the list of classes we know about, and
   * from its package in the package structure.
   *
   * @param className the name of the class to remove
   */
  public void removeClass(String className)
  {
    // An unknown name leaves c null, and the next line throws NullPointerException.
    JMLClass c = (JMLClass) classHash.get(className);
    c.removePropertyChangeListener(this);
    classHash.remove(className);
    
    // A name with no dot is removed from classHash and from the default package.
    int i = className.indexOf(".");
    if (i > 0)
    {
      int lastDot = className.lastIndexOf(".");
      
      String packageName = className.substring(0, lastDot);
      className = className.substring(lastDot + 1);
      
      // Now get proper place in package structure and find
      // the proper class so we can remove it.
      JMLPackage root = getDefaultPackage();
      
      String[] p = getPackageArray(packageName);
      for (int n = 0; n < p.length; n++)
        root = root.getPackage(p[n]);
      
      root.removeClass(className);
    }
    else
      getDefaultPackage().removeClass(className);
    
    modified = true;
  }
  
  /**
   * Each call consumes one leading segment. For "a.b.C", this creates or reuses a, then b under a,
   * then adds C to b.
   */
  private void addPackageIndex(JMLPackage root,
                               String entityName, final JMLClass entity)
  {
    // Special case for adding null class, which means add package
    // structure only
    if (root == defaultPackage && entity == null)
      entityName += ".placeholder";
    
    // The placeholder suffix is added only on the top-level call, because only then is root the
    // default package.
    int i = entityName.indexOf('.');
    // A name starting with '.' is not split. It falls through as a leaf.
    if (i > 0)
    {
      String packageName = entityName.substring(0, i);
      entityName = entityName.substring(i + 1);
      JMLPackage p = root.getPackage(packageName);
      
      if (p == null)
      {
        p = new JMLPackage();
        p.setName(packageName);
        root.addPackage(p);
      }
      
      addPackageIndex(p, entityName, entity);
    }
    else if (entity != null)
      root.addClass(entity);
  }
  
  /**
   * Returns the top-level default package.
   *
   * @return the default package for this component
   */
  public JMLPackage getDefaultPackage()
  {
    return defaultPackage;
  }
  
  /**
   * Return the number of classes this component handles.
   *
   * @return the number of classes in this component
   */
  public int getClassCount()
  {
    return classHash.size();
  }
  
  /**
   * Return a copied array of the entity items we know about.
   *
   * @return an array of JMLClass instances representing all
   * classes in this component
   */
  public JMLClass[] getClassList()
  {
    // The array is sized before iterating. Hashtable enumeration order is unspecified, so the
    // order of the result is arbitrary.
    JMLClass[] entList = new JMLClass[classHash.size()];
    
    int i = 0;
    
    JMLClass o;
    Enumeration e = classHash.elements();
    
    while (e.hasMoreElements())
    {
      o = (JMLClass) e.nextElement();
      entList[i++] = o;
    }
    
    return entList;
  }
  
  /**
   * Return an array of Strings of all classes names we are
   * handling.
   *
   * @return an array of names for classes in this component
   */
  public String[] getEntityNamesList()
  {
    String[] entNameList = new String[classHash.size()];
    
    int i = 0;
    
    String o;
    Enumeration e = classHash.keys();
    
    while (e.hasMoreElements())
    {
      o = (String) e.nextElement();
      entNameList[i++] = o;
    }
    
    return entNameList;
  }
  
  /**
   * Set the modified status of this component.
   *
   * @param modified true to mark this as modified, false otherwise
   */
  public void setModified(boolean modified)
  {
    this.modified = modified;
  }
  
  /**
   * Return the modified status of this component.
   *
   * @return the modified flag for this component
   */
  public boolean isModified()
  {
    return modified;
  }
  
  /**
   * Handle any property changes from children of this object
   *
   * @param event the event from the child
   */
  public void propertyChange(PropertyChangeEvent event)
  {
    // Any property, from any registered class, sets the flag. The event contents are not examined.
    modified = true;
  }
  
  /**
   * Return the component's name.
   */
  public String getName()
  {
    return name;
  }
  
  /**
   * Set this component's name.
   *
   * @param name this component's name
   */
  public void setName(String name)
  {
    this.name = name;
  }
  
  /**
   * Add the specified dependency to this component.
   *
   * @param classpath the dependency to add
   */
  public void addDependency(JMLComponentDependency classpath)
  {
    dependencyList.addElement(classpath);
  }
  
  /**
   * Return a copied array of the dependencies of this component.
   *
   * @return an array of this component's dependencies
   */
  public synchronized JMLComponentDependency[] getDependencyList()
  {
    // This is a snapshot: dependencies added later do not appear in the returned array.
    JMLComponentDependency[] ret = new JMLComponentDependency[dependencyList.size()];
    dependencyList.copyInto(ret);
    return ret;
  }
  
  private Vector dependencyList = new Vector();
  private Hashtable classHash = new Hashtable();
  private JMLPackage defaultPackage = new JMLPackage();
  private boolean modified = false;
  private JMLLoader dynamicLoader;
  private String name = "untitled";
}
