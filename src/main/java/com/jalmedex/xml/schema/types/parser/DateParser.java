package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.xml.schema.types.CCDate;
import com.jalmedex.xml.schema.types.SimpleTypeParser;
import com.jalmedex.xml.schema.types.TimeZoneAware;

import java.text.ParseException;
import java.util.TimeZone;

public class DateParser implements SimpleTypeParser {
    /**
     * Parses a date string; which has the format ccyy-mm-dd(z)? where the
     * timezone (if present) is of the usual format +hh:mm or -hh:mm
     *
     * @param text
     * @return The date object
     * @throws ParseException if the string is not in the correct format
     */
    public java.lang.Object parse(String text)
    throws java.text.ParseException {
        CCDate result = null;
        // A null string gives a null result rather than an exception.
        if (text == null) {
            return result;
        }
        try {
            int offset = 0;
            int len = text.length();
            int index = text.indexOf('-');
            // A leading hyphen is the sign of the year, so the separator is the next hyphen after
            // it.
            if (index == 0) {
                offset = 1;
                index = text.indexOf('-', 1);
            }
            // looking for hyphen
            if (index < offset + 4 || index + 6 > len + offset || text.charAt(index + 3) != '-') { // ccyy mm
                // The year needs at least four digits and mm-dd must follow the hyphen;
                // "2004-03-15" has index 4.
                throw new ParseException("invalid date format: " + text, 0);
            }
            final int year = ParserHelper.parseInt(text, 0, index);
            // The month is stored zero-based, so "03" becomes 2.
            final int month = ParserHelper.parseInt(text, index + 1, 2) - 1;
            final int day = ParserHelper.parseInt(text, index + 4, 2);
            if (year == 0) {
                throw new ParseException("year 0000 is not valid for schema date or dateTime",0);
            }
            TimeZone tz;
            // Anything after the day, such as Z or +01:00, is the timezone; otherwise the default
            // timezone applies.
            if (index + 6 < len) {
                final String tzString = text.substring(index + 6);
                tz = ParserHelper.getTimeZone(tzString);
            } else {
                tz = TimeZoneAware.getDefaultTimeZone();
            }
            result = new CCDate(year, month, day, tz);
        } catch (ParseException pe) {
            // Rethrown as is so its own message is not replaced by the general catch below.
            throw pe;
        } catch (Exception e) {
            // Any other failure, such as non-digits or short text, becomes a ParseException.
            throw new ParseException("invalid date format: " + text, 0);
        }
        return result;
    }
}
