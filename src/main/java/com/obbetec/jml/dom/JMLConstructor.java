package com.obbetec.jml.dom;

/**
 * This object represents a special method that does the construction
 * of objects.  In Java, constructor methods do not have return
 * values nor can they be static.  JMLConstructor is derived from
 * JMLCallable.
 */
public class JMLConstructor extends JMLCallable
{
  /**
   * Generate a new public constructor
   */
  public JMLConstructor()
  {
    setPublic(true);
  }
  
  /**
   * Is this a Constructor?
   *
   * @return true if this is a constructor, false otherwise
   */
  public boolean isConstructor()
  {
    return true;
  }
  
  /**
   * Set the method's static modifier.  This is not allowed on constructors.
   *
   * @param isStatic the new static setting
   */
  public void setStatic(boolean isStatic)
  {
    // Throws for every argument, including false.
    throw new IllegalArgumentException("Constructors can never be static!");
  }
  
  /**
   * Return the method's static modifier.  This is not allowed
   * on constructors, so it always returns false.
   *
   * @return the static setting
   */
  public boolean getStatic()
  {
    // Always false, whatever setStatic was asked to do.
    return false;
  }
  
  /**
   * Set the method's abstract modifier.  This is not allowed on constructors.
   *
   * @param isAbstract the new abstract setting
   */
  public void setAbstract(boolean isAbstract)
  {
    throw new IllegalArgumentException("Constructors can never be abstract!");
  }
  
  /**
   * Return the method's abstract modifier.  This is not allowed
   * on constructors, so it always returns false.
   *
   * @return the abstract setting
   */
  public boolean getAbstract()
  {
    return false;
  }
  
  /**
   * Get the constructor's signature.
   *
   * @return the method's signature
   */
  public String getSignature()
  {
    // Built on the first call and reused afterwards. The form is the name plus parameter types,
    // such as "Foo(int, java.lang.String)".
    if (signature == null)
    {
      StringBuffer sb = new StringBuffer();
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
      signature = sb.toString();
    }
    return signature;
  }
  
  /**
   * Return the signature of this constructor.
   *
   * @return the constructor's signature
   */
  public String toString()
  {
    return getSignature();
  }
  
  /**
   * Transient, so it is rebuilt on first use after deserialization.
   */
  private transient String signature = null;
}
