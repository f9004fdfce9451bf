package com.obbetec.jml.dom;

import java.util.Vector;

/**
 * Equality and hashing rest on getSignature(), which subclasses compute. The signature field is a
 * cache that is cleared whenever the name or parameters change. Exceptions, body and javadoc never
 * affect it.
 */
public abstract class JMLCallable extends JMLMember implements java.lang.Cloneable {
    private java.util.Vector parameterList;
    private java.util.Vector exceptionList;
    private JMLMethodBody methodBody = null;
    private String javaDoc;

/**
 * Contains the method signature.  It is recalculated each time the method/constructor changes
 * signature.  That occurs when the method name is set or when parameters are added/removed from
 * the method.
 */   
protected transient String signature=null;
    
public JMLCallable() {
	super();
    
    parameterList = new Vector();
    exceptionList = new Vector();
    setPublic(true);
}

/**
 * Return a copy of this JMLCallable object (either a method or a constructor)
 */ 
public Object clone() {
    // The copy starts with no method body, and the original keeps its own body.
    JMLCallable ret = (JMLCallable) super.clone();
    ret.parameterList = (Vector) parameterList.clone();
    ret.exceptionList = (Vector) exceptionList.clone();
    ret.setMethodBody(null);
    return ret;
}

/**
 * Returns true if the given object is a JMLCallable reference (either a method or a constructor)
 * and if the signature is the same as the other callable.
 */
public boolean equals(Object other) {
    if(other instanceof JMLCallable) {
        // Two callables with the same signature are equal even when their exceptions, bodies or
        // javadoc differ.
        return getSignature().equals(((JMLCallable) other).getSignature());
    } else {
        return false;
    }
}

/**
 * Method signature's hashcode.
 */
public int hashCode() {
    // This matches equals(). Renaming or changing parameters while the object sits in a hash
    // collection changes its hash.
    return getSignature().hashCode();
}

/**
 * Sets the name of the method or constructor.
 */
public void setName(java.lang.String name) {
    super.setName(name);
    
    //Reset the signature
    signature = null;
}

/** 
 * Add a method parameter.
 */
public void addParameter(JMLParameter parameter) {
    parameterList.addElement(parameter);
    
    //Reset the signature
    signature = null;
}

/**
 * Insert the parameter at the specified parameter index
 */
public void insertParameterAt(JMLParameter parameter, int index) {
    // Vector throws ArrayIndexOutOfBoundsException if index is negative or greater than the
    // current parameter count.
    parameterList.insertElementAt(parameter, index);
    
    //Reset the signature
    signature = null;
}

/**
 * Returns the number of parameters on the method or constructor.
 */
public int getParameterCount() {
    return parameterList.size();
}

/**
 * Returns all parameter objects that this method or constructor has.
 */
public JMLParameter[] getParameterList() {
    // This returns a fresh array, so changing it leaves the parameter list alone, but the
    // parameter objects are shared.
    JMLParameter[] paramList = new JMLParameter[parameterList.size()];
    
    for(int i=0; i< parameterList.size(); i++) {
        paramList[i] = (JMLParameter) parameterList.elementAt(i);
    }
    
    return paramList;
}

/**
 * Removes all parameter objects.
 */
public void removeAllParameters() {
    parameterList = new Vector();
    
    //Reset the signature
    signature = null;
}

/**
 * Adds an exception that this method or constructor throws.
 */
public void addException(JMLClassRef exception) {
    // The signature is not reset here because exceptions are not part of it.
    exceptionList.addElement(exception);
}

/**
 * Adds an exception that this method or constructor throws.
 */
public void addException(Class exception) {
    addException(new JMLClassRef(exception));
}

/**
 * Adds an exception that this method or constructor throws.
 */
public void addException(String exception) {
    addException(new JMLClassRef(exception));
}

/**
 * Returns the number of exceptions that this method or constructor throws.
 */
public int getExceptionCount() {
    return exceptionList.size();
}

/**
 * Returns all exceptions that this method or constructor throws.
 */
public JMLClassRef[] getExceptionList() {
    JMLClassRef[] excList = new JMLClassRef[exceptionList.size()];
    for(int i=0; i< exceptionList.size(); i++) {
        excList[i] = (JMLClassRef) exceptionList.elementAt(i);
    }
    
    return excList;
}

/**
 * Indicates whether this method/constructor throws the specified exception class.
 */
public boolean throwsException(Class exceptionClass) {
    return throwsException(exceptionClass.getName());
}

/**
 * Indicates whether this method/constructor throws the specified exception class.
 */
public boolean throwsException(JMLClassRef exception) {
    return throwsException(exception.getClassName());
}

/**
 * Indicates whether this method/constructor throws the specified exception class.
 */
public boolean throwsException(String excName) {
    for(int i=0;i<exceptionList.size();i++) {
        JMLClassRef exc = (JMLClassRef) exceptionList.elementAt(i);
        // This is an exact class-name match. A subclass of excName does not count.
        if(exc.getClassName().equals(excName)) return true;
    }
    
    return false;
}

/**
 * Removes all exception refrences that this method/constructor throws.
 */
public void removeAllExceptions() {
    exceptionList = new Vector();
}

/**
 * Set the method body
 */
public void setMethodBody(JMLMethodBody methodBody) {
    this.methodBody = methodBody;
}

/**
 * Returns the method or constructor body.  If there is no method body set then
 * it returns null.
 */
public JMLMethodBody getMethodBody() {
    return methodBody;
}

/**
 * Indicates whether this method or constructor has any binary information
 */
public boolean isMethodBodyBinary() {
    // With no body set, this reports true.
    if(methodBody==null) return true;
    
    return methodBody.isBinary();
}

/**
 * Sets the method or constructor body as source code text
 */
public void setMethodBodyText(String methodBodyText) {
    // The body is created on first use, and an existing body is reused.
    if(methodBody==null) methodBody=new JMLMethodBody();
    
    methodBody.setBodyText(methodBodyText);
}

/**
 * Sets the method or constructor body as source code text
 */
public void setMethodBodyText(String[] methodBodyText) {
    if(methodBody==null) methodBody=new JMLMethodBody();
    
    methodBody.setBodyText(methodBodyText);
}

/**
 * Sets the method or constructor body as binary data.
 */
public void setMethodBodyData(char[] methodBodyData) {
    if(methodBody==null) methodBody=new JMLMethodBody();
    
    methodBody.setBodyData(methodBodyData);
}

/**
 * Returns the method body as text.  If isBinary()==true then returns null.
 */
public java.lang.String getMethodBodyText() {
    if(methodBody==null) return null;
    if(methodBody.isBinary()) return null;
    
    return methodBody.getBodyText();
}

/**
 * Returns the method body as binary data. returns null if isBinary()==false
 */
public char[] getMethodBodyData() {
    if(methodBody==null) return null;
    if(!methodBody.isBinary()) return null;
    
    return methodBody.getBodyBinary();
}

/** 
 * Create and return a signature for this method.
 */
public abstract String getSignature();

/**
 * Compare the parameters of this method and the other method.  Returns
 * true if the parameters are equivelent for each other.
 */
public boolean hasSameParametersAs(JMLMethod other)
{
    JMLParameter[]  param1 = getParameterList();
    JMLParameter[]  param2 = other.getParameterList();
    
    boolean         parameterProblem=false;
    
    // Order is ignored: each parameter here has to match the type of a distinct parameter in other.
    // For example, (int, String) and (String, int) compare as the same.
    boolean[]       used = new boolean[param2.length];
    if(param1.length==param2.length) {
        for(int e=0; (e < param1.length) && !parameterProblem; e++) {
            boolean found = false;
            
            //Search for a parameter of the same type
            for(int f=0;(f<param2.length) && !found; f++) {
                if(!used[f] && param1[e].getType().equals(param2[f].getType())) {
                    found=true;
                    used[f]=true;
                }
            }
            
            if(!found) parameterProblem=true;
        }
    } else {
        parameterProblem=true;
    }
    
    return !parameterProblem;
}

/** 
 * Compares the exceptions of this method and the other method.  Returns
 * true if the exceptions are equivelent on each method.
 */
public boolean hasSameExceptionsAs(JMLMethod other)
{
    JMLClassRef[]   exc1 = getExceptionList();
    JMLClassRef[]   exc2 = other.getExceptionList();
    
    boolean         exceptionProblem=false;
    
    // Exceptions are matched with JMLClassRef.equals, in any order, once the counts agree.
    if(exc1.length==exc2.length) {
        for(int e=0; (e < exc1.length) && !exceptionProblem; e++) {
            boolean found = false;
            
            //Search for a matching exception
            for(int f=0;(f<exc2.length) && !found; f++) {
                if(exc1[e].equals(exc2[f])) found=true;
            }
            
            if(!found) exceptionProblem=true;
        }
    } else {
        exceptionProblem=true;
    }
    
    return !exceptionProblem;
}

/**
 * @param javaDoc String
 */
public void setJavaDoc ( String javaDoc ) {
    this.javaDoc = javaDoc ;
}

/**
 * @return java.lang.String
 */
public String getJavaDoc ( ) {
    return javaDoc ;
}
}
