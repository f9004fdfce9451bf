/*
 * Acts as the client proxy for testidl::Calc. Each operation opens a request on the object's
 * delegate, marshals its arguments in the order CalcPOA reads them, invokes the request, and reads
 * the results into the return value or the holders.
 */
package com.jalmedex.corbastubs.stubs.testidl;

/** IDL-to-Java mapping of testidl::Calc (see Calc.idl): client stub (streaming form). */
public class _CalcStub extends org.omg.CORBA.portable.ObjectImpl implements Calc
{
  private static String[] __ids = { "IDL:testidl/Calc:1.0" };

  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }

  public int add (int a, int b)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("add", true);
      $out.write_long (a);
      $out.write_long (b);
      $in = _invoke ($out);
      return $in.read_long ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // Calc declares no user exceptions, so an application exception reply is reported as MARSHAL
      // carrying its repository id.
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // A remarshal means the ORB wants the request sent again, so the whole operation is reissued
      // recursively with the same arguments.
      return add (a, b);
    } finally {
      // Runs on every exit path; $in is still null if the request failed before a reply arrived.
      _releaseReply ($in);
    }
  }

  public void split (int v, org.omg.CORBA.IntHolder half, org.omg.CORBA.StringHolder tag)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("split", true);
      $out.write_long (v);
      // tag is inout: its current value is sent, then replaced by the one in the reply.
      $out.write_string (tag.value);
      $in = _invoke ($out);
      half.value = $in.read_long ();
      tag.value = $in.read_string ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      split (v, half, tag);
    } finally {
      _releaseReply ($in);
    }
  }
}
