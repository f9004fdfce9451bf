package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.GMonth;

import java.util.TimeZone;

/**
 * The formatter of the simple type gMonth.
 */

public class GMonthFormatter extends GregorianFormatter {

    /**
     * Overridden. Format an object using this formatter.
     */
    public String format(Object o) throws ClassCastException {
        // The month is padded to two digits, so 4 gives "04". The time zone suffix is added only
        // when a zone is set.
        GMonth gMonth = (GMonth) o;
        StringBuffer sb = new StringBuffer(40);

        if (gMonth.getMonth() < 10) sb.append('0').append(gMonth.getMonth());
        else sb.append(gMonth.getMonth());

        TimeZone tz = gMonth.getTimeZone();
        if (tz != null) {
            sb.append(formatTimeZone(gMonth.getTimeZone()));
        }

        return sb.toString();
    }
}
