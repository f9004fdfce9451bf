/*
 * Carries a Calc reference for out and inout parameters, reading and writing it through CalcHelper
 * and reporting CalcHelper's TypeCode.
 */
package com.jalmedex.corbastubs.stubs.testidl;

/** IDL-to-Java mapping of testidl::Calc (see Calc.idl): Holder. */
public final class CalcHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until it is set or read from a stream.
   */
  public Calc value = null;

  public CalcHolder ()
  {
  }

  public CalcHolder (Calc initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = CalcHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    CalcHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return CalcHelper.type ();
  }
}
