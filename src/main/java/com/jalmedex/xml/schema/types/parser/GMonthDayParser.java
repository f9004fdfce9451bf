package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.xml.schema.types.GMonthDay;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;
import java.util.TimeZone;

/**
 * Parser for GMonthDay. The format of the string to be parsed is
 * 'MM-dd' optionally followed by a timezone: Z, +hh:mm or -hh:mm.
 * */
public class GMonthDayParser implements SimpleTypeParser {
    /**
     * Parse month-day string
     *
     * @param text string to parse
     * @return The GMonthDay object.
     * @throws ParseException if string cannot be parsed
     */
    public java.lang.Object parse(String text)
            throws java.text.ParseException {
        try {
            TimeZone tz = null;
            if (text == null || text.length() < 5) {
                throw new ParseException("Invalid gMonthDay format " + text, 0);
            }
            int length = text.length();
            // Month and day sit at fixed positions 0-1 and 3-4: "03-15" gives month 3 and day 15.
            int month = Integer.parseInt(text.substring(0, 2));
            int day = Integer.parseInt(text.substring(3, 5));
            // Accepted lengths are 5, 6 ending in Z, and 11 with +hh:mm or -hh:mm starting at
            // index 5.
            if (length == 6 && text.indexOf('Z') == 5) { //GMT
                tz = ParserHelper.getTimeZone("Z");
            } else if (length == 11) {
                String tzstr = null;
                // Taking the last sign skips the month-day hyphen at index 2.
                if (text.lastIndexOf('+') == 5) {
                    tzstr = text.substring(text.lastIndexOf('+'));
                } else if (text.lastIndexOf('-') == 5) {
                    tzstr = text.substring(text.lastIndexOf('-'));
                } else {
                    throw new ParseException("Invalid gMonthDay format " + text, 0);
                }

                tz = ParserHelper.getTimeZone(tzstr);
            } else if (length > 5) {
                throw new ParseException("Invalid gMonthDay format " + text, 0);
            }
            // The day is checked only against 1 to 31, whatever the month.
            if (month < 1 || month > 12 || day < 1 || day > 31) {
                throw new ParseException("Invalid gMonthDay format " + text, 0);
            }
            return new GMonthDay(month, day, tz);
        } catch (NumberFormatException e) {
            // Number errors become a ParseException; null or short text is rejected before
            // parsing.
            throw new ParseException("Invalid gMonthDay format " + text, 0);
        }
    }
}
