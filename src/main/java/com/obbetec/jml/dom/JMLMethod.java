package com.obbetec.jml.dom;

/**
 * This object represents the declaration of a method, with its return
 * type, modifiers, and declaring and originating classes.
 */
public class JMLMethod extends JMLCallable implements Cloneable
{
  /**
   * Generate an unnamed void method
   */
  public JMLMethod()
  {
    // A new method returns void and has no declaring class until one is set.
    setReturnType("void");
    setDeclaringClass((Class) null);
  }
  
  /**
   * Generate a new void method with the given name.
   * 
   * @param name the new name of the method
   */
  public JMLMethod(String name)
  {
    this();
    setName(name);
  }
  
  /**
   * Clone this method
   */
  public Object clone()
  {
    JMLMethod ret = (JMLMethod) super.clone();
    
    // The access and modifier flags are copied explicitly onto the copy.
    ret.setPublic(isPublic());
    ret.setProtected(isProtected());
    ret.setPrivate(isPrivate());
    ret.setFriendly(isFriendly());

    ret.setFinal(isFinal);
    ret.setAbstract(isAbstract);
    ret.setSynchronized(isSynchronized);
    ret.setStatic(isStatic);
    ret.setNative(isNative);

    ret.signature = null;
    // The copy starts with no declaring class, whatever the original had.
    ret.setDeclaringClass((Class) null);
    
    // The lists are emptied and refilled with clones of each element, so the copy holds its own
    // parameter and exception objects rather than the original ones.
    ret.removeAllParameters();
    JMLParameter[] param = getParameterList();
    for (int i = 0; i < param.length; i++)
      ret.addParameter((JMLParameter) param[i].clone());
    
    ret.removeAllExceptions();
    JMLClassRef[] excep = getExceptionList();
    for (int i = 0; i < excep.length; i++)
      ret.addException((JMLClassRef) excep[i].clone());

    return ret;
  }

  /**
   * Set the method's return type.
   *
   * @param type the new type of this method
   */
  public void setReturnType(Class type)
  {
    super.setType(type);
  }
  
  /**
   * Set the method's return type.
   *
   * @param type the String path to the class of the return type
   */
  public void setReturnType(String type)
  {
    super.setType(type);
  }
  
  /**
   * Set the method's return type.
   *
   * @param type the new type of this method
   */
  public void setReturnType(JMLClassRef type)
  {
    super.setType(type);
  }
  
  /**
   * Return the method's return type.
   *
   * @return the type of this method
   */
  public JMLClassRef getReturnType()
  {
    return super.getType();
  }
  
  /**
   * Test for return type.
   *
   * @return true if this method has a return value, false otherwise
   */
  public boolean hasReturnType()
  {
    // This relies on JMLClassRef.equals comparing its name with the String's toString(), which is
    // "void".
    return !getReturnType().equals("void");
  }
  
  /**
   * Is this a Constructor?
   *
   * @return true if this is a constructor, false otherwise
   */
  public boolean isConstructor()
  {
    return false;
  }
  
  /**
   * Set the method's final modifier.
   *
   * @param isFinal the new final setting
   */
  public void setFinal(boolean isFinal)
  {
    this.isFinal = isFinal;
  }
  
  /**
   * Set the method's static modifier.
   *
   * @param isStatic the new static setting
   */
  public void setStatic(boolean isStatic)
  {
    this.isStatic = isStatic;
  }
  
  /**
   * Set the method's synchronized modifier.
   *
   * @param isSynchronized the new synchronized setting
   */
  public void setSynchronized(boolean isSynchronized)
  {
    this.isSynchronized = isSynchronized;
  }
  
  /**
   * Set the method's abstract modifier.
   *
   * @param isAbstract the new abstract setting
   */
  public void setAbstract(boolean isAbstract)
  {
    this.isAbstract = isAbstract;
  }
  
  /**
   * Set the method's native modifier.
   *
   * @param isNative the new native setting
   */
  public void setNative(boolean isNative)
  {
    this.isNative = isNative;
  }
  
  /**
   * Return the method's final modifier.
   *
   * @return the final setting
   */
  public boolean isFinal()
  {
    return isFinal;
  }
  
  /**
   * Return the method's synchronized modifier.
   *
   * @return the synchronized setting
   */
  public boolean isSynchronized()
  {
    return isSynchronized;
  }
  
  /**
   * Return the method's static modifier.
   *
   * @return the static setting
   */
  public boolean isStatic()
  {
    return isStatic;
  }
  
  /**
   * Return the method's abstract modifier.
   *
   * @return the abstract setting
   */
  public boolean isAbstract()
  {
    return isAbstract;
  }
  
  /**
   * Return the method's native modifier.
   *
   * @return the native setting
   */
  public boolean isNative()
  {
    return isNative;
  }
    
  /**
   * Set the class that declares this method.
   *
   * @param theClass the class that declares this method
   */
  public void setDeclaringClass(Class theClass)
  {
    // Null is accepted and clears the declaring class. The constructors use this.
    if (theClass == null)
      declaringClass = null;
    else
      declaringClass = JMLClassRef.createClassRef(theClass);
  }
  
  /**
   * Set the class that declares this method.
   *
   * @param theClass the class that declares this method
   */
  public void setDeclaringClass(JMLClassRef theClass)
  {
    declaringClass = theClass;
  }
  
  /**
   * Get the class that declares this method.  Can be null if the base class
   * was never programatically set by calling setDeclaringClass().
   *
   * @return the class that declares this method, or null if undefined
   */
  public JMLClassRef getDeclaringClass()
  {
    return declaringClass;
  }
  
  /**
   * Set the originating class of this method.  This is used to identify
   * the class that originated this method in case it was inherited from
   * a parent class.
   *
   * @param originatingClass the class that originated this method
   */
  public void setOriginatingClass(JMLClassRef originatingClass)
  {
    this.originatingClass = originatingClass;
  }
  
  /**
   * Returns the class that originated this method declaration.
   *
   * @return the class that originated this method, or null if undefined
   */
  public JMLClassRef getOriginatingClass()
  {
    return originatingClass;
  }

  /**
   * Return the signature of this method without the return type.
   *
   * @return the method's signature
   */
  public String toString()
  {
    return getSignature(false);
  }
  
  /**
   * Get the methods's signature.
   *
   * @return the method's signature
   */
  public String getSignature()
  {
    // Always omits the return type.
    return getSignature(false);
  }
  
  /**
   * Get the methods's signature.
   *
   * @param includeReturnType force return type to be included in signature
   * @return the method's signature
   */
  public String getSignature(boolean includeReturnType)
  {
    // If the signature is cached and we don't want the type,
    // return the cached signature
    
    if (signature != null && !includeReturnType)
      return signature;
    
    // The cache holds only the name and parameters. The return type is appended fresh on each
    // call, for example "run(int) : void".
    StringBuffer sb = new StringBuffer();
    
    // The cache is built and stored even when the return type is requested, and it is reused
    // afterwards.
    if (signature == null)
    {
      sb.append(getName());
      sb.append('(');
      
      JMLParameter[] param = getParameterList();
      
      for (int i = 0; i < param.length; i++)
      {
        if (i > 0)
          sb.append(", ");
        sb.append(param[i].getType());
      }

      sb.append(')');
      signature = new String(sb);
    }
    else
      sb.append(signature);
    
    if (includeReturnType)
    {
      sb.append(" : ");
      sb.append(getReturnType());
    }
    
    return sb.toString();
  }
  
  private boolean isFinal;
  private boolean isAbstract;
  private boolean isSynchronized;
  private boolean isStatic;
  private boolean isNative;
  
  private JMLClassRef declaringClass;
  private JMLClassRef originatingClass;
}
