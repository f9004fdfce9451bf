package com.jalmedex.invocation;

import java.io.Serializable;

/**
 * Describes the representation of an invocable request, its method signature, and any
 * parameters to be passed to the method.
 *
 *
 */
public interface InvocationRequest extends Serializable {

  /**
   * Creates a response of the kind matching this request implementation.
   */
  InvocationResponse createResponse();

  void setTarget(String targetName);
  String getTarget();

  void setTargetInstanceId(String instanceId);
  String getTargetInstanceId();

  void setTargetMetaData(Object targetMetaData);
  Object getTargetMetaData();

  void setMethodSignature(String methodSignature);
  String getMethodSignature();

  void setMethodName(String methodName);
  String getMethodName();


  /**
   * Sets the runtime context (usually an instance of a proxy implementation's client
   * representation). The contents of this context are not known to the
   * InvocationRequest, it simply holds onto the Object to be used by the client stub
   * who is responsible for creating the InvocationRequest.
   *
   */
  void setContext(Object context);


  /**
   * Returns the runtime context which was set by the client stub when this
   * InvocationRequest was created.
   *
   */
  Object getContext();


  /**
   * Parameters are appended in call order, and that position is the index the getters take.
   * Primitive and wrapper overloads are meant to record the same TYPE_* code.
   */
  void addParameter(Object parameter);
  void addParameter(String parameter);
  void addParameter(int parameter);
  void addParameter(short parameter);
  void addParameter(long parameter);
  void addParameter(byte parameter);
  void addParameter(char parameter);
  void addParameter(boolean parameter);
  void addParameter(double parameter);
  void addParameter(float parameter);
  void addParameter(Integer parameter);
  void addParameter(Short parameter);
  void addParameter(Long parameter);
  void addParameter(Byte parameter);
  void addParameter(Character parameter);
  void addParameter(Boolean parameter);
  void addParameter(Double parameter);
  void addParameter(Float parameter);

  /**
   * Returns one of the {@link AnyValue} TYPE_* constants indicating the type of
   * parameter at the given location.
   *
   */
  char getParameterType(int parm);

  Object getObjectParameter(int parm);
  String getStringParameter(int parm);
  int getIntParameter(int parm);
  short getShortParameter(int parm);
  long getLongParameter(int parm);
  double getDoubleParameter(int parm);
  float getFloatParameter(int parm);
  byte getByteParameter(int parm);
  char getCharParameter(int parm);
  boolean getBooleanParameter(int parm);

  int getParameterCount();
  /**
   * Text of the parameter value, for logging and messages.
   */
  String getParameterToString(int p);
  /**
   * Simple type name of the parameter, as used when a method signature is built.
   */
  String getParameterTypeString(int p);
}
