package com.jalmedex.xml.schema.types.formatter;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The formatter for the date type. The lexical value has
 * the format <em>-?CCYY-MM-DD(<em>+HH:MM|-HH:MM|Z</em>)</em>.
 */

public class DateFormatter extends GregorianFormatter {

    /**
     * Format the given object as a date.
     * @param cvo the object to format.
     * @return the formatted date
     */
    public String format(Object cvo) {
        Calendar gc = null;
        String result = null;

        // Null input gives a null result rather than an exception.
        if (cvo != null) {
            gc = getCalendar(cvo);
        }

        if (gc != null) {
            StringBuffer buf = new StringBuffer(20);
	    appendBasicDate(gc, buf);
	    appendTimeZone(gc, buf);
	    result = buf.toString();
        }

        return result;
    }

    /**
     * The year is padded to at least four digits, and a BC era adds a leading '-'. Calendar.MONTH
     * counts from zero, so one is added to it.
     */
    protected static void appendBasicDate(Calendar gc, StringBuffer buf) {
        String yearStr = paddedNumber(gc.get(Calendar.YEAR), 4);
        if (gc.get(Calendar.ERA) == GregorianCalendar.BC) {
            yearStr = '-' + yearStr;
        }
	buf.append(yearStr)
	    .append('-')
	    .append(paddedNumber(gc.get(Calendar.MONTH) + 1, 2))
	    .append('-')
	    .append(paddedNumber(gc.get(Calendar.DAY_OF_MONTH), 2));
    }

}
