package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.DateTimeBase;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * The formatter of the simple type date time. It returns the lexical
 * value of a calendar object in the format
 * <code>-?CCYY-MM-DDThh:mm:ss.sss</code><em>(+HH:MM|-HH:MM|Z)</em>.
 * Leading zeros are added to years less than 4 digits. The time zone
 * is recorded by adding &quot;+HH:MM&quot;, &quot;Z&quot;, or
 * &quot;-HH:MM&quot;, respectively, if the time zone of the Calendar
 * object was a positive offset, UTC, or a negative offset.
 */

public class DateTimeFormatter extends GregorianFormatter {

    /**
     * Format the given object as a date time.
     * @param cvo the object to format.
     * @return the formatted time
     */
    public String format(Object cvo) {
        Calendar gc = null;
        String result = null;

        if (cvo != null) {
            gc = getCalendar(cvo);
        }

        if (gc != null) {
            double fractionOfASecond;
            // A DateTimeBase supplies its own fraction, which may be finer than milliseconds.
            // Other inputs start from the calendar's millisecond field.
            if ((cvo instanceof DateTimeBase)) {
                fractionOfASecond =
                ((DateTimeBase)cvo).getFractionOfSecond();
            } else {
		//
		// The precision of a regular Date object is only
		// down to milliseconds.
		//
		fractionOfASecond = gc.get(Calendar.MILLISECOND) / 1000.0;


		// A java.sql.Timestamp holds the whole fraction of a second
		// in its nanos, so that is used instead of the milliseconds.
		if(cvo instanceof Timestamp) {
		    // The nanos already include the milliseconds, so they replace that value rather than
		    // add to it. For example, 123456789 nanos gives 0.123456789.
		    fractionOfASecond = ((Timestamp)cvo).getNanos()/(double)1000000000;
		}
            }

            StringBuffer buf = new StringBuffer(34);
	    // The order date, 'T', time, zone is the lexical order of dateTime.
	    DateFormatter.appendBasicDate(gc, buf);
	    buf.append('T');
	    TimeFormatter.appendBasicTime(gc, fractionOfASecond, buf);
	    appendTimeZone(gc, buf);
	    result = buf.toString();
        }

        return result;
    }

}
