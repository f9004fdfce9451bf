/*
 * Tests the call-based invocation types: CallInvocation collecting typed parameters and building a
 * signature, CallResponse holding a result or an error, and DynamicValue wrapping each supported
 * type. Cloning must copy deeply, while equals compares contents, arrays included. The last test
 * loads Payload and Failure through a separate class loader. It expects CallResponse to hand them
 * back as instances of the context class loader's classes when that loader knows them.
 */
package com.jalmedex.invocation.call;

import com.jalmedex.invocation.AnyValue;
import com.jalmedex.invocation.InvocationResponse;

import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

import static org.junit.Assert.*;

public class CallInvocationTest {

  /** Loaded a second time by a separate class loader in the class loader tests. */
  public static class Payload implements Serializable {
    /**
     * Has no equals override, so only its type and a distinct copy are checked for it.
     */
    public String text = "p";
  }

  public static class Failure extends Exception {
    /**
     * A fixed message lets the tests check that it survives copying and reloading.
     */
    public Failure() { super("boom"); }
  }

  @Test
  public void callWithTypedParametersAndResponse() {
    CallInvocation call = new CallInvocation("calc", null, 4);
    call.setMethodName("mix");
    call.addParameter(7);
    call.addParameter("seven");
    call.addParameter(Boolean.TRUE);
    call.addParameter(new int[] {1, 2});

    assertEquals(4, call.getParameterCount());
    assertEquals(AnyValue.TYPE_INT, call.getParameterType(0));
    assertEquals(7, call.getIntParameter(0));
    assertEquals("seven", call.getStringParameter(1));
    assertTrue(call.getBooleanParameter(2));
    assertArrayEquals(new int[] {1, 2}, (int[])call.getObjectParameter(3));
    // The int[] parameter shows as Object in the signature, while int, String and boolean keep
    // their own names.
    assertEquals("mix(int,String,boolean,Object)", call.getMethodSignature());

    CallInvocation named = new CallInvocation("calc", "add(int,int)", 0);
    // Given a signature, the method name is the part before the parenthesis.
    assertEquals("add", named.getMethodName());

    InvocationResponse resp = call.createResponse();
    assertTrue(resp instanceof CallResponse);
    resp.setIntValue(42);
    assertFalse(resp.errorOccurred());
    // setIntValue fixes the type to int, yet getLongValue still returns the value widened to 42L.
    assertEquals("int", resp.getTypeName());
    assertEquals(42L, resp.getLongValue());
    resp.setThrowable(new IllegalStateException("x"));
    // Setting a throwable marks the response as failed even though a value was set before.
    assertTrue(resp.errorOccurred());

    // the whole call, int[] parameter and context included, copies and compares
    call.setContext(new int[] {3});
    CallInvocation copy = (CallInvocation)call.clone();
    assertEquals(call, copy);
    // Equal, but not the same array: the clone copies the int[] rather than sharing it.
    assertNotSame(call.getObjectParameter(3), copy.getObjectParameter(3));
  }

  @Test
  public void valuesOfEachTypeCloneAndCompare() {
    DynamicValue[] values = {
      new DynamicValue((byte)1), new DynamicValue('c'), new DynamicValue((short)2),
      new DynamicValue(3), new DynamicValue(4L), new DynamicValue(5.5f), new DynamicValue(6.5d),
      new DynamicValue(true), new DynamicValue("s"), new DynamicValue((Object)new Payload()),
      new DynamicValue((Object)new int[] {1, 2}), new DynamicValue((Object)new String[][] {{"a"}})
    };
    String[] names = {"byte", "char", "short", "int", "long", "float", "double", "boolean",
                      "String", "Object", "Object", "Object"};
    for (int i = 0; i < values.length; i++) {
      DynamicValue copy = (DynamicValue)values[i].clone();
      assertEquals(names[i], copy.getTypeName());
      assertEquals(values[i].getType(), copy.getType());
      // Only the first nine, the primitives and String, are compared with equals here; Payload and
      // the arrays are checked below.
      if (i < 9) assertEquals(values[i], copy);
    }
    assertEquals('c', values[1].getCharValue());
    // The double 6.5 read as an int gives 6.
    assertEquals(6, values[6].getIntValue());
    // arrays compare by content, primitive and nested ones too
    assertEquals(values[10], values[10].clone());
    assertEquals(values[11], values[11].clone());
    assertFalse(values[10].equals(new DynamicValue((Object)new int[] {1, 3})));
    // a Payload has no equals of its own: the deep copy is another object
    assertNotSame(values[9].getObjectValue(), ((DynamicValue)values[9].clone()).getObjectValue());

    DynamicValue set = new DynamicValue();
    set.setObjectValue(Long.valueOf(9));
    // The type follows the wrapper class of the object set, here Long.
    assertEquals(AnyValue.TYPE_LONG, set.getType());

    CallResponse resp = new CallResponse();
    resp.setDoubleValue(1.5);
    resp.setThrowable(new Failure());
    CallResponse copy = (CallResponse)resp.clone();
    assertEquals(1.5, copy.getDoubleValue(), 0);
    // The throwable is copied, not shared, yet keeps its message.
    assertNotSame(resp.getThrowable(), copy.getThrowable());
    assertEquals("boom", copy.getThrowable().getMessage());
    CallResponse plain = new CallResponse();
    plain.setStringValue("ok");
    assertEquals(plain, plain.clone());
  }

  @Test
  public void valuesComeBackInTheContextClassLoader() throws Exception {
    URL classes = Payload.class.getProtectionDomain().getCodeSource().getLocation();
    // A null parent makes this loader define Payload and Failure again from the test classes'
    // location, giving classes distinct from those loaded here.
    ClassLoader other = new URLClassLoader(new URL[] {classes}, null);
    Object foreign = other.loadClass(Payload.class.getName()).getConstructor().newInstance();
    Throwable foreignError = (Throwable)other.loadClass(Failure.class.getName()).getConstructor().newInstance();
    assertNotSame(Payload.class, foreign.getClass());

    CallResponse resp = new CallResponse();
    resp.setObjectValue(foreign);
    resp.setThrowable(foreignError);

    Thread thread = Thread.currentThread();
    ClassLoader saved = thread.getContextClassLoader();
    try {
      thread.setContextClassLoader(Payload.class.getClassLoader());
      // With the test's own loader as context loader, the values come back as instances of this
      // test's classes.
      assertSame(Payload.class, resp.getObjectValue().getClass());
      assertSame(Failure.class, resp.getThrowable().getClass());
      assertEquals("boom", resp.getThrowable().getMessage());

      // a context loader that does not know the class gets the object as it is
      thread.setContextClassLoader(new URLClassLoader(new URL[0], null));
      assertSame(foreign, resp.getObjectValue());
      assertSame(foreignError, resp.getThrowable());
    } finally {
      // Restored so later tests run with the original context loader.
      thread.setContextClassLoader(saved);
    }
  }
}
