/*
 * Builds a serializable, cloneable description of one call: target name, method signature or name,
 * and a fixed-size array of typed parameter slots. The addParameter overloads append values in
 * call order, each wrapped with a type code in a DynamicValue, and the typed getters read them
 * back by position. The method name and signature fill each other in when only one was set, and
 * createResponse pairs the request with a CallResponse.
 */
package com.jalmedex.invocation.call;

import com.jalmedex.invocation.AnyValue;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

public class CallInvocation implements InvocationRequest, Serializable, Cloneable {
  private static final String MODULE = "invocation.call.CallInvocation";
  private static final Logger logger = LogControl.getLogger(MODULE);

  private static final String BLANK = "";

  private String target;
  private String instanceId;
  private String methodSignature;
  private String methodName;
  /**
   * Sized once by the constructor; getParameterCount reports this capacity rather than how many
   * parameters were added, and unfilled slots stay null.
   */
  private DynamicValue[] params;
  private Object context;
  /**
   * Transient, so serialization does not write it and a deserialized copy has null here.
   */
  private transient Object targetMetaData;
  private int index;

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
  }

  /**
   * The array here has length zero, so any addParameter call throws
   * ArrayIndexOutOfBoundsException; adding parameters needs the three-argument constructor.
   */
  public CallInvocation() {
    params = new DynamicValue[0];
    index = 0;
  }

  public CallInvocation(String p_target, String p_methodSignature, int p_paramCount) {
    target = p_target;
    methodSignature = p_methodSignature;
    // Exactly p_paramCount slots are allocated; adding more than that throws
    // ArrayIndexOutOfBoundsException from storeParameter.
    params = new DynamicValue[p_paramCount];
    index = 0;
  }

  public InvocationResponse createResponse() {
    return new CallResponse();
  }

  public void setTarget(String p_target) {
    target = p_target;
  }
  public String getTarget() {
    return target;
  }

  public void setTargetInstanceId(String p_instanceId) {
    instanceId = p_instanceId;
  }
  public String getTargetInstanceId() {
    return instanceId;
  }


  public void setMethodSignature(String p_methodSignature) {
    methodSignature = p_methodSignature;
  }
  /**
   * An explicitly set signature wins; otherwise one is built, not stored, from getMethodName and
   * each slot's type name, with empty slots as "null", so no name and one empty slot gives
   * "null(null)".
   */
  public String getMethodSignature() {
    String sig = methodSignature;

    if(sig == null) {
      StringBuffer buf = new StringBuffer(128);
      buf.append(getMethodName());
      buf.append("(");

      if(params != null) {
        for(int i = 0; i < params.length; i++) {
          if(i > 0) buf.append(",");
          buf.append(getParameterTypeString(i));
        }
      }

      buf.append(")");
      sig = buf.toString();
    }

    return sig;
  }

  public void setMethodName(String p_methodName) {
    methodName = p_methodName;
  }
  public String getMethodName() {
    String mn = methodName;

    // Takes the signature's text before the first '(' and caches it, e.g. "run(int)" gives "run";
    // a signature starting with '(' or lacking one leaves the name null.
    if(mn == null) {
      String ms = methodSignature;
      if(ms != null) {
        int pos = ms.indexOf('(');
        if(pos > 0) {
          mn = ms.substring(0, pos);
          methodName = mn;
        }
      }
    }
    return mn;
  }

  public void setContext(Object _context) {
    context = _context;
  }
  public Object getContext() {
    return context;
  }

  public void setTargetMetaData(Object _targetMetaData) {
    targetMetaData = _targetMetaData;
  }
  public Object getTargetMetaData() {
    return targetMetaData;
  }


  /**
   * Post-increments index, so slots fill left to right in call order.
   */
  private final void storeParameter(char type, Object value) {
    DynamicValue valObj = new DynamicValue(type, value);
    params[index++] = valObj;
  }

  public void addParameter(Object p_parameter) {
    storeParameter(AnyValue.TYPE_OBJECT, p_parameter);
  }
  public void addParameter(String p_parameter) {
    storeParameter(AnyValue.TYPE_STRING, p_parameter);
  }
  /**
   * The primitive overloads are final, box their argument and delegate to the wrapper overload, so
   * both forms store the same type code.
   */
  public final void addParameter(int p_parameter) {
    addParameter(new Integer(p_parameter));
  }
  public void addParameter(Integer p_parameter) {
    storeParameter(AnyValue.TYPE_INT, p_parameter);
  }
  public final void addParameter(short p_parameter) {
    addParameter(new Short(p_parameter));
  }
  public void addParameter(Short p_parameter) {
    storeParameter(AnyValue.TYPE_SHORT, p_parameter);
  }
  public final void addParameter(long p_parameter) {
    addParameter(new Long(p_parameter));
  }
  public void addParameter(Long p_parameter) {
    storeParameter(AnyValue.TYPE_LONG, p_parameter);
  }
  public final void addParameter(byte p_parameter) {
    addParameter(new Byte(p_parameter));
  }
  public void addParameter(Byte p_parameter) {
    storeParameter(AnyValue.TYPE_BYTE, p_parameter);
  }
  public final void addParameter(char p_parameter) {
    addParameter(new Character(p_parameter));
  }
  public void addParameter(Character p_parameter) {
    storeParameter(AnyValue.TYPE_CHAR, p_parameter);
  }
  public final void addParameter(boolean p_parameter) {
    addParameter(new Boolean(p_parameter));
  }
  public void addParameter(Boolean p_parameter) {
    storeParameter(AnyValue.TYPE_BOOLEAN, p_parameter);
  }
  public final void addParameter(double p_parameter) {
    addParameter(new Double(p_parameter));
  }
  public void addParameter(Double p_parameter) {
    storeParameter(AnyValue.TYPE_DOUBLE, p_parameter);
  }
  public final void addParameter(float p_parameter) {
    addParameter(new Float(p_parameter));
  }
  public void addParameter(Float p_parameter) {
    storeParameter(AnyValue.TYPE_FLOAT, p_parameter);
  }

  /**
   * An unfilled slot reports TYPE_OBJECT here, while getParameterTypeString and
   * getParameterToString report "null".
   */
  public char getParameterType(int i) {
    DynamicValue param = params[i];
    if(param == null) {
      return AnyValue.TYPE_OBJECT;
    } else {
      return (char)param.getType();
    }
  }

  public int getParameterCount() {
    return params.length;
  }

  public String getParameterToString(int p) {
    DynamicValue param = params[p];
    if(param == null) {
      return "null";
    } else {
      return param.getValueAsString();
    }
  }

  public String getParameterTypeString(int p) {
    DynamicValue param = params[p];
    if(param == null) {
      return "null";
    } else {
      return param.getTypeName();
    }
  }

  /**
   * The typed getters dereference the slot directly, so an unfilled slot throws
   * NullPointerException.
   */
  public Object getObjectParameter(int p) {
    return params[p].getObjectValue();
  }

  public String getStringParameter(int p) {
    return params[p].getStringValue();
  }

  public int getIntParameter(int p) {
    return params[p].getIntValue();
  }

  public short getShortParameter(int p) {
    return params[p].getShortValue();
  }

  public long getLongParameter(int p) {
    return params[p].getLongValue();
  }

  public double getDoubleParameter(int p) {
    return params[p].getDoubleValue();
  }
  public float getFloatParameter(int p) {
    return params[p].getFloatValue();
  }
  public byte getByteParameter(int p) {
    return params[p].getByteValue();
  }
  public char getCharParameter(int p) {
    return params[p].getCharValue();
  }
  public boolean getBooleanParameter(int p) {
    return params[p].getBooleanValue();
  }

  /**
   * super.clone copies fields by reference, so the params array is replaced by one holding each
   * slot's own DynamicValue clone; target, context and the other references stay shared.
   */
  public Object clone() {
    CallInvocation clone = null;
    try {
      clone = (CallInvocation)super.clone();

      int numParams = params.length;

      clone.params = new DynamicValue[numParams];

      for(int i=0; i<numParams; i++) {
        clone.params[i] = (DynamicValue)params[i].clone();
      }
    } catch(CloneNotSupportedException cnse) {
      throw new RuntimeException("DynRequestImpl failed to clone! - "+cnse);
    }

    return clone;
  }

  /**
   * Drops every reference and sets index to -1; afterwards params is null, so methods that read
   * params.length throw NullPointerException, while toString yields "CallInvocation:
   * null.null()(?)".
   */
  public void clean() {
    for(int i=0; i<params.length; i++) {
      params[i] = null;
    }

    params = null;
    target = null;
    instanceId = null;
    methodSignature = null;
    methodName = null;
    context = null;
    targetMetaData = null;

    index = -1;
  }

  public int hashCode() {
    // Uses the stored signature field, not the derived one; e.g. target "svc", signature
    // "run(int)" and one slot hash the string "svcrun(int)1".
    return (target+methodSignature+params.length).hashCode();
  }

  public boolean equals(Object obj) {
    if(obj instanceof CallInvocation) {
      CallInvocation other = (CallInvocation)obj;
      boolean isEqual = true;

      // Parameters are compared as whole arrays and slot by slot, then every field including index
      // and the transient metadata, so a deserialized copy whose source had metadata set is not
      // equal to it.
      isEqual = isEqual(params, other.params);
      if(isEqual) isEqual = params.length == other.params.length;
      if(isEqual) isEqual = isEqual(params, other.params);

      for(int i = 0; isEqual && i < params.length; i++) {
        isEqual = isEqual(params[i], other.params[i]);
      }

      if(isEqual) isEqual = isEqual(target, other.target);
      if(isEqual) isEqual = isEqual(instanceId, other.instanceId);
      if(isEqual) isEqual = isEqual(methodSignature, other.methodSignature);
      if(isEqual) isEqual = isEqual(methodName, other.methodName);
      if(isEqual) isEqual = isEqual(context, other.context);
      if(isEqual) isEqual = isEqual(targetMetaData, other.targetMetaData);
      if(isEqual) isEqual = index == other.index;

      return isEqual;
    }

    return false;
  }

  /**
   * Null-safe; arrays are wrapped in one-element Object arrays so Arrays.deepEquals compares their
   * contents, nested and primitive arrays included.
   */
  private boolean isEqual(Object one, Object two) {
    if(one == null) {
      return two == null ? true : false;
    } else if(one.getClass().isArray()) {
      if(two == null || !two.getClass().isArray()) {
        return false;
      } else {
        return Arrays.deepEquals(new Object[]{one}, new Object[]{two});
      }
    } else {
      return one.equals(two);
    }
  }

  /**
   * With target "svc" and signature "run(int)" the text starts "CallInvocation: svc.run(int)(" and
   * then lists each slot's getValueAsString, "null" for empty slots, or "?" when params is null.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer(128);

    buf.append("CallInvocation: ");

    buf.append(getTarget());
    buf.append(".");
    buf.append(getMethodSignature());
    buf.append("(");

    if(params != null) {
      for(int i = 0; i < params.length; i++) {
        if(i > 0) buf.append(",");

        buf.append(getParameterToString(i));
      }
    } else {
      buf.append("?");
    }

    buf.append(")");

    return buf.toString();
  }
}
