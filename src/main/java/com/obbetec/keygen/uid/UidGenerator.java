/*
 * Produces numeric ids as the CRC32 of a fixed start time plus a counter. One instance is created
 * when the class loads and its time is captured then. Each call hashes that same time with the
 * next sequence number.
 */
package com.obbetec.keygen.uid;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public class UidGenerator
{
    private static UidGenerator instance = new UidGenerator();

    private CRC32 crc = new CRC32();

    private int sequenceID;
    private int timeHigh;
    private int timeLow;
    
    private UidGenerator()
    {
        super();
        initUidGen();
    }

    private void initUidGen() 
    {
        long now = System.currentTimeMillis(); 
        // Splits the 64-bit millisecond clock into high and low 32-bit halves for the 12-byte CRC
        // input.
        timeHigh = (int) (now >> 32);
        timeLow  = (int) now;
    }

    /**
     * Synchronized because the CRC object and the counter are shared; the result is unsigned, from
     * 0 to 4294967295.
     */
    private synchronized long generateUid() 
    {
        crc.reset();
        crc.update(ByteBuffer.allocate(12).putInt(timeHigh).putInt(timeLow).putInt(sequenceID++).array());
        return crc.getValue();
    }

    //----------------------------------------------------------------

    public static UidGenerator getInstance()
    {
        // Locks on the Class object from getBeanClass, which is loaded by name once and then
        // cached.
        synchronized (getBeanClass()) {
            if (instance == null) {
                instance = new UidGenerator();
            }
        }

        return instance;
    }
    
    public static void init()
    {
        instance = getInstance();
    }

    public static long getUid()
    {
        return instance.generateUid();
    }
    
    //----------------------------------------------------------------    
         
    static Class uidGeneratorClass;

    static Class getBeanClass() {
        if ( uidGeneratorClass == null )        
            uidGeneratorClass = classForName ( "com.obbetec.keygen.uid.UidGenerator" );
        
        return uidGeneratorClass;
    }
    
    static Class classForName ( String className ) {
        try {
            return Class.forName ( className );
        } catch ( ClassNotFoundException e ) {
            // A missing class is rethrown as an unchecked error rather than a checked exception.
            throw new NoClassDefFoundError ( e.getMessage() );
        }
    }    
    
}
