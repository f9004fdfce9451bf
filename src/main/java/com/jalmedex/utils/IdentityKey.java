package com.jalmedex.utils;

/**
 * A map key that compares the object it wraps by identity (==) rather than by equals,
 * so that distinct but equal objects are kept apart. The wrapped object can be replaced,
 * which lets one instance serve as a reusable lookup probe.
 */
public final class IdentityKey
{
  private Object key;

  public IdentityKey(Object key)
  {
    this.key = key;
  }

  public void setKey(Object key)
  {
    this.key = key;
  }

  public int hashCode()
  {
    return System.identityHashCode(key);
  }

  public boolean equals(Object other)
  {
    return (other instanceof IdentityKey) && ((IdentityKey)other).key == key;
  }
}
