/*
 * Holds a single opaque object as its representation, and counts as null exactly when that object
 * is null. Writes go through setRepresentation, which checks modifiability before assigning and
 * reports the change afterwards; free clears the reference before the superclass cleanup.
 */
package com.jalmedex.ccvalue.impl;

import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.SimpleValue;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

public final class SimpleValueImpl extends CCValueImpl implements SimpleValue {

    private static final String MODULE = "common.ccvalue.impl.SimpleValueImpl";
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    private static final DebugFlag TIMING = DebugControl.getDebugFlag("timers/"+MODULE);
    private static final Logger logger = LogControl.getLogger(MODULE);

    private Object representationValue;

    public SimpleValueImpl() {
    }

    SimpleValueImpl(String name) throws CCValueException {
        super(name);
    }

    public Object getRepresentation() {
        return representationValue;
    }

    /**
     * Reports the runtime class of the held object, so a stored Integer yields Integer.class, and
     * gives null when nothing is held.
     */
    public Class getRepresentationType() {
        return (representationValue == null ? null : representationValue.getClass());
    }

    public boolean isNull() {
        return (representationValue == null);
    }

    public int getTypeIndex() {
        return 0; 
    }

    /**
     * Clears the held representation, then releases the resources
     * held by the superclass.
     */
    public void free() {
        representationValue = null;
        super.free();
    }
    
    public void setRepresentation(Object representation) {
        // If this check throws, the assignment below never runs and the previous representation
        // stays in place.
        checkModifiable();
        this.representationValue = representation;
        // Called only after the field is updated, so it runs with the new value already in place.
        representationChanged();
    }

    public String toString() {
        return "SimpleValue[super="+super.toString()+",representation='"+representationValue+"']";
    }
}
