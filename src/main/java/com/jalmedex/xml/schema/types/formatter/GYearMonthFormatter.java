/*
 * Writes a gYearMonth value as a year padded to four digits, a hyphen and a two-digit month, then
 * adds the time zone suffix from GregorianFormatter when a zone is set.
 */
package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.GYearMonth;

import java.util.TimeZone;

/**
 * The formatter of the simple type gYearMonth.
 */

public class GYearMonthFormatter extends GregorianFormatter {

    /**
     * Overridden. Format an object using this formatter.
     */
    public String format(Object o) throws ClassCastException {


        // Any other type fails this cast with the ClassCastException that the method declares.
        GYearMonth gYearMonth = (GYearMonth) o;
        StringBuffer sb = new StringBuffer(40);

        // take care of the year
        if (gYearMonth.getYear() < 10) sb.append("000").append(gYearMonth.getYear());
        else if (gYearMonth.getYear() < 100) sb.append("00").append(gYearMonth.getYear());
        else if (gYearMonth.getYear() < 1000) sb.append("0").append(gYearMonth.getYear());
        else sb.append(gYearMonth.getYear());

        sb.append('-');

        // Year 87 and month 4 give "0087-04", and a zone at +1 hour then makes the result
        // "0087-04+01:00".
        if (gYearMonth.getMonth() < 10) sb.append('0').append(gYearMonth.getMonth());
        else sb.append(gYearMonth.getMonth());

        TimeZone tz = gYearMonth.getTimeZone();
        if (tz != null) {
            sb.append(formatTimeZone(gYearMonth.getTimeZone()));
        }

        return sb.toString();
    }
}
