package com.obbetec.keygen.uid;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * The implementation of this class should provide a thread-safe implementation
 * of the new UUID() factory method.
 *
 */
public abstract class UUIDGenerator {


    protected static String MODULE = "common.keygen.UUID";
    protected static DebugFlag DEBUG     = DebugControl.getDebugFlag(MODULE);
    protected static Logger logger = LogControl.getLogger(MODULE);
    private static UUIDGenerator defaultInstance;





    /**
     * Return the default generator.
     */
    public static UUIDGenerator getDefaultInstance() {
       if (defaultInstance == null) {
           defaultInstance = new UUIDGeneratorV4();
       }
       return defaultInstance;
    }

    /** Package-private creator */
    UUIDGenerator() {
    }

    /** Factory method to create new UUIDs */
    public abstract UUID newUUID();

}
