package com.obbetec.jml.dom;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base object for all JML objects.  It currently supports three
 * main features:
 *
 * <ul compact>
 * <li> Each object can carry an ID
 * <li> Any properties of a subclass can be observed for changes
 * <li> The clone() method is updated to handle exceptions
 * </ul>
 */
public class JMLObject implements Serializable, Cloneable
{
  /**
   * Get the ID for this object.
   */
  protected long getId()
  {
    return id;
  }
  
  /**
   * Set the ID for this object.
   *
   * @param id the new ID for this object
   */
  protected void setId(long id)
  {
    this.id = id;
  }
  
  /**
   * Clone this object.
   *
   * @return a cloned version of this object
   */
  public Object clone()
  {
    try
    {
      // Object.clone copies fields shallowly, so the copy shares this object's listener Vector and
      // keeps the same id.
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // Not reached while this class implements Cloneable. If it were, callers would receive null.
      return null;
    }
  }
  
  /**
   * Called to signal to any observers an attribute has been modified
   *
   * @param propName name of attribute that was fired
   * @param oldValue old value of the attribute
   * @param newValue new value of the attribute
   */
  protected void fireChangeEvent(String propName, Object oldValue, Object newValue)
  {
    fireChangeEvent(new PropertyChangeEvent(this, propName, oldValue, newValue));
  }

  /**
   * Called to signal to any observers an attribute has been modified
   *
   * @param event new event to fire of attribute changed
   */
  protected void fireChangeEvent(PropertyChangeEvent event)
  {
    // Listeners run on the calling thread in registration order. One that throws stops the rest
    // from being notified.
    for (Enumeration e = listenerList.elements(); e.hasMoreElements();)
     ((PropertyChangeListener) e.nextElement()).propertyChange(event);
  }
  
  /**
   * Add a new listener for this element.
   *
   * @param l new listener to add
   */
  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    // Duplicates are kept and notified once per entry. removeElement removes only the first match.
    listenerList.addElement(l);
  }
  
  /**
   * Remove a listener for this element.
   *
   * @param l listener to remove
   */
  public void removePropertyChangeListener(PropertyChangeListener l)
  {
    listenerList.removeElement(l);
  }
  
  /**
   * Not transient, so the listeners are serialized with the object and must themselves be
   * Serializable.
   */
  private Vector listenerList = new Vector();
  private long id;
}
