/*
 * Parses a year-month such as "2004-03", with an optional Z or +hh:mm or -hh:mm zone, into a
 * GYearMonth. The year is everything before the first hyphen after position 0, the month is the
 * two characters after that hyphen, and the number of characters left over decides whether a zone
 * follows. Any error, null text or a missing hyphen included, is rethrown as a ParseException.
 */
package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.xml.schema.types.GYearMonth;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;
import java.util.TimeZone;

public class GYearMonthParser implements SimpleTypeParser {
    public java.lang.Object parse(String text)
            throws java.text.ParseException {
        try {
            TimeZone tz = null;
            int length = text.length();
            // Searching from index 1 skips a leading minus, so "-0044-03" splits at index 5 and
            // parseInt reads the year as -44.
            int i = text.indexOf('-', 1);
            int year = Integer.parseInt(text.substring(0, i));
            int month = Integer.parseInt(text.substring(i + 1, i + 3));

            // The timezone, if any, follows the two-digit month, as in "2004-03Z" or "2004-03+01:00";
            // text ending at the month gets no timezone.
            int end = i + 3;
            if (length == end + 1 && text.indexOf('Z') == end) { //GMT
                tz = ParserHelper.getTimeZone("Z");
            } else if (length == end + 6) {
                String tzstr = null;
                // A last sign right after the month cannot be the year-month hyphen.
                if (text.lastIndexOf('+') == end) {
                    tzstr = text.substring(text.lastIndexOf('+'));
                } else if (text.lastIndexOf('-') == end) {
                    tzstr = text.substring(text.lastIndexOf('-'));
                } else {
                    throw new ParseException("Invalid gYearMonth format " + text, 0);
                }

                tz = ParserHelper.getTimeZone(tzstr);
            } else if (length != end) {
                throw new ParseException("Invalid gYearMonth format " + text, 0);
            }
            if (month < 1 || month > 12) {
                throw new ParseException("Invalid gYearMonth format " + text, 0);
            }
            return new GYearMonth(year, month, tz);
        } catch (Exception e) {
            throw new ParseException("Invalid gYearMonth format " + text, 0);
        }
    }
}
