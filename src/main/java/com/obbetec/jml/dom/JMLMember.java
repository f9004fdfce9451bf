package com.obbetec.jml.dom;

/**
 * This abstract class represents a Java member in the JML document
 * object model, with a name, a type, and access flags.
 */
public abstract class JMLMember extends JMLObject implements Cloneable
{
  /**
   * Return whether this member is public.
   */
  public boolean isPublic()
  {
    // The four access flags are independent. Setting one never clears the others.
    return isPublic;
  }
  
  /**
   * Return whether this member is private.
   */
  public boolean isPrivate()
  {
    return isPrivate;
  }
  
  /**
   * Return whether this member is protected.
   */
  public boolean isProtected()
  {
    return isProtected;
  }
  
  /**
   * Return whether this member has package access.
   */
  public boolean isFriendly()
  {
    return isFriendly;
  }
  
  /**
   * Set whether this member is public.
   */
  public void setPublic(boolean isPublic)
  {
    this.isPublic = isPublic;
  }
  
  /**
   * Set whether this member is protected.
   */
  public void setProtected(boolean isProtected)
  {
    this.isProtected = isProtected;
  }
  
  /**
   * Set whether this member is private.
   */
  public void setPrivate(boolean isPrivate)
  {
    this.isPrivate = isPrivate;
  }
  
  /**
   * Set whether this member has package access.
   */
  public void setFriendly(boolean isFriendly)
  {
    this.isFriendly = isFriendly;
  }
  
  /**
   * Clone this class
   */
  public Object clone()
  {
    // super.clone() copies fields shallowly, so the type is cloned separately to avoid sharing it.
    // A null type throws NullPointerException here.
    JMLMember ret = (JMLMember) super.clone();
    
    ret.setName(name);
    ret.setType((JMLClassRef) type.clone());
    
    return ret;
  }
  
  /**
   * Return this object's name.
   *
   * @return the name of this object
   */
  public String getName()
  {
    return name;
  }
  
  /**
   * Return this object's type.
   *
   * @return the JMLClassRef for this object
   */
  public JMLClassRef getType()
  {
    return type;
  }
  
  /**
   * Set this object's name.
   *
   * @param name the name of this object
   */
  public void setName(String name)
  {
    this.name = name;
  }
  
  /**
   * Set this object's type.
   *
   * @param type the JMLClassRef for this object
   */
  public void setType(JMLClassRef type)
  {
    this.type = type;
  }
  
  /**
   * Set this object's type.
   *
   * @param type the String path to the class of the this object
   */
  public void setType(String type)
  {
    // Goes through createClassRef, so primitive, Object and String names get the shared instances.
    setType(JMLClassRef.createClassRef(type));
  }
  
  /**
   * Set this object's type.
   *
   * @param type the class of the this object
   */
  public void setType(Class type)
  {
    setType(JMLClassRef.createClassRef(type));
  }
  
  private boolean isPublic;
  private boolean isPrivate;
  private boolean isProtected;
  private boolean isFriendly;
  
  private JMLClassRef type;
  private String name;
}
