package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.GDay;

import java.util.TimeZone;

/**
 * The formatter of the simple type gDay.
 */

public class GDayFormatter extends GregorianFormatter {

    /**
     * Overridden. Format an object using this formatter.
     */
    public String format(Object o) throws ClassCastException {

        // The day is padded to two digits. The time zone suffix is added only when a zone is set.
        GDay gDay = (GDay) o;
        StringBuffer sb = new StringBuffer(20);

        if (gDay.getDay() < 10) sb.append('0').append(gDay.getDay());
        else sb.append(gDay.getDay());

        TimeZone tz = gDay.getTimeZone();
        if (tz != null) {
            sb.append(formatTimeZone(gDay.getTimeZone()));
        }

        return sb.toString();
    }
}
