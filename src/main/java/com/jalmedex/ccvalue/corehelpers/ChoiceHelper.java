package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.xml.schema.types.Choice;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Helper that converts classes implementing the
 * {@link com.jalmedex.xml.schema.types.Choice} interface to and from
 * CCValue representations, using the descriminator to select the
 * bean property that holds the value.
 */
public class ChoiceHelper extends JavaBeanHelper {


    /**
     * Zero-length argument array for invoking no-argument read methods.
     */
    private static final Class[] NO_PARAMS = new Class[0];

    /**
     * The name of the method on Java beans which should be used
     * as the descriminator.  This method is required by
     * the {@link com.jalmedex.xml.schema.types.Choice} interface.
     */
    private static final String DESCRIMINATOR_METHOD_NAME = "getDescriminator";    

				
    /**
     * Test for {@link Choice} interface and invoke getDescriminator
     * to find the property that this run-time instance represents.
     */
    public CCValue toRepresentation(Object instance, CCValueProvider provider) throws CCValueException {
        CCValue val;

        if (instance == null) {
            val = provider.getNullValue();
        }
        else {
            val = null;
            Class instanceClass = instance.getClass();

            //
            // Test for Choice interface and make call
            //
            if (instance instanceof Choice) {
                Choice choice = (Choice)instance;
                // The descriminator names the bean property that holds the active branch of the
                // choice.
                String prop   = choice.getDescriminator();

                //
                // The descriminator may be null when
                // the Choice is a nillable element with
                // no data.
                //
                if (prop == null) {
                    val = provider.getNullValue();
                }
                else {
                    // The property name becomes part of the method name as given. For example, a
                    // descriminator "Price" is read through getPrice.
                    Method m = getBeanMethod(prop, instanceClass, true);
                    if (m == null) {
                        throw new CCValueException ("serializing class "
                                                    + instanceClass.getName()
                                                    + " as choice but did not find property "
                                                    + prop);
                    }
                    else {
                        try {
                            // The CCValue is named after the property. toInstanceValue reads that
                            // name back to pick the setter, so the two stay in step.
                            Object pval = m.invoke(instance, NO_PARAMS);

                            //
                            // Use the CCValueFactory to create an appropriate representation
                            // of the value.
                            //
                            val = CCValueFactory.getCCValue (prop, pval, provider);
                        }
                        catch (Exception e) {
                            throw new CCValueException ("failed to get property '"
                                                        + prop
                                                        + "' from class "
                                                        + instanceClass.getName ()
                                                        + " while serializing as choice: "
                                                        + e.getClass().getName()
                                                        + ": " + e.getMessage ());
                        }
                    }
                }
            }
            else {
                throw new CCValueException ("Choice helper called for "
                                            + "non-choice class '"
                                            + instanceClass.getName() + "'");
            }
        }
        return (val);
    }



    /**
     * @param helpedClass the class to instantiate; it must implement the
     *        Choice interface.  If null, the javaType of the value is used.
     */
    public Object toInstanceValue(Class helpedClass, CCValue value)
                                    throws CCValueException {
        if (helpedClass == null) {
            // The javaType of the value is the fallback when the caller gives no target class.
            helpedClass = value.getJavaType();
            if (helpedClass == null) {
                throw new CCValueException ("deserializing a Choice requires a target "
                                          + "class but none was given and the value "
                                          + "has no java type");
            }
        }

        if (!Choice.class.isAssignableFrom(helpedClass)) {
            throw new CCValueException ("deserializing a Choice into a class "
                                      + "not implementing the Choice interface "
                                      + "is not currently supported: class="
                                      + helpedClass.getName());
        }
        else {
            //
            // Check whether the Choice is null
            //
            String prop;
            Choice choice = (Choice)constructInstance(helpedClass);
            if (choice == null) {
                throw new CCValueException ("failed to construct instance "
                                          + "of class " + helpedClass.getName());
            }
            else if ((prop = value.getName ()) == null) {
                throw new CCValueException ("Choice element instance must "
                                          + "have a name");
            }
            else {
                // The value's name selects the branch. For example, a value named "Price" is
                // written through setPrice.
                Method m = getBeanMethod (prop, helpedClass, false);
                if (m == null) {
                    throw new CCValueException ("failed to find write method "
                                                + "for property "
                                                + prop
                                                + " while deserializing Choice "
                                                + "into class "
                                                + helpedClass.getName ());
                }
                else {
                    // A write method has exactly one parameter, so its type decides the conversion
                    // applied to the value.
                    Class pclass = m.getParameterTypes()[0];
                    Object pval = value.getValueAs (pclass);

                    //
                    // Set the object value back on the Choice interface
                    //
                    try {
                        m.invoke (choice, new Object[] { pval });
                    }
                    catch (Exception e) {
                        throw new CCValueException ("failed to write property '"
                                                + prop
                                                + "' to choice class '"
                                                + choice.getClass().getName()
                                                + "' using method '"
                                                + m.getName()
                                                + "': "
                                                + e.getClass ().getName ()
                                                + ": " + e.getMessage ());
                    }
                }
            }
            return (choice);
        }
    }

	
    /**
     * Return the method matching the given property.
     *
     * @param prop the name of the method in bean format.
     * @param thisClass the Class to find the method in.
     * @param readMethod true if the get method is required.
     */
    protected Method getBeanMethod (String prop, Class thisClass,
                                           boolean readMethod)
                                    throws CCValueException {
        Method[] methods;
        Method   method;

        // A read method must take no arguments and a write method exactly one. Methods with a
        // matching name but a different parameter count are skipped.
        int expectArgs = (readMethod) ? 0 : 1; 
        Method result = null;

        //
        // Construct the method name to be used
        //
        String tmp  = (readMethod) ? "get" : "set";
        // No case change is applied to prop, so its capitalisation must match the method name
        // exactly.
        String name = tmp + prop;

        // getMethods covers public methods only, inherited ones included.
        methods = thisClass.getMethods ();
        if (methods != null) {
            // The first method that matches wins, so with overloaded setters the choice follows
            // the order returned by getMethods.
            for (int m = 0; (result == null && m < methods.length); ++m) {
                method = methods [m];
                tmp    = method.getName();
                if (name.equals(tmp)) {
                    int mods = method.getModifiers ();
                    // Static methods are excluded because the method is invoked on an instance.
                    if (!Modifier.isStatic(mods)) {
                        Class[] types = method.getParameterTypes ();
                        if ((types != null || expectArgs == 0)
                            && (types == null || types.length == expectArgs)) {
                            result = method;
                        }
                    }
                }
            }
        }
        return (result);
    }

}
