/*
 * Writes a gYear value as a year padded to at least four digits, then adds the time zone suffix
 * from GregorianFormatter when a zone is set.
 */
package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.GYear;

import java.util.TimeZone;

/**
 * The formatter of the simple type gYear.
 */

public class GYearFormatter extends GregorianFormatter {

    /**
     * Overridden. Format an object using this formatter.
     */
    public String format(Object o) throws ClassCastException {
        GYear gYear = (GYear) o;
        StringBuffer sb = new StringBuffer(40);

        // Zeros are added up to four digits: 7 gives "0007", 42 gives "0042" and 999 gives "0999",
        // while 1000 and above are written as they are.
        if (gYear.getYear() < 10) sb.append("000").append(gYear.getYear());
        else if (gYear.getYear() < 100) sb.append("00").append(gYear.getYear());
        else if (gYear.getYear() < 1000) sb.append('0').append(gYear.getYear());
        else sb.append(gYear.getYear());

        TimeZone tz = gYear.getTimeZone();
        // A zone with a zero raw offset is written as "Z".
        if (tz != null) {
            sb.append(formatTimeZone(gYear.getTimeZone()));
        }

        return sb.toString();
    }
}
