package com.obbetec.jml.dom;

/**
 * A reference to a class.  This class handles several special-case
 * classes including java.lang.Object, java.lang.String, and all primitive types.
 * In addition, it will rewrite the class name from mangled form to unmangled.
 */
public class JMLClassRef extends JMLPackagedEntity implements Cloneable
{
  // Standard Java types
  public static final JMLClassRef TYPE_SHORT = new JMLClassRef("short");
  public static final JMLClassRef TYPE_INT = new JMLClassRef("int");
  public static final JMLClassRef TYPE_LONG = new JMLClassRef("long");
  public static final JMLClassRef TYPE_FLOAT = new JMLClassRef("float");
  public static final JMLClassRef TYPE_DOUBLE = new JMLClassRef("double");
  public static final JMLClassRef TYPE_BOOLEAN = new JMLClassRef("boolean");
  public static final JMLClassRef TYPE_CHAR = new JMLClassRef("char");
  public static final JMLClassRef TYPE_BYTE = new JMLClassRef("byte");
  public static final JMLClassRef TYPE_VOID = new JMLClassRef("void");
  public static final JMLClassRef TYPE_OBJECT = new JMLClassRef("java.lang.Object");
  public static final JMLClassRef TYPE_STRING = new JMLClassRef("java.lang.String");
  
  /**
   * Default constructor
   */
  public JMLClassRef()
  {
  }
  
  /**
   * Construct a new JMLClassRef from the given class name.  This
   * bypasses the special-case checks done by createClassRef, and the
   * caller must be sure that the string is not mangled.
   *
   * @param name the name of the class
   */
  public JMLClassRef(String name)
  {
    // setName stores the name as given, with no array decoding.
    setName(name);
  }
  
  /**
   * Construct a new JMLClassRef from the given class.
   *
   * @param c the Java class instance
   */
  public JMLClassRef(Class c)
  {
    // Class.getName() returns array types in mangled form, such as "[I", so they are decoded
    // first.
    setMangledClassName(c.getName());
  }
  
  /**
   * Construct a new JMLClassRef from the given class name, returning the
   * shared instances for primitive types, String, and Object.
   *
   * @param className the name of the class
   * @return the JMLClassRef instance
   */
  public static JMLClassRef createClassRef(String className)
  {
    // Passing false keeps a non-primitive name from printing a warning, since most names reaching
    // this factory are ordinary classes.
    JMLClassRef cr = getPrimitiveType(className, false);
    
    if (cr == null)
    {
      // Only these exact names map to the shared static instances. Every caller receives the same
      // object, so renaming one of them through setClassName is seen by all holders.
      if (className.equals("java.lang.Object"))
        cr = TYPE_OBJECT;
      else if (className.equals("java.lang.String"))
        cr = TYPE_STRING;
      else
        cr = new JMLClassRef(className);
    }
    
    return cr;
  }
  
  /**
   * Construct a new JMLClassRef from the given class, returning the
   * shared instances for primitive types and Object.
   *
   * @param clazz the Java class instance
   * @return the JMLClassRef instance
   */
  public static JMLClassRef createClassRef(Class clazz)
  {
    JMLClassRef cr = null;
    
    // For a primitive Class, getName() returns the keyword, such as "int" or "void", so the name
    // lookup matches. Passing true prints a warning if it does not.
    if (clazz.isPrimitive())
      cr = getPrimitiveType(clazz.getName(), true);
    else
    {
      // The Object class is looked up once and cached in objectClass. Unlike the String overload,
      // String.class gets a new instance here, not TYPE_STRING.
      if (clazz == (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass))
        cr = TYPE_OBJECT;
      else
        cr = new JMLClassRef(clazz);
    }
      
    return cr;
  }
  
  /**
   * Test for equality between the given object and this JMLClassRef.
   *
   * @param other the object to test against
   * @return true when the string form of the given object equals
   * this class's name, false otherwise
   */
  public boolean equals(Object other)
  {
    // Equality compares the name with other.toString(), so a plain String such as "void" equals
    // the ref named void; hasReturnType depends on this. A null argument throws
    // NullPointerException.
    return getName().equals(other.toString());
  }
  
  /**
   * Is this a primitive type?
   *
   * @return true if this is a primitive type
   */
  public boolean isPrimitive()
  {
    return isPrimitive(this);
  }
  
  /**
   * Factory to look up Java primitives.
   *
   * @param typeName the type name to look up
   * @param warnIfNotFound true to print a warning when the type is not a primitive
   * @return the JMLClassRef for the primitive, or null if not found
   */
  public static JMLClassRef getPrimitiveType(String typeName, boolean warnIfNotFound)
  {
    if (typeName.equals("void"))
      return TYPE_VOID;
    else if (typeName.equals("boolean"))
      return TYPE_BOOLEAN;
    else if (typeName.equals("int"))
      return TYPE_INT;
    else if (typeName.equals("long"))
      return TYPE_LONG;
    else if (typeName.equals("short"))
      return TYPE_SHORT;
    else if (typeName.equals("float"))
      return TYPE_FLOAT;
    else if (typeName.equals("double"))
      return TYPE_DOUBLE;
    else if (typeName.equals("char"))
      return TYPE_CHAR;
    else if (typeName.equals("byte"))
      return TYPE_BYTE;
    
    if (warnIfNotFound)
      System.err.println("Unrecognized primitive type: " + typeName);
    return null;
  }
  
  /**
   * Is the given type a primitive type?
   *
   * @return true if this is a primitive type
   */
  public static boolean isPrimitive(JMLClassRef type)
  {
    // TYPE_VOID is not in this list, so void is not primitive here even though getPrimitiveType
    // returns it.
    return (type.equals(TYPE_SHORT) || type.equals(TYPE_INT) || type.equals(TYPE_LONG) ||
            type.equals(TYPE_FLOAT) || type.equals(TYPE_DOUBLE) || type.equals(TYPE_CHAR) ||
            type.equals(TYPE_BOOLEAN) || type.equals(TYPE_BYTE));
  }
  
  /**
   * Is this class from the Java system classes?
   *
   * @return true when the class starts with "java."
   */
  public boolean isSystemClass()
  {
    return isSystemClass(getName());
  }
  
  /**
   * Is this class from the Java system classes?
   *
   * @return true when the class starts with "java."
   */
  public static boolean isSystemClass(JMLClassRef type)
  {
    return isSystemClass(type.getName());
  }
  
  /**
   * Is this class from the Java system classes?
   *
   * @return true when the class starts with "java."
   */
  public static boolean isSystemClass(String className)
  {
    // The trailing dot matters: "javax.swing.JPanel" does not count as a system class.
    return className.startsWith("java.");
  }
  
  /**
   * Override toString() to return this class's name.
   */
  public String toString()
  {
    return getName();
  }
  
  /**
   * Clone this class
   */
  public Object clone()
  {
    JMLClassRef ret = (JMLClassRef) super.clone();    
    return ret;
  }
  
  /**
   * Set this class's name.
   *
   * @param name this class's name
   */
  public void setClassName(String name)
  {
    super.setShortName(name);
  }
  
  /**
   * Return the class name.
   *
   * @return the name of this class
   */
  public String getClassName()
  {
    return super.getShortName();
  }
    
  // Converts a name from Class.getName() (e.g. "[I" or "[Ljava.lang.String;")
  // into readable form with one "[]" per array dimension.
  private void setMangledClassName(String signature)
  {
    String type = null;
    int dim;
    
    // Counts the leading '[' characters. For example, "[[I" gives dim 2 and leaves charAt(2) ==
    // 'I'.
    for (dim = 0; dim < signature.length() && signature.charAt(dim) == '['; dim++);
    
    switch (dim == 0 ? ' ' : signature.charAt(dim))
    {
      case 'B':
        type = "byte";
        break;
        
      case 'C':
        type = "char";
        break;
        
      case 'D':
        type = "double";
        break;
        
      case 'F':
        type = "float";
        break;
        
      case 'I':
        type = "int";
        break;
        
      case 'J':
        type = "long";
        break;
        
      case 'L':
        // Takes the text between the 'L' and the ';'. For example, "[Ljava.lang.String;" gives
        // "java.lang.String".
        type = signature.substring(dim + 1, signature.indexOf(";"));
        break;
        
      case 'S':
        type = "short";
        break;
        
      case 'Z':
        type = "boolean";
        break;
        
      default:
        type = signature;
        break;
    }
    
    // Adds one "[]" per dimension. For example, dim 2 and "int" give "int[][]".
    for (int i = 0; i < dim; i++)
      type += "[]";
    
    // The decoded name is stored through setClassName, that is, as the short name.
    setClassName(type);
  }
  
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // The checked exception is rethrown as an Error, so callers need no throws clause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  /**
   * Filled on first use by createClassRef(Class).
   */
  static Class objectClass;
}
