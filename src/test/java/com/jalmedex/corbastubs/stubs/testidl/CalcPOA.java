/*
 * Dispatches server-side calls for testidl::Calc. _invoke decodes the arguments of the named
 * operation from the request stream and calls the servant's own add or split. It then writes the
 * results into a reply created by the response handler. Arguments and replies must be read and
 * written in exactly the order _CalcStub marshals them.
 */
package com.jalmedex.corbastubs.stubs.testidl;

/** IDL-to-Java mapping of testidl::Calc (see Calc.idl): POA skeleton. */
public abstract class CalcPOA extends org.omg.PortableServer.Servant
  implements CalcOperations, org.omg.CORBA.portable.InvokeHandler
{
  private static String[] __ids = { "IDL:testidl/Calc:1.0" };

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
      org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    if ("add".equals ($method)) {
      int a = in.read_long ();
      int b = in.read_long ();
      int $result = this.add (a, b);
      out = $rh.createReply ();
      out.write_long ($result);
    } else if ("split".equals ($method)) {
      int v = in.read_long ();
      org.omg.CORBA.IntHolder half = new org.omg.CORBA.IntHolder ();
      org.omg.CORBA.StringHolder tag = new org.omg.CORBA.StringHolder ();
      // tag is inout, so its incoming value is read before the call; half is out and starts empty.
      tag.value = in.read_string ();
      this.split (v, half, tag);
      out = $rh.createReply ();
      out.write_long (half.value);
      out.write_string (tag.value);
    } else {
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }
    return out;
  }

  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    // Cloned so callers cannot change the shared id array.
    return (String[])__ids.clone ();
  }
}
