package com.obbetec.jml.dom;

/**
 * This class represents a basic Java field with its name, type,
 * modifiers and assigned value.
 */
public class JMLField extends JMLMember
{
  /**
   * Construct a new unassigned basic field.
   */
  public JMLField()
  {
    // Default field should always be private; set on JMLMember itself, since subclasses
    // such as JMLConstantField refuse setPrivate(true)
    super.setPrivate(true);
  }
  
  /**
   * Construct a new basic field.  By default, it is flagged as 'private'.
   *
   * @param type the type of this field
   * @param name the name of this field
   */
  public JMLField(JMLClassRef type, String name)
  {
    // this() runs first so the private default is in place before the type and name are set.
    this();
    setType(type);
    setName(name);
  }
  
  /**
   * Construct a new basic field.  By default, it is flagged as 'private'.
   *
   * @param type the type of this field
   * @param name the name of this field
   */
  public JMLField(String type, String name)
  {
    // Primitive, Object and String names resolve to the shared JMLClassRef instances.
    this(JMLClassRef.createClassRef(type), name);
  }
  
  /**
   * Construct a new basic field.  By default, it is flagged as 'private'.
   *
   * @param type the type of this field
   * @param name the name of this field
   */
  public JMLField(Class type, String name)
  {
    this(JMLClassRef.createClassRef(type), name);
  }
  
  /**
   * Set this field's final modifier.
   *
   * @param isFinal the new final setting
   */
  public void setFinal(boolean isFinal)
  {
    this.isFinal = isFinal;
  }
  
  /**
   * Set this field's static modifier.
   *
   * @param isStatic the new static setting
   */
  public void setStatic(boolean isStatic)
  {
    this.isStatic = isStatic;
  }
  
  /**
   * Set this field's transient modifier.
   *
   * @param isTransient the new transient setting
   */
  public void setTransient(boolean isTransient)
  {
    this.isTransient = isTransient;
  }
  
  /**
   * Set this field's volatile modifier.
   *
   * @param isVolatile the new volatile setting
   */
  public void setVolatile(boolean isVolatile)
  {
    this.isVolatile = isVolatile;
  }
  
  /**
   * Return this field's final modifier.
   *
   * @return the final setting
   */
  public boolean isFinal()
  {
    return isFinal;
  }
  
  /**
   * Return this field's static modifier.
   *
   * @return the static setting
   */
  public boolean isStatic()
  {
    return isStatic;
  }
  
  /**
   * Return this field's transient modifier.
   *
   * @return the transient setting
   */
  public boolean isTransient()
  {
    return isTransient;
  }
  
  /**
   * Return this field's volatile modifier.
   *
   * @return the volatile setting
   */
  public boolean isVolatile()
  {
    return isVolatile;
  }
    
  /**
   * Is this a constant?
   *
   * @return true if it is a public, static, final field
   */
  public boolean isConstant()
  {
    // All three flags are needed. A new field starts private with the others false, so it is not
    // constant until they are set. setPublic does not clear the private flag.
    return (isPublic() && isStatic() && isFinal());
  }
  
  /**
   * Return the value that was assigned to this field
   *
   * @return the Object representing the initial assignment
   */
  public Object getValue()
  {
    return value;
  }
  
  /**
   * Set the value of this field.
   */
  public void setValue(Object newValue)
  {
    value = newValue;
  }
  
  /**
   * Generate a getter method for this field.  'Getter' methods are given the
   * "get" prefix, as in getTest() for a field named 'test'.  The method only
   * returns the value of the field.
   *
   * @return the method for this getter
   */
  public JMLMethod createGetter()
  {
    JMLMethod method = new JMLMethod();
    // For example, field "test" gives "getTest" returning "return test;".
    method.setName(prefixName("get"));
    method.setReturnType(getType());
    method.setMethodBodyText("return " + getName() + ";");
    return method;
  }
  
  /**
   * Generate a setter method for this field.  'Setter' methods are given the
   * "set" prefix, as in setTest() for a field named 'test'.  The method does
   * NOT return any value, and takes a single argument that is the value
   * to store for this field.
   *
   * @return the method for this setter
   */
  public JMLMethod createSetter()
  {
    JMLMethod method = new JMLMethod();
    method.setName(prefixName("set"));
    // The return type stays "void", as set by the JMLMethod constructor.
    method.addParameter(new JMLParameter(getType(), getName()));
    // The parameter has the field's name, so "this." is needed to assign the field. For example:
    // "this.test = test;".
    method.setMethodBodyText("this." + getName() + " = " + getName() + ";");
    return method;
  }
  
  /**
   * Return the name of this field with the given prefix.  If the field name
   * is test, and the prefix is get, you will return getTest.
   *
   * @param prefix the name of the prefix to append to this field's name
   * @return the new name of this field with the given prefix.
   */
  private String prefixName(String prefix)
  {
    // Only the first character is uppercased: "x" gives "getX" and "url" gives "getUrl". An empty
    // name throws StringIndexOutOfBoundsException.
    return prefix + getName().substring(0, 1).toUpperCase() + getName().substring(1);
  }

  private boolean isFinal;
  private boolean isStatic;
  private boolean isTransient;
  private boolean isVolatile;
  private Object value;
}
