/*
 * Writes a gMonthDay value as a two-digit month, a hyphen and a two-digit day, then adds the time
 * zone suffix from GregorianFormatter when a zone is set.
 */
package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.GMonthDay;

import java.util.TimeZone;

/**
 * The formatter of the simple type gMonthDay.
 */

public class GMonthDayFormatter extends GregorianFormatter {

    /**
     * Overridden. Format an object using this formatter.
     */
    public String format(Object o) throws ClassCastException {
        GMonthDay gMonthDay = (GMonthDay) o;
        StringBuffer sb = new StringBuffer(40);

       // Values below 10 get a leading zero, so month 3 and day 7 give "03-07".
       if (gMonthDay.getMonth() < 10) sb.append('0').append(gMonthDay.getMonth());
        else sb.append(gMonthDay.getMonth());
        sb.append('-');
        if (gMonthDay.getDay() < 10) sb.append('0').append(gMonthDay.getDay());
        else sb.append(gMonthDay.getDay());

        TimeZone tz = gMonthDay.getTimeZone();
        // A null zone adds no suffix; a zone at -5 hours makes the result "03-07-05:00".
        if (tz != null) {
            sb.append(formatTimeZone(gMonthDay.getTimeZone()));
        }

        return sb.toString();
    }
}
