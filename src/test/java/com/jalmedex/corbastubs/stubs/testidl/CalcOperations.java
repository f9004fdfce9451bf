package com.jalmedex.corbastubs.stubs.testidl;

/** IDL-to-Java mapping of testidl::Calc (see Calc.idl): operations interface. */
public interface CalcOperations
{
  int add (int a, int b);
  void split (int v, org.omg.CORBA.IntHolder half, org.omg.CORBA.StringHolder tag);
}
