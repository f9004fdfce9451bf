package com.obbetec.jml.dom;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Vector;

/**
 * This class describes a java class/interface, and provides methods to obtain additional inforamtion about
 * the java object.
 */
public class JMLClass extends JMLClassRef implements java.beans.PropertyChangeListener  {
    /**
     * The class listens to its own fields and methods so their property changes can be re-fired to
     * its listeners.
     */
    private boolean         isPublic;
    private boolean         isInterface;
    private JMLClassRef	    superclass;
    private boolean		    isFinal;
    private boolean		    isAbstract;
    private Vector          implementList;
    private Vector          dependencyList;
    private Vector          methodList;
    private Vector          fieldList;
    private Vector          constructorList;
    private long            id;
    private String          javaDoc;
    private long            verID = 0;
    private JMLStaticBlock  staticBlock;
    private String          sourceFileName;
  
    /**
     * This caches only positive hasAncestor results. It is never cleared, so later setSuperclass
     * or addImplement calls do not remove entries.
     */
    private transient java.util.Vector ancestors;

/**
 * Only the package and class name are carried over, not methods, fields, superclass or interfaces.
 */
public static JMLClass createClass(JMLClass originalClass, boolean isInterface, String suffix) {
    JMLClass c = new JMLClass();
    
    //Set the interface flag
    c.setInterface(isInterface);
    
    //Set package
    c.setPackageName(originalClass.getPackageName());
    
	//Set classname
	c.setClassName(originalClass.getClassName() + suffix);
	
    return c;
}

/**
 * A throwaway JMLClass lets JMLClassRef split the name, append the suffix to the class part and
 * rejoin it.
 */
public static String getClassName(String ejbName, String suffix) {
    JMLClass c = new JMLClass();
    c.setName(ejbName);
    
    //Set classname
    c.setClassName(c.getClassName() + suffix);
    
    return c.getName();
}

public JMLClass() {
	super();
    
    id = 0;
    
    methodList      = new Vector();
    fieldList       = new Vector();
    implementList   = new Vector();
    dependencyList   = new Vector();
    constructorList = new Vector();
    
    //Set defaults
    isPublic    = true;
    isInterface = false;
    isAbstract  = false;
    isFinal		= false;
}

/**
 * @return boolean
 */
public boolean isInterface ( ) {
    return isInterface ;
}

/**
 * @param isInterface boolean
 */
public void setInterface ( boolean isInterface ) {
    this.isInterface = isInterface ;
}

/**
 * Sets whether this class is a public class.
 */
public void setPublic ( boolean newValue ) {
    // The old value is captured before it is overwritten so the event carries both values.
    Boolean oldVal = new Boolean(isPublic);
    isPublic = newValue ;
    
    //Fire the changed property
    fireChangeEvent("isPublic", oldVal, new Boolean(newValue));
}

/**
 * Determines whether this class is a public class
 */
public boolean isPublic ( ) {
    return isPublic ;
}

/**
 * Sets the static block of code.
 */
public void setStaticBlock(JMLStaticBlock staticBlock) {
    this.staticBlock = staticBlock;
}

/**
 * Returns the static block of code.
 */
public JMLStaticBlock getStaticBlock() {
    return staticBlock;
}

/**
 * Adds a dependency that this class uses/needs.
 */
public void addDependency(JMLClassRef depend)
{
    dependencyList.addElement(depend);
}

/**
 * Adds a dependency that this class uses/needs.
 */
public void addDependency(Class depend)
{
    dependencyList.addElement(new JMLClassRef(depend));
}

/**
 * Adds a dependency that this class uses/needs.
 */
public void addDependency(String depend)
{
    dependencyList.addElement(new JMLClassRef(depend));
}

/**
 * Returns the number of dependencies.
 */
public int getDependencyCount()
{
    return dependencyList.size();
}

/**
 * Returns all dependencies that this java class refers to.
 */
synchronized public JMLClassRef[] getDependencyList()
{
    JMLClassRef[] depend = new JMLClassRef[dependencyList.size()];
    for(int i=0; i< dependencyList.size(); i++) {
        depend[i] = (JMLClassRef) dependencyList.elementAt(i);
    }
    
    return depend;
}

/**
 * Adds an interface that this class implements.
 */
public void addImplement(JMLClassRef impl)
{    
    implementList.addElement(impl);
}

/**
 * Adds an interface that this class implements.
 */
public void addImplement(Class impl)
{    
    implementList.addElement(new JMLClassRef(impl));
}

/**
 * Adds an interface that this class implements.
 */
public void addImplement(String impl)
{    
    implementList.addElement(new JMLClassRef(impl));
}

/**
 * Returns the number of implemented interfaces.
 */
public int getImplementCount()
{    
    return implementList.size();
}

/**
 * Returns an array of methods on this java class that have the same name.
 */
synchronized public JMLMethod[] getMethodsWithName( String methodName ) {
    // This searches inherited methods too, through getVisibleMethodList.
    JMLMethod[] method = getVisibleMethodList();
    Vector ret = new Vector();
    
    //Search for the method
    for(int i=0;i<method.length;i++) {
        if(method[i].getName().equals(methodName)) ret.add(method[i]);
    }
    
    JMLMethod[] methods = new JMLMethod[ret.size()];
    for(int i=0;i<ret.size();i++) methods[i] = (JMLMethod) ret.elementAt(i);
    
    return methods;
}

/*    
 * Returns an array of methods on this java class whose names start with the given prefix.
 */
synchronized public JMLMethod[] getMethodsWithNameStarting( String methodName ) {
    JMLMethod[] method = getVisibleMethodList();
    Vector ret = new Vector();
    
    //Search for the method
    for(int i=0; i<method.length; i++) {
        if(method[i].getName().startsWith(methodName)) ret.add(method[i]);
    }
    
    JMLMethod[] methods = new JMLMethod[ret.size()];
    
    for(int i=0;i<ret.size();i++) methods[i] = (JMLMethod) ret.elementAt(i);
    
    return methods;
}

/*    
 * Returns the method of this JMLClass (declared or inherited) equal to the specified method, or null
 */
synchronized public JMLMethod getMethodLike(JMLMethod other) {
    JMLMethod[] method = getVisibleMethodList();
    
    //Search for the method
    for(int i=0; i<method.length; i++) {
        if(method[i].equals(other)) return method[i];
    }
    
    return null;
}

/*    
 * Returns all the interfaces this class implements.
 */
synchronized public JMLClassRef[] getImplementList()
{    
    JMLClassRef[] implList = new JMLClassRef[implementList.size()];    
    for(int i=0; i< implementList.size(); i++) {
        implList[i] = (JMLClassRef) implementList.elementAt(i);
    }
    
    return implList;
}

/*    
 * Determines whether this class or any of its superclasses implements the specified interface 
 */
synchronized public boolean doesImplement(String iface)
{    
    JMLClassRef cr = new JMLClassRef(iface);
    
    return doesImplement(cr);
}

/*    
 * Determines whether this class or any of its superclasses implements the specified interface 
 */ 
synchronized public boolean doesImplement(Class iface)
{    
    JMLClassRef cr = new JMLClassRef(iface);
    
    return doesImplement(cr);
}

/*    
 * Determines whether this class or any of its superclasses implements the specified interface. 
 */
synchronized public boolean doesImplement(JMLClassRef iface)
{    
    //Create a vector of classes
    java.util.Vector        classList = new java.util.Vector();
    
    recurseClass(this, classList);
    
    java.util.Iterator  iter = classList.iterator();
    
    while(iter.hasNext()) {
        JMLClassRef ref = (JMLClassRef) iter.next();
        
        if(ref.getName().equals(iface.getName())) {
            return true;
        }
    }
    
    return false;
}

/*    
 * Adds a member field that this class has.
 */
synchronized public void addField(JMLField field) {
    // Fields and methods share one counter, so their ids are unique within this class and start at
    // 1. Constructors get no id.
    field.setId(++id);
    
    fieldList.addElement(field);
    // This registration is what lets propertyChange forward field changes.
    field.addPropertyChangeListener(this);
}

/*    
 * Return the number of member fields that this class has.
 */
synchronized public int getFieldCount() {
    return fieldList.size();
}

/*    
 * Returns all the fields this class has.
 */
synchronized public JMLField[] getFieldList() {
    JMLField[] fields = new JMLField[fieldList.size()];
    
    for(int i=0;i<fieldList.size();i++) {
        fields[i] = (JMLField) fieldList.elementAt(i);
    }
    
    return fields;
}

/*    
 * Return the specified JMLField.
 */
private JMLField _getField(String fieldName) {
    JMLField ret = null;
    
    for(int i=0;i<fieldList.size();i++) {
        ret = (JMLField) fieldList.elementAt(i);
        
        if(ret.getName().equals(fieldName)) return ret;
    }
    
    //Not found
    return null;
}

/*    
 * Return the specified JMLField.
 */
synchronized public JMLField getField(String fieldName) {
    JMLField ret = null;
    java.util.Vector classList = new java.util.Vector();
    
    //Search this class first
    ret = _getField(fieldName);
    if(ret!=null) return ret;
    
    //Search the superclasses
    recurseClass(this, classList);
    java.util.Iterator  iter = classList.iterator();
    
    while(iter.hasNext()) {
        JMLClassRef cr = (JMLClassRef) iter.next();
        if(cr instanceof JMLClass) {
            JMLClass c = (JMLClass) cr;
            
            ret = c._getField(fieldName);
            
            if(ret!=null) {
                return ret;
            }
        }
    }
    
    //Not found.
    return null;
}

/*    
 * Adds a method prototype/signature that this class has.
 */
public void addMethod(JMLMethod method) {
    method.setId(++id);
    // The declaring class is fixed here. The originating class is reassigned by
    // getVisibleMethodList.
    method.setDeclaringClass(this);
    
    methodList.addElement(method);
    
    method.addPropertyChangeListener(this);
}

/*
 * Return the number of member methods that this class has.
 */
public int getMethodCount() {
    return methodList.size();
}

/**
 * Return the specified method.
 */
synchronized public JMLMethod getMethodLike(String methodName, JMLParameter[] param) {    
    // A null param is treated as an empty parameter list.
    if(param==null) param=new JMLParameter[0];
    JMLMethod[] method = getVisibleMethodList();
    
    for(int i=0;i<method.length;i++) {
        //Compare the method name and number of parameters
        if(method[i].getName().equals(methodName) && method[i].getParameterCount()==param.length) {
            //Compare parameter list to see whether the parameters are equal
            JMLParameter[] myParam  = (JMLParameter[]) method[i].getParameterList();
            boolean             found    = true;
            
            // Parameters are compared by position, unlike hasSameParametersAs. The loop does not
            // stop at the first mismatch.
            for(int p=0; p<myParam.length; p++) {
                if(!myParam[p].getType().equals(param[p].getType())) {
                    found=false;
                }
            }
            
            //Test for success
            if(found) return method[i];
        }
    }
    
    return null;
}

/**
 * Return the specified method.
 */
synchronized public JMLMethod getMethodLike(String returnType, String methodName, JMLParameter[] param) {  
    // The return type is compared as a string with equals, so it must use the same spelling that
    // getReturnType returns.
    if(param==null) param=new JMLParameter[0];  
    JMLMethod[] method = getVisibleMethodList();
    
    for(int i=0;i<method.length;i++) {
        //Compare the method name and number of parameters
        if( method[i].getReturnType().equals(returnType)  && 
            method[i].getName().equals(methodName)        && 
            method[i].getParameterCount()==param.length) 
        {
            
            //Compare parameter list to see whether the parameters are equal
            JMLParameter[] myParam  = (JMLParameter[]) method[i].getParameterList();
            boolean             found    = true;
            
            for(int p=0; p<myParam.length; p++) {
                if(!myParam[p].getType().equals(param[p].getType())) {
                    found=false;
                }
            }
            
            //Test for success
            if(found) return method[i];
        }
    }
    
    return null;
}

/*    
 * Returns the methods declared directly on this class.
 */
synchronized public JMLMethod[] getDeclaredMethodList()
{    
    JMLMethod[] methods = new JMLMethod[methodList.size()];
    
    for(int i=0;i<methodList.size();i++) {
        methods[i] = (JMLMethod) methodList.elementAt(i);
    }
    
    return methods;
}

/**
 * Return all methods for this class and all parent classes.
 */
public JMLMethod[] getVisibleMethodList() {
    // Classes are visited in recurseClass order: this class, its superclass chain, then the
    // interfaces. The first method seen for a signature is kept, but setOriginatingClass runs for
    // every class that declares it. As a result, the kept method ends up pointing at the last
    // declaring class visited. These calls change the shared JMLMethod objects.
    java.util.Vector        classList = new java.util.Vector();
    java.util.Collection    methodList = new java.util.Vector();
    
    recurseClass(this, classList);
    
    java.util.Iterator  iter = classList.iterator();
    
    while(iter.hasNext()) {
        JMLClassRef cr = (JMLClassRef) iter.next();
        // Plain JMLClassRef entries carry no method data and add nothing.
        if(cr instanceof JMLClass) {
            JMLClass c = (JMLClass) cr;
            
            JMLMethod[] methods = c.getDeclaredMethodList();
            
            for(int i=0;i<methods.length;i++) {
                //Search the list for the correct method using the signature
                java.util.Iterator  search = methodList.iterator();
                JMLMethod           m = null;
                
                while(search.hasNext()) {
                    JMLMethod tmp = (JMLMethod) search.next();
                    
                    if(tmp.getSignature().equals(methods[i].getSignature())) m=tmp;
                }
                
                //If m is null then create a new method entry
                if(m==null) {
                    m = methods[i];
                    methodList.add(m);
                }
                
                //m is defined, set the declaring/originating class
                m.setOriginatingClass(c);
                
            }
        }
    }
    
    iter = null;
    
    JMLMethod[] methods = new JMLMethod[methodList.size()];
    methodList.toArray(methods);
    
    methodList.clear();
    classList.clear();
    
    return methods;
}

/**
 * Recurses using depth-first search through all the superclasses and interfaces that this class references.
 */
private void recurseClass(JMLClassRef cr, Collection list) {
    //Add this class to the list
    list.add(cr);
    
    //Search the superclass
    if(cr instanceof JMLClass) {
        // The hierarchy must be acyclic because there is no visited set. An interface reached
        // along two paths is listed twice.
        JMLClass c = (JMLClass) cr;
        
        // getSuperclass throws for interfaces, so their superclass is skipped.
        if(!c.isInterface()) {
            JMLClassRef superclass = c.getSuperclass();
            
            // Descent stops at java.lang.Object. A superclass that is only a JMLClassRef is listed
            // as a leaf.
            if(superclass instanceof JMLClass) {
                //We don't support java.lang.Object
                if(!superclass.getName().equals("java.lang.Object")) recurseClass((JMLClass)superclass, list);
            } else if(superclass!=null) {
                list.add(superclass);
            }
        }
        
        //Recurse for each interface
        JMLClassRef[] impl = c.getImplementList();
        for(int i=0; i<impl.length; i++) {
            // An implemented type that is not a JMLClass is added by the recursive call without
            // going further.
            if(!impl[i].getName().equals("java.lang.Object")) recurseClass(impl[i], list);
        } 
    }
}    

/**
 * Returns the superclass of this class.
 */
public JMLClassRef getSuperclass()
{
    if(isInterface()) {
        throw new IllegalArgumentException("Interfaces cannot not have a superclass!");
    }
    
    return superclass;
}

/**
 * Sets the superclass of this class.
 */
public void setSuperclass(Class superclass)
{
    setSuperclass(new JMLClassRef(superclass));
}

/**
 * Sets the superclass of this class.
 */
public void setSuperclass(String superclass)
{
    setSuperclass(new JMLClassRef(superclass));
}

/**
 * Sets the superclass of this class.
 */
public void setSuperclass(JMLClassRef superclass)
{
    if(isInterface()) {
        throw new IllegalArgumentException("Interfaces cannot not have a superclass!");
    }
    
    this.superclass = superclass;
}

/**
 * Return true if this JMLClass/Interface has this other class as an ancestor (either in superclass or implementation).
 */
public boolean hasAncestor(JMLClassRef other) {
    
    // A cache hit uses JMLClassRef.equals, while the search below compares names.
    if(ancestors!=null && ancestors.contains(other)) return true;

    //Create a vector of classes
    java.util.Vector    classList = new java.util.Vector();
    boolean             hasAncestor = false;
    
    //Handle the Java.lang.Object case.  Everything is an Object
    String  otherClassName = other.getName();
    
    // java.lang.Object is always an ancestor, even of interfaces.
    if(otherClassName.equals("java.lang.Object")) {
        hasAncestor = true;
    } else {
        // The class itself is first in the list, so a class counts as its own ancestor.
        recurseClass(this, classList);
    
        java.util.Iterator  iter = classList.iterator();
    
        while(iter.hasNext() && !hasAncestor) {
            JMLClassRef cr = (JMLClassRef) iter.next();
        
            if(otherClassName.equals(cr.getName())) {
                hasAncestor = true;
            }
        }
    }
    
    classList.clear();
    
    if(hasAncestor) {
        if(ancestors==null) ancestors = new Vector();
        ancestors.addElement(other);
    }
    
    return hasAncestor;
}

public void setAbstract(boolean isAbstract)
{
    // Interfaces can only be abstract, and isAbstract() reports true for them whatever flag is
    // stored.
    if(isInterface() && !isAbstract) {
        throw new IllegalArgumentException("Interfaces are always abstract!");
    }
    
    this.isAbstract = isAbstract;
}

public boolean isAbstract()
{
    if(isInterface()) return true;
    return isAbstract;
}

public void setFinal(boolean isFinal)
{
    if(isInterface() && isFinal) {
        throw new IllegalArgumentException("Interfaces cannot be final!");
    }
    
    this.isFinal = isFinal;
}

public boolean isFinal()
{
    return isFinal;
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

/**
 * Set the SerialVersionUID for this class.
 */
public void setVersionID(long id)
{
    verID=id;
}

/**
 * Retrieve the SerialVersionUID for this class.  If one hasn't
 * been set then compute one.
 */
public long getVersionID()
{
    // A value of 0 means unset. Classes compute 0, so they recompute on every call, and
    // setVersionID(0) brings back the computed value.
    if(verID==0) verID = computeVersion();
    return verID;
}

/*
 * Computes a version id for interfaces from a SHA digest of the visible method signatures.
 * Classes get 0.
 */
private long computeVersion() {
 
    long ver = 0;
    
    if(isInterface()) {
        // The digest covers each visible method's getSignature(true), written with writeUTF as a
        // 2-byte length followed by modified UTF-8. The result therefore depends on method order
        // and signature text.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(127);
            
            //Use SHA
            MessageDigest   md = MessageDigest.getInstance("SHA");
            DataOutputStream   dos = new DataOutputStream(new DigestOutputStream(baos, md));
            
            //Write each method, one at a time
            JMLMethod[] methods = (JMLMethod[]) getVisibleMethodList();
            
            for(int i=0; i<methods.length; i++) {
                String  methodSignature    = methods[i].getSignature(true);
                
                dos.writeUTF(methodSignature);
            }
            
            dos.close();
            
            byte[] b = md.digest();
            
            // The bytes are packed little-endian. For example, a digest that starts 0x01, 0x02 and
            // has zeros after gives 0x0201, which is 513.
            for(int i=0; i<Math.min(8, b.length); i++) {
                ver += ((long) (b[i] & 0xFF)) << (i*8);
            }
            
        } catch(java.io.IOException ex) {
            // This is reached if a signature encodes to more than 65535 bytes, because writeUTF
            // then throws UTFDataFormatException. Since -1 is not 0, it is kept by getVersionID.
            ver=-1;
        } catch(java.security.NoSuchAlgorithmException nsae) {
            // This turns the checked exception into an unchecked one.
            throw new SecurityException(nsae.getMessage());
        }
    } else {
        ver=0;
    }
    
    return ver;
}


/**
 * Add a constructor method signature that this class has
 */
public void addConstructor(JMLConstructor ctor)
{
    // Setting the interface flag later makes the constructor getters throw, but the list they read
    // is left as it is.
    if(isInterface()) {
        throw new IllegalArgumentException("Interfaces cannot have constructors!");
    }
        
    constructorList.addElement(ctor);
}

/**
 * Return the number of constructor methods that this class has.
 */
public int getConstructorCount()
{
    if(isInterface()) {
        throw new IllegalArgumentException("Interfaces cannot have constructors!");
    }
        
    return constructorList.size();
}

/**
 * Returns all the constructors this class has.
 */
synchronized public JMLConstructor[] getConstructorList()
{    
    if(isInterface()) {
        throw new IllegalArgumentException("Interfaces cannot have constructors!");
    }
        
    JMLConstructor[] ctorList = new JMLConstructor[constructorList.size()];
    
    for(int i=0;i<constructorList.size();i++) {
        ctorList[i] = (JMLConstructor) constructorList.elementAt(i);
    }

    return ctorList;
}
/**
 * This receives events from fields and methods registered in addField and addMethod. Constructors
 * are never registered.
 */
public void propertyChange(java.beans.PropertyChangeEvent pce) {

    //Forward property changes of fields and methods to this class's listeners
    fireChangeEvent(pce);
}
}
