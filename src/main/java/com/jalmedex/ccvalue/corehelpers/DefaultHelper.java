/*
 * Hands conversion to a concrete helper taken from the shared CCValueHelperRegistry instead of
 * converting anything itself. When it builds an object, the delegate is looked up by the
 * representation's class. When it builds a representation, arrays go to the helper registered for
 * ArrayValue and every other non-null object goes to the one registered for CompoundValue. In both
 * directions the chosen delegate is then registered under the name of the class being converted.
 */
package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueHelperRegistry;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * Fallback helper that delegates to the helper registered for the
 * representation class, or to the array or compound value helper, and
 * registers that delegate for the class being converted.
 */
public class DefaultHelper implements CCValueHelper {


    private static final String      MODULE    = "common.ccvalue.corehelpers.DefaultHelper";
    private static final DebugFlag   DEBUG     = DebugControl.getDebugFlag(MODULE);
    private static final Logger      logger    = LogControl.getLogger (MODULE);


    public Object toInstanceValue(Class clazz, CCValue representation)
                                    throws CCValueException {
        CCValueHelperRegistry registry = CCValueHelperRegistry.getInstance();
        CCValueHelper delegateHelper = registry.getHelper (representation.getClass(), true);
        // A null target class skips the registration, and the delegate receives null as its target
        // class.
        if (clazz != null) {
            registry.registerHelper(clazz.getName (), delegateHelper, true);
        }

        //
        // Trace the match to the delegate helper
        //
        if (DEBUG.isActive())
            logger.debug(
                "toInstanceValue("
                    + "class="
                    + clazz
                    + " representation value=["
                    + representation
                    + "]"
                    + " type="
                    + (representation == null ? "(null)" : representation.getClass().getName())
                    + " delegateHelper="
                    + delegateHelper.getClass().getName());

        // The delegate alone decides how the target class and the representation are used.
        return delegateHelper.toInstanceValue(clazz, representation);
    }



    public CCValue toRepresentation(Object instance, CCValueProvider provider)
                                    throws CCValueException {
        CCValue result = null;
        CCValueHelper delegateHelper = null;
        // A null instance gets the provider's null value; no delegate is looked up and nothing is
        // registered.
        if (instance == null) {
            result = provider.getNullValue();
        }
        else {
            CCValueHelperRegistry registry = CCValueHelperRegistry.getInstance();

            //
            // Test the class of the object and find a compatible helper
            //
            if (instance.getClass().isArray()) {
                delegateHelper = registry.getHelper(ArrayValue.class, false);
            }
            else {
                // Any object that is not an array, including a plain value such as a String, is
                // routed to the compound value helper here.
                delegateHelper = registry.getHelper(CompoundValue.class, false);
            }
            if (result == null) {
              // If the registry returns a helper of this same class, delegating would call back
              // into this method for the same instance and recurse without end, so it fails at
              // once.
              if (delegateHelper.getClass() == getClass()) {
                throw new CCValueException("helper loop for type " + instance.getClass().getName());
              }
              // Register the delegate helper for the instance class.
              registry.registerHelper(instance.getClass().getName(), delegateHelper, true);
              result = delegateHelper.toRepresentation(instance, provider);
            }
        }
        return (result);
    }
}
