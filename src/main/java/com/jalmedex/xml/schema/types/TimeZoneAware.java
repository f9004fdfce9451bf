package com.jalmedex.xml.schema.types;

import java.io.Serializable;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * There are issues with cloning TimeZones. The same instance of TimeZone should
 * not be shared among several instances of TimeZoneAware. Specific subclasses
 * can decide whether to enforce this restriction.
 */
public abstract class TimeZoneAware
    implements Serializable, Cloneable {
    /**
     * default time zone is UTC.
     */
    public static final TimeZone defaultTimeZone =
            new SimpleTimeZone(0, "UTC+00:00");

    /**
     * default constructor, with default time zone.
     */
    public TimeZoneAware() {
        // Null makes setTimeZone install the shared default UTC zone.
        this(null);
    }

    public TimeZoneAware(TimeZone tz) {
        setTimeZone(tz);
    }


    /**
     * overrides Object.clone(), but is not synchronized.
     */
    public Object clone() {
        TimeZoneAware newObj = null;
        try{
            newObj = (TimeZoneAware)super.clone();
            // The copy gets its own TimeZone so that changing one object's zone does not affect
            // the other.
            if( tz != null )
                newObj.tz = (TimeZone)tz.clone();
        } catch( CloneNotSupportedException cnse ) {
        }

        return newObj;
    }

    //
    // time zone
    //

    TimeZone tz;

    public TimeZone getTimeZone() {
        return tz;
    }

    public void setTimeZone(TimeZone tz) {
        // Every object given no zone shares the single defaultTimeZone instance.
        this.tz = tz==null? getDefaultTimeZone(): tz;
    }

    public int getTimeZoneOffset() {
        // Raw offset in milliseconds without daylight saving; for example, a +01:00 zone gives
        // 3600000.
        return tz.getRawOffset();
    }

    public final static TimeZone getDefaultTimeZone() {
        return defaultTimeZone;
    }
}
