package com.jalmedex.ccvalue.helpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.invocation.call.CallResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.perf.timers.Timer;
import com.jalmedex.perf.timers.TimerManager;

/**
 * <p>
 * CCValueHelper for serializing a CallResponse.
 * </p>
 */
public class CallResponseHelper implements CCValueHelper {

    private static final String TAG_TYPE = "type";

    private static final String TAG_VALUE_TYPE = "valueType";

    private static final String TAG_VALUE = "value";

    private static final String TAG_THROWABLE = "throwable";

    private static final boolean sendClassTypeDetails = true;

    private static final String MODULE = "common.ccvalue.helpers.CallResponseHelper";

    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

    private static final DebugFlag TIMING = DebugControl.getDebugFlag("timers/" + MODULE);

    private static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * <p>
     * Empty constructor.
     * </p>
     */
    public CallResponseHelper() {
    }

    /**
     * <p>
     * Initialise the CallResponse from its CCValue representation
     * </p>
     * 
     * @param inputClass
     *            represents the class of the message object to be created
     * @param ccvalue
     *            represents the message being received
     * @return an instance of the message object
     * @throws CCValueException
     */
    public Object toInstanceValue(Class inputClass, CCValue ccvalue) throws CCValueException {

        Timer timer = TimerManager.start("CallResponseHelper.fromData", TIMING);
        CallResponse resp = null;
        if (ccvalue != null) {

            // check that the representation is a compound value (type index 1)
            if (ccvalue.getTypeIndex() != 1) {
                throw new CCValueException("representation of CallResponse must be CompoundValue, not "
                        + ccvalue.getClass().getName());
            }

            // got our compound
            CompoundValue cv = ((CompoundValue) ccvalue);
            try {
                int type = ((Integer) cv.getMemberValueAs(TAG_TYPE, Integer.class)).intValue();

                // acquire the object representation
                CCValue ccvalue_object = cv.getMemberRepresentation(TAG_VALUE);
                // acquire the throwable representation
                CCValue ccvalue_throwable = cv.getMemberRepresentation(TAG_THROWABLE);

                // initialize the valueClass
                Class valueClass = null;

                // obtain a class for the value itself
                String className = (String) cv.getMemberValueAs(TAG_VALUE_TYPE, String.class);
                if (null != className) {

                    // obtain the context classloader for this thread
                    ClassLoader cl = Thread.currentThread().getContextClassLoader();
                    if (cl == null) {
                        cl = getClass().getClassLoader();
                    }

                    // try to load the value class (Class.forName also takes array names)
                    valueClass = Class.forName(className, false, cl);
                }

                // possibly now get the value
                Object value = null;
                if (valueClass != null) {
                    value = ccvalue_object.getValueAs(valueClass);
                }
                else {
                    value = ccvalue_object.getValue();
                }

                // now get the throwable
                Throwable throwable = (Throwable) ccvalue_throwable.getValue();

                // for a char response (type 12) coerce the value to a Character
                if (type == 12) {
                    if (null == value)
                        value = new Character('\0');
                    else if (!(value instanceof Character))
                        value = new Character(String.valueOf(value).charAt(0));
                }

                // otherwise we have all the information needed, so
                // we can create the CallResponse itself
                resp = new CallResponse();
                resp.setObjectValue(value);
                resp.setThrowable(throwable);

                // and debug
                if (DEBUG.isActive()) {
                    if (value == null) {
                        logger.debug("Recreated CallResponse=" + resp + " (class=" + resp.getClass().getName() + ")"
                                + " from object=null" + " throwable=" + throwable);

                    }
                    else {
                        Class vclass = value.getClass();
                        logger.debug("Recreated CallResponse=" + resp + " (class=" + resp.getClass().getName() + ")"
                                + " from" + " object=" + value + " (class=" + vclass.getName() + " isArray="
                                + vclass.isArray() + "/elemType=" + vclass.getComponentType() + ")" + " throwable="
                                + throwable);
                    }
                }
            } catch (Throwable error) {
                TimerManager.stop(timer);
                logger.exception(error, "failed to get CallResponse", true);

                throw new IllegalArgumentException("Failed to reconstruct CompoundValue " + cv + " : " + error);
            }

        }

        // stop the timer
        TimerManager.stop(timer);

        // and return the callresponse
        return resp;
    }

    /**
     * <p>
     * Transform the CallResponse into its CCValue representation
     * </p>
     */
    public CCValue toRepresentation(Object instance, CCValueProvider provider) throws CCValueException {

        Timer timer = TimerManager.start("CallResponseHelper.toRepresentation", TIMING);

        // cast the object to a CallResponse
        CallResponse dynValue = (CallResponse) instance;

        // Build a structure for the CallResponse
        CompoundValue cv = provider.getCompoundValue();
        if (dynValue != null) {

            Timer dynTimer = TimerManager.start(
                    "CallResponseHelper:getDynObject(" + dynValue.getClass().getName() + ")", TIMING);
            Object value = dynValue.getObjectValue();
            TimerManager.stop(dynTimer);

            Throwable throwable = dynValue.getThrowable();

            // put in the data used to create the object
            cv.setMemberValue(TAG_TYPE, new Integer(dynValue.getType()));
            if (value != null) {

                // find the class for the value
                Class valueClass = value.getClass();

                if (sendClassTypeDetails) {
                    //
                    // Put class details of the object
                    //

                    // store the name of the value class
                    cv.setMemberValue(TAG_VALUE_TYPE, valueClass.getName());

                }
            }
            else {
                // no type details for a null value
                cv.setMemberValue(TAG_VALUE_TYPE, (Object) null);
            }

            // marshal out inner value
            Timer cvTimer = TimerManager.start("CallResponseHelper.set_TAG_VALUE", TIMING);
            cv.setMemberValue(TAG_VALUE, CCValueFactory.getCCValue(null, value, provider));
            TimerManager.stop(cvTimer);

            // store the throwable
            cv.setMemberValue(TAG_THROWABLE, throwable);

            TimerManager.stop(timer);

        }

        // and now return the value
        return cv;
    }
}
