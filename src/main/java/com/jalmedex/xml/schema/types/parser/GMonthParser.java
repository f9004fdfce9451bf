/*
 * Turns a two-digit month, optionally followed by Z or a +hh:mm or -hh:mm offset, into a GMonth,
 * picking the form from the text length: 2 for no zone, 3 for a trailing Z, 8 for a six-character
 * offset. The month must be from 1 to 12, and any failure, null text included, ends as a
 * ParseException.
 */
package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.xml.schema.types.GMonth;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;
import java.util.TimeZone;

public class GMonthParser implements SimpleTypeParser {
    public java.lang.Object parse(String text) throws java.text.ParseException {
        try {
            TimeZone tz = null;
            int length = text.length();
            int month = 0;

            if (length == 2) {
                month = Integer.parseInt(text);
            } else if (length == 3 && text.indexOf('Z') == 2) {
                tz = ParserHelper.getTimeZone("Z");
                month = Integer.parseInt(text.substring(0, text.indexOf('Z')));
            } else if (length == 8) {
                String tzstr = null;
                // A plus after the first character marks the offset; otherwise the first hyphen
                // does, so "03-05:00" gives month 3 and zone -05:00.
                if (text.indexOf('+') > 0) {
                    tzstr = text.substring(text.indexOf('+'));
                    month = Integer.parseInt(text.substring(0, text.indexOf('+')));
                } else {
                    tzstr = text.substring(text.indexOf('-'));
                    month = Integer.parseInt(text.substring(0, text.indexOf('-')));
                }


                tz = ParserHelper.getTimeZone(tzstr);
            } else if (length > 2) {
                throw new ParseException("Invalid gMonthDay format " + text, 0);
            }
            if (month < 1 || month > 12) {
                throw new ParseException("Invalid gMonth format " + text, 0);
            }
            return new GMonth(month, tz);
        } catch (Exception e) {
            throw new ParseException("Invalid gMonth format " + text, 0);
        }
    }
}
