package com.jalmedex.invocation;

import java.io.Serializable;

/**
 * Holds on to a value of an unspecified type in such a way that it can be safely
 * exchanged to/from remote servers using multiple ClassLoaders while preserving the
 * original type of the value. However, the actual type of the value at any given time
 * may be primitive or object, but a mechanism is provided to determine the actual type
 * of the AnyValue object.
 * <p>
 * Regardless of the underlying type of the AnyValue, accessing its value using the
 * wrong method should result in a standard Java RuntimeException such as ClassCastException,
 * but should <i>not</i> throw anything like NoSuchMethodError as a result of using
 * non-equivalent ClassLoaders. In particular, the interface MUST be interoperable
 * without consideration or regard for the actual runtime classes used by implementations.
 * </p>
 */
public interface AnyValue extends Serializable {


  final static char TYPE_OBJECT = '\u0000';
  final static char TYPE_BYTE   = '\u000b';
  final static char TYPE_CHAR   = '\f';
  final static char TYPE_SHORT  = '\r';
  final static char TYPE_INT    = '\u000e';
  final static char TYPE_LONG   = '\u000f';
  final static char TYPE_FLOAT  = '\u0015';
  final static char TYPE_DOUBLE = '\u0016';
  final static char TYPE_BOOLEAN= '\u001f';
  final static char TYPE_STRING = ')';

  /**
   * Returns one of the TYPE_* constants indicating the actual type of the object
   * contained in this AnyValue object.
   *
   */
  int getType();

  /**
   * Returns the &quot;simple type name&quot; of the underlying value.
   *
   */
  String getTypeName();

  /**
   * Return the object value contained in this value. An {@link ClassCastException} will be thrown
   * if the value is not an Object.
   *
   */
  Object getObjectValue();

  /**
   * Return the String value contained in this value. An {@link ClassCastException} will be thrown
   * if the value is not a String.
   *
   */
  String getStringValue();

  /**
   * Return the integer value contained in this value. An {@link ClassCastException} will be thrown
   * if the value is not an integer value.
   *
   */
  int getIntValue();

  /**
   * Return the short value contained in this value. An {@link ClassCastException} will be thrown
   * if the value is not a short value.
   *
   */
  short getShortValue();

  /**
   * Return the long value contained in this value. An {@link ClassCastException} will be thrown
   * if the value is not a long value.
   *
   */
  long getLongValue();

  /**
   * Return the boolean value contained in this value. An {@link ClassCastException} will be thrown
   * if the value is not an boolean value.
   *
   */
  boolean getBooleanValue();

  /**
   * Return the float value contained in this value. An {@link ClassCastException} will be thrown
   * if the value is not a float value.
   *
   */
  float getFloatValue();

  /**
   * Return the double value contained in this value. An {@link ClassCastException} will be thrown
   * if the value is not a double value.
   *
   */
  double getDoubleValue();

  /**
   * Return the character value contained in this value. An {@link ClassCastException} will be thrown
   * if the value is not a character value.
   *
   */
  char getCharValue();

  /**
   * Return the byte value contained in this value. An {@link ClassCastException} will be thrown
   * if the value is not a byte value.
   *
   */
  byte getByteValue();

  /**
   * Set the value contained in this object. An {@link ClassCastException} will be thrown
   * if the value is not an object.
   *
   */
  void setObjectValue(Object o);

  /**
   * Set the value contained in this object. An {@link ClassCastException} will be thrown
   * if the value is not a string value.
   *
   */
  void setStringValue(String o);

  /**
   * Set the value contained in this object. An {@link ClassCastException} will be thrown
   * if the value is not an integer value.
   *
   */
  void setIntValue(int o);

  /**
   * Set the value contained in this object. An {@link ClassCastException} will be thrown
   * if the value is not an short value.
   *
   */
  void setShortValue(short o);

  /**
   * Set the value contained in this object. An {@link ClassCastException} will be thrown
   * if the value is not an long value.
   *
   */
  void setLongValue(long o);

  /**
   * Set the value contained in this object. An {@link ClassCastException} will be thrown
   * if the value is not an boolean value.
   *
   */
  void setBooleanValue(boolean o);

  /**
   * Set the value contained in this object. An {@link ClassCastException} will be thrown
   * if the value is not an character value.
   *
   */
  void setCharValue(char o);

  /**
   * Set the value contained in this object. An {@link ClassCastException} will be thrown
   * if the value is not an byte value.
   *
   */
  void setByteValue(byte o);

  /**
   * Set the value contained in this object. An {@link ClassCastException} will be thrown
   * if the value is not an float value.
   *
   */
  void setFloatValue(float o);

  /**
   * Set the value contained in this object. An {@link ClassCastException} will be thrown
   * if the value is not an double value.
   *
   */
  void setDoubleValue(double o);

  /**
   * Returns a <i>String</i> containing the current value of the underlying object. If the
   * object is an array or list, then its contents may be enumerated as part of creating
   * the returned string.
   *
   */
  String getValueAsString();
}
