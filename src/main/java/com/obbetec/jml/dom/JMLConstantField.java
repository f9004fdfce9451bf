package com.obbetec.jml.dom;

/**
 * This class represents a constant field class.  This only affects
 * a few things compared to a regular field.  First it is always
 * public, final, and static - it cannot be any other option.
 * Additionally, the value can only be assigned once through setValue().
 */
public class JMLConstantField extends JMLField
{
  /**
   * A constant field is always a constant
   */
  public boolean isConstant()
  {
    // Reports constant no matter what the inherited flags hold.
    return true;
  }
  
  /**
   * This is always true, and cannot be changed.
   */
  public boolean isPublic()
  {
    return true;
  }
  
  /**
   * This is always false, and cannot be changed.
   */
  public boolean isPrivate()
  {
    return false;
  }

  /**
   * This is always false, and cannot be changed.
   */
  public boolean isProtected()
  {
    return false;
  }

  /**
   * This is always true, and cannot be changed.
   */
  public void setPublic(boolean isPublic)
  {
    // These setters store nothing. Passing the fixed value does nothing, and any other value
    // throws.
    if (!isPublic)
      throw new IllegalArgumentException("Constant Fields must be public!");
  }

  /**
   * This is always false, and cannot be changed.
   */
  public void setProtected(boolean isProtected)
  {
    if (isProtected)
      throw new IllegalArgumentException("Constant Fields cannot be protected!");
  }

  /**
   * This is always false, and cannot be changed.
   */
  public void setPrivate(boolean isPrivate)
  {
    if (isPrivate)
      throw new IllegalArgumentException("Constant Fields cannot be private!");
  }
  
  /**
   * This is always true, and cannot be changed.
   */
  public boolean isFinal()
  {
    return true;
  }
  
  /**
   * This is always true, and cannot be changed.
   */
  public boolean isStatic()
  {
    return true;
  }
  
  /**
   * This is always false, and cannot be changed.
   */
  public boolean isTransient()
  {
    return false;
  }
  
  /**
   * This is always false, and cannot be changed.
   */
  public boolean isVolatile()
  {
    return false;
  }
    
  /**
   * This is always true, and cannot be changed.
   */
  public void setFinal(boolean isFinal)
  {
    if (!isFinal)
      throw new IllegalArgumentException("Constant Fields must be final!");
  }
  
  /**
   * This is always true, and cannot be changed.
   */
  public void setStatic(boolean isStatic)
  {
    if (!isStatic)
      throw new IllegalArgumentException("Constant Fields must be static!");
  }
  
  /**
   * This is always false, and cannot be changed.
   */
  public void setTransient(boolean isTransient)
  {
    if (isTransient)
      throw new IllegalArgumentException("Constant Fields cannot be transient!");
  }
  
  /**
   * This is always false, and cannot be changed.
   */
  public void setVolatile(boolean isVolatile)
  {
    if (isVolatile)
      throw new IllegalArgumentException("Constant Fields cannot be volatile!");
  }
    
  /**
   * Set the value of this constant field.  This will only throw
   * an exception when a value has already been assigned.
   *
   * @param newValue the new value to initialize the constant to
   */
  public void setValue(Object newValue)
  {
    // Null counts as unassigned. setValue(null) leaves the field open, so a later non-null value
    // is still accepted. Once a non-null value is set, every further call throws, even one with
    // the same value.
    if (super.getValue() == null)
      super.setValue(newValue);
    else
      throw new IllegalArgumentException("Cannot change value of Constant Field once assigned!");
  }
  
  /**
   * Return a debugging representation of this field.
   *
   * @return the String representation of this
   */
  public String toString()
  {
    // Only the name is shown. The type and value are left out.
    return "constantField:name=" + getName();
  }
}
