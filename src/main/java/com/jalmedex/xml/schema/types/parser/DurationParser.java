/*
 * Reads a duration string of the form PnYnMnDTnHnMnS, optionally led by a minus sign, into a
 * Duration by slicing out the digits that sit between each designator letter and the one found
 * before it. A running position marks where the last field ended, so each number runs from just
 * after that position up to its own letter. Any failure, including null or empty text, ends as a
 * ParseException.
 */
package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.xml.schema.types.Duration;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;

public class DurationParser implements SimpleTypeParser {
    public java.lang.Object parse(String text) throws java.text.ParseException {
        try {
            Duration duration = new Duration();
            // A leading minus only sets the sign flag; field slicing still starts at P, because
            // pos begins at the P index.
            if (text.charAt(0) == '-') {
                duration.setNegative(true);
            }

            int p = text.indexOf('P');
            if (p == -1 || text.length() < 3) {
                throw new ParseException("Invalid duration format " + text, 0);
            }
            int pos = p;
            int t = text.indexOf('T');
            int y = text.indexOf('Y');
            if (y > 0) {
                duration.setYear(Integer.parseInt(text.substring(pos + 1, y)));
                pos = y;
            }
            int m = text.indexOf('M');
            // The first M counts as months only when it comes before T or there is no T at all;
            // otherwise it is left for the minute branch.
            if (m > 0 && (t == -1 || m < t)) {
                duration.setMonth(Integer.parseInt(text.substring(pos + 1, m)));
                pos = m;
            }
            int d = text.indexOf('D');
            if (d > 0) {
                duration.setDay(Integer.parseInt(text.substring(pos + 1, d)));
                pos = d;
            }
            // Time fields are searched from T onward, and pos resets to T so the hour digits start
            // right after it; in P1DT4H30M, for example, H at index 5 gives hour 4, and M at index
            // 8 gives minutes 30.
            if (t != -1) {
                pos = t;
                int h = text.indexOf('H', t);
                if (h > 0) {
                    duration.setHour(Integer.parseInt(text.substring(pos + 1, h)));
                    pos = h;
                }
                int mi = text.indexOf('M', t);
                if (mi > 0) {
                    duration.setMinute(Integer.parseInt(text.substring(pos + 1, mi)));
                    pos = mi;
                }
                int s = text.indexOf('S', t);
                if (s > 0) {
                    // Seconds go through Double.parseDouble, so a fraction such as 6.5 is kept.
                    duration.setSecond(Double.parseDouble(text.substring(pos + 1, s)));
                }

            }

            return duration;

        } catch (Exception e) {
            e.printStackTrace();
            throw new ParseException("Invalid duration format " + text, 0);
        }
    }
}
