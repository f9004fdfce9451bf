/*
 * Checks that a CallResponse converted to a CCValue and back keeps its kind and value for an int,
 * a char, a string, a null object, a String array and an int array. The roundTrip helper does both
 * conversions and also checks that the intermediate value has type index 1.
 */
package com.jalmedex.ccvalue.helpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.invocation.AnyValue;
import com.jalmedex.invocation.call.CallResponse;

import org.junit.Test;

import static org.junit.Assert.*;

public class CallResponseHelperTest {

  private static CallResponse roundTrip(CallResponse resp) throws Exception {
    CCValue cv = CCValueFactory.getCCValue(resp);
    // Every CallResponse tried here, whatever it holds, is expected to become a CCValue with type
    // index 1.
    assertEquals(1, cv.getTypeIndex());
    return (CallResponse)CCValueFactory.getValueAs(cv, CallResponse.class);
  }

  @Test
  public void callResponseToCCValueAndBack() throws Exception {
    CallResponse resp = new CallResponse();
    resp.setIntValue(42);
    CallResponse back = roundTrip(resp);
    assertEquals(AnyValue.TYPE_INT, back.getType());
    assertEquals(42, back.getIntValue());
    // A response that only had a value set must not come back flagged as an error.
    assertFalse(back.errorOccurred());

    resp = new CallResponse();
    resp.setCharValue('q');
    assertEquals('q', roundTrip(resp).getCharValue());

    resp = new CallResponse();
    resp.setStringValue("text");
    assertEquals("text", roundTrip(resp).getStringValue());

    // A null object must still come back typed as TYPE_OBJECT rather than losing its kind.
    resp = new CallResponse();
    resp.setObjectValue(null);
    back = roundTrip(resp);
    assertNull(back.getObjectValue());
    assertEquals(AnyValue.TYPE_OBJECT, back.getType());

    resp = new CallResponse();
    resp.setObjectValue(new String[] {"a", "b"});
    assertArrayEquals(new String[] {"a", "b"}, (String[])roundTrip(resp).getObjectValue());
    // The same response is reused; the new object value replaces the String array, and a primitive
    // int array must survive as well.
    resp.setObjectValue(new int[] {1, 2});
    assertArrayEquals(new int[] {1, 2}, (int[])roundTrip(resp).getObjectValue());
  }
}
