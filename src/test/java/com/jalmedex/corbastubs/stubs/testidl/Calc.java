package com.jalmedex.corbastubs.stubs.testidl;

/** IDL-to-Java mapping of testidl::Calc (see Calc.idl): signature interface. */
public interface Calc extends CalcOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
