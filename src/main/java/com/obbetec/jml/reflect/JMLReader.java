/*
 * Builds JMLClass models by reflection. readClass loads a name through the JMLClassLoader, sends
 * interfaces to loadInterface and other types to loadClass, then records the serialization version
 * ID. Both loaders copy declared members, not inherited ones, into JML objects with positional
 * parameter names, and setAccessModifiers copies the access bits. loadClass recurses up the
 * superclass chain and both recurse through implemented interfaces, so every call builds a fresh
 * model of the whole type hierarchy with nothing cached between calls.
 */
package com.obbetec.jml.reflect;

import com.obbetec.jml.dom.JMLClass;
import com.obbetec.jml.dom.JMLConstructor;
import com.obbetec.jml.dom.JMLField;
import com.obbetec.jml.dom.JMLMember;
import com.obbetec.jml.dom.JMLMethod;
import com.obbetec.jml.dom.JMLParameter;

import java.io.ObjectStreamClass;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * JMLReader - The core reflection engine used to generate
 * JML component reference models from classes
 * or interfaces.
 */
public class JMLReader {
    private JMLClassLoader loader;

    public JMLReader(JMLClassLoader loader) {
        this.loader = loader;
    }

    public JMLClass readClass(String className) throws ClassNotFoundException, NoClassDefFoundError {
        try {
            Class theClass = null;
            theClass = loader.loadClass(className);
            if (theClass != null) {
                JMLClass jmlClass = null;
                if (theClass.isInterface()) {
                    jmlClass = loadInterface(theClass);
                } else {
                    jmlClass = loadClass(theClass);
                }
                // ObjectStreamClass.lookup returns null for classes that are not Serializable, so
                // they get version ID 0; serializable ones get their declared serialVersionUID or
                // the computed default.
                ObjectStreamClass osc = ObjectStreamClass.lookup(theClass);
                long verID;
                if (osc != null) {
                    verID = osc.getSerialVersionUID();
                    osc = null;
                } else {
                    verID = 0;
                }

                jmlClass.setVersionID(verID);
                return jmlClass;
            } else {
                // A null from the loader is reported the same way as a class that cannot be found.
                throw new ClassNotFoundException("Cannot find class " + className);
            }
        } catch (ClassNotFoundException cnfe) {
            throw cnfe;
        } catch (NoClassDefFoundError ncdf) {
            throw ncdf;
        }
    }

    public JMLClass loadInterface(Class theClass) {
        JMLClass ret = new JMLClass();
        ret.setName(theClass.getName());
        ret.setPublic(Modifier.isPublic(theClass.getModifiers()));
        ret.setInterface(true);

        // Load any super interfaces
        Class[] impl = theClass.getInterfaces();
        // Each super interface becomes a nested model built by the same method; the recursion ends
        // at interfaces that extend nothing.
        for (int i = 0; i < impl.length; i++) {
            ret.addImplement(loadInterface(impl[i]));
        }

        // Load the methods
        Method methods[] = theClass.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            JMLMethod method = new JMLMethod();
            method.setName(methods[i].getName());
            method.setDeclaringClass(theClass);
            method.setReturnType(methods[i].getReturnType());
            int mod = methods[i].getModifiers();
            setAccessModifiers(method, mod);
            method.setAbstract(Modifier.isAbstract(mod));
            method.setFinal(Modifier.isFinal(mod));
            method.setSynchronized(Modifier.isSynchronized(mod));
            method.setNative(Modifier.isNative(mod));

            // Reflection gives only parameter types, so parameters are named by position: arg0,
            // arg1 and so on.
            Class[] params = methods[i].getParameterTypes();
            for (int p = 0; p < params.length; p++) {
                JMLParameter param = new JMLParameter();
                param.setName("arg" + p);
                param.setType(params[p]);
                method.addParameter(param);
            }
            Class[] exception = methods[i].getExceptionTypes();
            for (int p = 0; p < exception.length; p++) {
                method.addException(exception[p]);
            }
            ret.addMethod(method);
        }

        // Load the fields
        Field[] fields = theClass.getDeclaredFields();
        // Interface fields are implicitly public static final, and their modifier bits are copied
        // the same way as for classes.
        for (int i = 0; i < fields.length; i++) {
            JMLField field = new JMLField();
            field.setName(fields[i].getName());
            field.setType(fields[i].getType());
            int mod = fields[i].getModifiers();
            setAccessModifiers(field, mod);
            field.setStatic(Modifier.isStatic(mod));
            field.setFinal(Modifier.isFinal(mod));
            field.setTransient(Modifier.isTransient(mod));
            field.setVolatile(Modifier.isVolatile(mod));
            ret.addField(field);
        }
        return ret;
    }

    /**
     * Unlike loadInterface, this also records abstract and final, the superclass chain and the
     * constructors.
     */
    public JMLClass loadClass(Class theClass) {
        JMLClass jmlClass = new JMLClass();
        jmlClass.setName(theClass.getName());
        Class superclass = theClass.getSuperclass();
        // Object has no superclass, which stops the recursion; a class three levels below Object
        // yields three nested superclass models.
        if (superclass != null) {
            JMLClass jmlSuperclass = loadClass(superclass);
            jmlClass.setSuperclass(jmlSuperclass);
        }
        int mod = theClass.getModifiers();
        jmlClass.setPublic(Modifier.isPublic(mod));
        jmlClass.setAbstract(Modifier.isAbstract(mod));
        jmlClass.setFinal(Modifier.isFinal(mod));

        Class[] impl = theClass.getInterfaces();
        for (int i = 0; i < impl.length; i++) {
            jmlClass.addImplement(loadInterface(impl[i]));
        }
        
        // Interfaces have no constructors, so this step is skipped when one is passed in directly;
        // otherwise private constructors are included, as getDeclaredConstructors lists every
        // declared one.
        if (!theClass.isInterface()) {
            Constructor[] ctors = theClass.getDeclaredConstructors();
            for (int i = 0; i < ctors.length; i++) {
                JMLConstructor ctor = new JMLConstructor();
                // The constructor model gets no name here, only access bits, parameters and
                // exceptions.
                setAccessModifiers(ctor, ctors[i].getModifiers());

                Class[] params = ctors[i].getParameterTypes();
                for (int p = 0; p < params.length; p++) {
                    JMLParameter param = new JMLParameter();
                    param.setName("arg" + p);
                    param.setType(params[p]);
                    ctor.addParameter(param);
                }
                Class[] exception = ctors[i].getExceptionTypes();
                for (int p = 0; p < exception.length; p++) {
                    ctor.addException(exception[p]);
                }
                jmlClass.addConstructor(ctor);
            }
        }
        
        Method methods[] = theClass.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            JMLMethod method = new JMLMethod();
            method.setName(methods[i].getName());
            method.setDeclaringClass(theClass);
            method.setReturnType(methods[i].getReturnType());
            // mod held the class modifiers, already applied above; from here on it holds each
            // member's modifiers.
            mod = methods[i].getModifiers();
            setAccessModifiers(method, mod);
            method.setAbstract(Modifier.isAbstract(mod));
            method.setFinal(Modifier.isFinal(mod));
            method.setSynchronized(Modifier.isSynchronized(mod));
            method.setNative(Modifier.isNative(mod));

            Class[] params = methods[i].getParameterTypes();
            for (int p = 0; p < params.length; p++) {
                JMLParameter param = new JMLParameter();
                param.setName("arg" + p);
                param.setType(params[p]);
                method.addParameter(param);
            }
            Class[] exception = methods[i].getExceptionTypes();
            for (int p = 0; p < exception.length; p++) {
                method.addException(exception[p]);
            }
            jmlClass.addMethod(method);
        }

        // getDeclaredFields includes private and static fields but not inherited ones, which
        // appear only on the superclass models.
        Field[] fields = theClass.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            JMLField field = new JMLField();
            field.setName(fields[i].getName());
            field.setType(fields[i].getType());
            mod = fields[i].getModifiers();
            setAccessModifiers(field, mod);
            field.setStatic(Modifier.isStatic(mod));
            field.setFinal(Modifier.isFinal(mod));
            field.setTransient(Modifier.isTransient(mod));
            field.setVolatile(Modifier.isVolatile(mod));
            jmlClass.addField(field);
        }
        return jmlClass;
    }

    /**
     * Every flag is written, so package-private access leaves all three false instead of keeping
     * earlier values.
     */
    protected static void setAccessModifiers(JMLMember member, int mod) {
        member.setPublic(Modifier.isPublic(mod));
        member.setPrivate(Modifier.isPrivate(mod));
        member.setProtected(Modifier.isProtected(mod));
    }
}
