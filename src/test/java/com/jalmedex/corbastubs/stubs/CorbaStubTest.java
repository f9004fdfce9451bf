/*
 * Tests the CorbaStub layer against live CORBA calls. startOrbs starts a server ORB, activates its
 * root POA, registers an anonymous Calc servant and passes its IOR string to a second, client ORB.
 * The reference from that client ORB is shared by all tests. The tests call Calc through a generic
 * stub by operation name and through a helper around the generated CalcHelper, and check holder
 * creation and the output of two demo mains. stopOrbs destroys both ORBs after the last test.
 */
package com.jalmedex.corbastubs.stubs;

import com.jalmedex.corbastubs.api.CorbaStub;
import com.jalmedex.corbastubs.api.CorbaStubException;
import com.jalmedex.corbastubs.api.CorbaStubHelper;
import com.jalmedex.corbastubs.stubs.testidl.Calc;
import com.jalmedex.corbastubs.stubs.testidl.CalcHelper;
import com.jalmedex.corbastubs.stubs.testidl.CalcHolder;
import com.jalmedex.corbastubs.stubs.testidl.CalcPOA;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.TCKind;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

import static org.junit.Assert.*;

/** Calls a Calc servant in one ORB from a second ORB, both bound to 127.0.0.1. */
public class CorbaStubTest {

  private static ORB serverOrb;
  private static ORB clientOrb;
  /**
   * Client-side proxy for the servant, built once for the whole class.
   */
  private static org.omg.CORBA.Object remote;

  @BeforeClass
  public static void startOrbs() throws Exception {
    // the ORB's management layer (gmbal) fails on Java 17 without this
    System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
    Properties props = new Properties();
    // Both the initial host and the host the server listens on are bound to loopback.
    props.setProperty("org.omg.CORBA.ORBInitialHost", "127.0.0.1");
    props.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
    props.setProperty("com.sun.corba.ee.ORBRegisterMBeans", "false");
    serverOrb = ORB.init(new String[0], props);
    POA root = POAHelper.narrow(serverOrb.resolve_initial_references("RootPOA"));
    // Activating the POA manager lets the POA dispatch requests; while it is held, calls to the
    // servant would be queued.
    root.the_POAManager().activate();
    org.omg.CORBA.Object ref = root.servant_to_reference(new CalcPOA() {
      public int add(int a, int b) {
        return a + b;
      }
      // split sets the out value half to v / 2 and appends /2 to the inout tag; 9 gives a half of
      // 4 by integer division.
      public void split(int v, IntHolder half, StringHolder tag) {
        half.value = v / 2;
        tag.value = tag.value + "/2";
      }
    });
    // Passing the reference as an IOR string makes the client ORB build its own proxy, so calls go
    // through the ORB rather than straight to the servant.
    String ior = serverOrb.object_to_string(ref);
    clientOrb = ORB.init(new String[0], props);
    remote = clientOrb.string_to_object(ior);
  }

  @AfterClass
  public static void stopOrbs() {
    // Null checks cover a failure in startOrbs before an ORB was created.
    if (clientOrb != null) clientOrb.destroy();
    if (serverOrb != null) serverOrb.destroy();
  }

  @Test
  public void stubInvokesOverTheOrb() throws Exception {
    CorbaStub stub = CorbaStubFactory.getInstance().getStub(Calc.class);
    // invoke takes the operation name and boxed arguments and returns the boxed results in an
    // array.
    assertArrayEquals(new Object[] {5}, stub.invoke(remote, "add", new Object[] {2, 3}));
    // void result first, then the out and the inout value
    assertArrayEquals(new Object[] {null, 4, "nine/2"},
                      stub.invoke(remote, "split", new Object[] {9, null, "nine"}));
    assertEquals(CalcHelper.id(), stub.id());
    try {
      // A wrong argument count for add must be rejected with CorbaStubException.
      stub.invoke(remote, "add", new Object[] {1});
      fail("no add with one argument");
    } catch (CorbaStubException expected) {
    }
  }

  @Test
  public void helperCallsTheStaticIdlHelper() throws Exception {
    CorbaStubHelper helper = CorbaStubFactory.getInstance().getHelper(Calc.class);
    assertSame(CalcHelper.class, helper.getJavaType());
    assertEquals("IDL:testidl/Calc:1.0", helper.id());
    // Calc's TypeCode must be an object reference carrying the same repository id.
    assertEquals(TCKind.tk_objref, helper.getCorbaType().kind());
    assertEquals(helper.id(), helper.getCorbaType().id());

    // narrow gives a typed Calc proxy whose calls work as in the generated stub.
    Calc calc = (Calc)helper.narrow(remote);
    assertEquals(7, calc.add(3, 4));
    Any any = clientOrb.create_any();
    // A reference inserted into an Any and extracted again must still be callable.
    helper.insert(any, calc);
    assertEquals(11, ((Calc)helper.extract(any)).add(5, 6));

    try {
      CorbaStubFactory.getInstance().getHelper("com.jalmedex.corbastubs.stubs.testidl.Nothing");
      fail("no such helper");
    } catch (CorbaStubException expected) {
      // The missing class must surface as a ClassNotFoundException nested in the
      // CorbaStubException.
      assertTrue(expected.getNestedException() instanceof ClassNotFoundException);
    }
  }

  @Test
  public void holdersAndMains() throws Exception {
    ClassLoader loader = getClass().getClassLoader();
    // Builds a holder from an IDL type name through the class loader; a new object holder starts
    // empty.
    Object calcHolder = CorbaStubHolder.createHolder(Calc.class.getName(), loader);
    assertSame(CalcHolder.class, calcHolder.getClass());
    assertNull(CorbaStubHolder.getValue(calcHolder));

    // Integer maps to the CORBA IntHolder, filled with the given value; getValueType reports the
    // primitive int that the holder stores.
    Object intHolder = CorbaStubFactory.getInstance().createHolder(Integer.class, 5);
    assertSame(IntHolder.class, intHolder.getClass());
    assertEquals(5, CorbaStubHolder.getValue(intHolder));
    CorbaStubHolder.setValue(intHolder, 6);
    assertEquals(6, ((IntHolder)intHolder).value);
    assertSame(int.class, CorbaStubHolder.getValueType(IntHolder.class));

    // System.out is captured and restored in finally, because both mains print to it.
    PrintStream saved = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      System.setOut(new PrintStream(out, true));
      CorbaStubHolder.main(new String[0]);
      CorbaStubFactory.main(new String[0]);
    } finally {
      System.setOut(saved);
    }
    // Expected output is the holder main's three isHolder lines followed by the factory main's
    // single true; %n matches the platform line separator that println writes.
    assertEquals(String.format("org.omg.CORBA.StringHolder isHolder? true%n"
                               + "a.b.c._notaHolder isHolder? false%n"
                               + "a._isAHolderHolder isHolder? true%n"
                               + "true%n"), out.toString());
  }
}
