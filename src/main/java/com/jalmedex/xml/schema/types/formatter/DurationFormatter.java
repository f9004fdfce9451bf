package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.Duration;
import com.jalmedex.xml.schema.types.SimpleTypeFormatter;

/**
 * The simple type formatter for the duration datatype.
 */

public class DurationFormatter implements SimpleTypeFormatter {
    /**
     * Anything other than a Duration fails the cast with ClassCastException. The sign goes before
     * the 'P'.
     */
    public String format(Object o) throws ClassCastException {
        Duration duration = (Duration)o;
        StringBuffer sb = new StringBuffer(200);

        // we are negative starting
        if (duration.isNegative())
            sb.append('-');

        // add the P
        sb.append('P');

        // is this a zero length thing, if so, we have to make sure that something
        // gets written.
        if (duration.isZero())
            sb.append("0D");
        else {
            // Only fields above zero are written, so a zero year, month or day is left out.
            if (duration.getYear() > 0)
                sb.append(duration.getYear()).append('Y');

            if (duration.getMonth() > 0)
                sb.append(duration.getMonth()).append('M');

            if (duration.getDay() > 0)
                sb.append(duration.getDay()).append('D');

            // 'T' is written only when some time field is nonzero, so a bare "T" never appears. A
            // zero duration is written as "P0D" so that at least one field shows.
            if (!duration.isTimeZero()) {
                sb.append('T');

                if (duration.getHour() > 0)
                    sb.append(duration.getHour()).append('H');

                if (duration.getMinute() > 0)
                    sb.append(duration.getMinute()).append('M');

                if (duration.getSecond() > 0)
                    sb.append(duration.getSecond()).append('S');
            }
        }

        return sb.toString();
    }
}
