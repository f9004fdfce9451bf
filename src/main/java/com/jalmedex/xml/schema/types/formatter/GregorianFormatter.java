package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.DateTimeBase;
import com.jalmedex.xml.schema.types.SimpleTypeFormatter;
import com.jalmedex.xml.schema.types.TimeZoneAware;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This is the root class for all formatters of types based upon
 * the Gregorian calendar.  This class is abstract, and so cannot
 * be instantiated directly.
 */

public abstract class GregorianFormatter implements SimpleTypeFormatter {
    /**
     * Should we omit the &quot;Z&quot; marker on UTC times. It is
     * always false; the marker is always written.
     */
    private final static boolean omitZtimeZone = false;

    /**
     * Format the specified timezone. This format is used by all
     * the gregorian formatters. It is static, so that the formatting
     * can be invoked outside of the class. A zero raw offset is
     * returned as &quot;Z&quot;.
     * @param tz the timezone to convert.
     * @return the ISO formatted time zone.
     */
    public static String formatTimeZone(TimeZone tz) {
        // Only the raw offset is used, so daylight saving never changes the output. A zero offset
        // is written as "Z".
        if (tz.getRawOffset() == 0) {
            return "Z";
        }

        // The raw offset in milliseconds is converted to whole minutes. For example, -19800000
        // gives 330 minutes, hence 05 and 30, written as "-05:30".
        int offsetMinutes = Math.abs(tz.getRawOffset() / 60000);
        int hours = offsetMinutes / 60;
        int minutes = offsetMinutes % 60;

        String hrs = null;
        if (hours < 10) {
            hrs = new StringBuffer().append("0").append(hours).toString();
        } else {
            hrs = String.valueOf(hours);
        }

        String mins = null;
        if (minutes < 10) {
            mins = new StringBuffer().append("0").append(minutes).toString();
        } else {
            mins = String.valueOf(minutes);
        }

        // The sign comes from the raw offset, since the hours and minutes above are absolute
        // values.
        if (tz.getRawOffset() >= 0) {
            return new StringBuffer().append("+").append(hrs).append(":").append(mins).toString();
        } else {
            return new StringBuffer().append("-").append(hrs).append(":").append(mins).toString();
        }
    }

    /**
     * Format an object to a string. The string that is output is defined
     * using ISO 8601 notation.
     * @param cvo the object to turn into a string.
     * @return the string representation.
     */
    public abstract String format(Object cvo) throws ClassCastException;

    /**
     * This is a handy routine to get a &quot;Calendar&quot; from an object
     * that is supplied formatted. It enables us to re-use this object across
     * multiple formatters. It takes any of the following arguments:
     * <ul>
     * <li>&quot;Date&quot; object.</li>
     * <li>&quot;Calendar&quot; object. (obviously.)</li>
     * <li>&quot;DateTimeBase&quot; object.</li>
     * <li>any &quot;Number&quot;, taken as milliseconds after the epoch.</li>
     * </ul>
     * @param cvo the object to turn into a calendar.
     * @return the calendar representing this object.
     */
    protected static Calendar getCalendar(Object cvo) {
        Calendar result;
	// We need to identify the type of the object
	// so we can format it.
	if (cvo instanceof Calendar) {
	    // The caller's own Calendar object is returned, so its time zone decides the zone suffix.
	    result = (Calendar) cvo;
	} else if (cvo instanceof Date) {
	    // Dates are formatted as UTC time.
	    result = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	    result.setTime((Date) cvo);
	} else if (cvo instanceof DateTimeBase) {
	    result = ((DateTimeBase) cvo).getCalendar();
	} else if (cvo instanceof Number) {
	    // A Number is read as milliseconds since the epoch, in the default zone from
	    // TimeZoneAware. longValue drops any fractional part.
	    result = Calendar.getInstance(TimeZoneAware.getDefaultTimeZone());
	    result.setTime(new Date(((Number) cvo).longValue()));
	} else {
	    // Issue an exception.
	    throw new IllegalArgumentException
		("cannot format type " + cvo.getClass().getName() + " as xsd:date");
	}
        // Null input reaches the last branch and fails on getClass, so callers check for null
        // first.
        return result;
    }

    /**
     * Append the time zone as specified by the Calendar to the string
     * buffer specified.
     * @param gc the calendar to inspect
     * @param buf the buffer to append to.
     */
    protected static void appendTimeZone(Calendar gc, StringBuffer buf) {
	TimeZone tz = gc.getTimeZone();
	buf.append(formatTimeZone(tz));
    }

    /**
     * This function returns the number as a string with leading zeros
     * padding it to at least the requested width. The function will not
     * chop digits off, clearly.
     */
    protected static String paddedNumber(int num, int minWidth) {
	// Shorter numbers are left-padded with zeros, and longer ones are kept whole; for example, 7
	// with width 2 gives "07".
	String str = String.valueOf(num);
	if (str.length() < minWidth) {
	    StringBuffer buf = new StringBuffer(minWidth);
	    for (int j = minWidth - str.length(); j > 0; j--) {
		buf.append('0');
	    }
	    buf.append(str);
	    return buf.toString();
	}
        return str;
    }
}
