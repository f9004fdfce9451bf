package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.DateTimeBase;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * The formatter of the simple type time. It formats the time portion
 * of the Gregorian calendar as a &quot;HH:MM:SS.SSS&quot; component plus
 * a time zone component.
 */
public class TimeFormatter extends GregorianFormatter {

    /**
     * Format an object using the
     * <code>hh:mm:ss.sss(Z|(+|-)hh:mm)</code> format.
     * @param cvo the object to format.
     * @return the formatted time
     */
    public String format(Object cvo) {
      
        Calendar gc = null;
        String result = null;

        // Null input gives a null result.
        if (cvo != null) {
            gc = getCalendar(cvo);
        }

        if (gc != null) {
            double fractionOfASecond;
            // A DateTimeBase supplies its own fraction. Other inputs have only millisecond
            // precision, for example 250 ms giving 0.25.
            if ((cvo instanceof DateTimeBase)) {
                fractionOfASecond =
                ((DateTimeBase)cvo).getFractionOfSecond();
            } else {
		//
		// Only millisecond precision is available here.
		//
		fractionOfASecond = gc.get(Calendar.MILLISECOND) / 1000.0;
            }
            StringBuffer buf = new StringBuffer(20);
            appendBasicTime(gc, fractionOfASecond, buf);
	    appendTimeZone(gc, buf);
	    result = buf.toString();
        }

        return result;
    }

    /**
     * Build the basic time; the time is the HH:MM:SS component, followed
     * by the fraction of a second when it is above zero.
     * @param gc the calendar to format
     * @param fractionOfASecond the fraction of a second to append
     * @param buf the StringBuffer to append to.
     */
    protected static void appendBasicTime(Calendar gc, double fractionOfASecond, StringBuffer buf) {
        // HOUR_OF_DAY is the 24-hour field, so 3 PM is written as "15".
        buf.append(paddedNumber(gc.get(Calendar.HOUR_OF_DAY), 2))
	    .append(':')
	    .append(paddedNumber(gc.get(Calendar.MINUTE), 2))
	    .append(':')
	    .append(paddedNumber(gc.get(Calendar.SECOND), 2));
        // The fraction is printed as plain decimal digits with the leading "0." removed, so 0.25
        // becomes ".25" and 0.0005 ".0005". A zero fraction adds no decimal part at all.
        if (fractionOfASecond > 0) {
	    buf.append('.')
	    .append(BigDecimal.valueOf(fractionOfASecond).stripTrailingZeros().toPlainString().substring(2));
        }
     }

}
