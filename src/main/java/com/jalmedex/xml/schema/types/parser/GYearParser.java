/*
 * Parses a gYear string, a year with an optional leading minus and an optional Z or +hh:mm or
 * -hh:mm zone, into a GYear. The forms are told apart by length and by whether the text starts
 * with a minus. Every exception, null text included, is rethrown as a ParseException.
 */
package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.xml.schema.types.GYear;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;
import java.util.TimeZone;

public class GYearParser implements SimpleTypeParser {
    public java.lang.Object parse(String text)
            throws java.text.ParseException {
        try {
            TimeZone tz = null;
            int length = text.length();
            int year = 0;

            // Plain years take four digits after an optional minus; other forms shorter than
            // 10 characters leave year 0 with no timezone.
            if (length == 4 || (length == 5 && text.charAt(0) == '-')) {
                year = Integer.parseInt(text);
            } else if (text.indexOf('Z') == length - 1
                    && (length == 5 || (length == 6 && text.charAt(0) == '-'))) {
                tz = ParserHelper.getTimeZone("Z");
                year = Integer.parseInt(text.substring(0, text.lastIndexOf('Z')));
            } else if (length >= 10) {
                String tzstr = null;
                if (text.indexOf('+') > 0) {
                    tzstr = text.substring(text.lastIndexOf('+'));
                    year = Integer.parseInt(text.substring(0, text.lastIndexOf('+')));
                } else {
                    tzstr = text.substring(text.lastIndexOf('-'));
                    year = Integer.parseInt(text.substring(0, text.lastIndexOf('-')));
                }

                tz = ParserHelper.getTimeZone(tzstr);
            }

            return new GYear(year, tz);
        } catch (Exception e) {
            throw new ParseException("Invalid gYear format " + text, 0);
        }
    }
}
