/*
 * Converts testidl::Calc object references to and from CORBA streams and Any values, and narrows
 * generic object references to Calc. insert and extract go through read and write, which use the
 * stream's object-reference calls. narrow falls back to unchecked_narrow, which wraps the
 * reference's delegate in a fresh _CalcStub. The TypeCode is built lazily and shared as static
 * state, guarded by the synchronized type().
 */
package com.jalmedex.corbastubs.stubs.testidl;

/** IDL-to-Java mapping of testidl::Calc (see Calc.idl): Helper. */
abstract public class CalcHelper
{
  private static String  _id = "IDL:testidl/Calc:1.0";
  /**
   * Built on the first call to type() and reused after that; null until then.
   */
  private static org.omg.CORBA.TypeCode __typeCode = null;

  public static void insert (org.omg.CORBA.Any a, Calc that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // The reference is first marshalled into a scratch stream, then read back into the Any under
    // the Calc TypeCode, so the Any's contents and type code agree.
    a.read_value (out.create_input_stream (), type ());
  }

  public static Calc extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (id (), "Calc");
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static Calc read (org.omg.CORBA.portable.InputStream istream)
  {
    // Passing _CalcStub.class lets the stream build the Calc stub itself, so narrow usually
    // returns it through the instanceof branch.
    return narrow (istream.read_Object (_CalcStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, Calc value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static Calc narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof Calc)
      return (Calc)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    return unchecked_narrow (obj);
  }

  public static Calc unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof Calc)
      return (Calc)obj;
    // Reuses the existing delegate, so the new stub reaches the same object without any type
    // check.
    org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
    _CalcStub stub = new _CalcStub ();
    stub._set_delegate (delegate);
    return stub;
  }
}
