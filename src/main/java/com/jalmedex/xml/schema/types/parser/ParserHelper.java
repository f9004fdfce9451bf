/*
 * Shared parsing routines for the schema type parsers: one turns an XSD time zone suffix into a
 * TimeZone and memoizes it by its exact text, the other reads a run of decimal digits with an
 * optional leading minus from a slice of a string. Both report failures as a ParseException.
 */
package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.xml.schema.types.TimeZoneAware;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Helper for common types of parsing operations.
 */
public class ParserHelper {

    /**
     * Keyed by the raw suffix text; entries are only ever added here, so the map holds one zone
     * per distinct suffix string seen.
     */
    private static final Map timeZoneMap = Collections.synchronizedMap(new HashMap());
    
    // number of milliseconds per minute
    private static final int MILLIS = 60000;

    /**
     * Converts a time zone string ("Z" or "+hh:mm" / "-hh:mm") to a TimeZone.
     * "Z" maps to the default time zone, offsets to a SimpleTimeZone.  Results
     * are cached per string.
     */
    public static TimeZone getTimeZone(String timezone) throws ParseException {
        if (timezone == null) {
            return null;
        }
        TimeZone result = (TimeZone) timeZoneMap.get(timezone);
        if (result != null) {
            return result;
        }
        try {
            int len = timezone.length();
            // "Z" yields whatever TimeZoneAware.getDefaultTimeZone returns, not a fixed
            // zero-offset zone.
            if (len == 1 && timezone.charAt(0) == 'Z') {
                result = TimeZoneAware.getDefaultTimeZone();
            }
            else if (len == 6) {
                int hours = 0;
                int minutes = 0;
                int sign = 1;
                if (timezone.charAt(0) == '-') {
                    String hoursString = timezone.substring(timezone.indexOf('-')+1, timezone.indexOf(':'));
                    hours = Integer.parseInt(hoursString);
                    hoursString = timezone.substring(timezone.indexOf(':')+1);
                    minutes = Integer.parseInt(hoursString);
                    sign = -1;
                }
                else {
                    // we'll allow you to skip the '+'
                    String hoursString = timezone.substring(timezone.indexOf('+')+1, timezone.indexOf(':'));
                    hours = Integer.parseInt(hoursString);
                    hoursString = timezone.substring(timezone.indexOf(':')+1);
                    minutes = Integer.parseInt(hoursString);
                }
                // Example: "-05:30" gives hours 5, minutes 30, sign -1, so the offset is
                // -(5*60*60000 + 30*60000) = -19800000 ms and the ID is "GMT-05:30".
                result = new SimpleTimeZone(sign*(hours*60*MILLIS + minutes*MILLIS), "GMT" + timezone);
            }
            else {
                // Any length other than 1 or 6 is rejected; this exception is caught below and
                // rethrown with the same message.
                throw new ParseException("Invalid time zone format " + timezone, 0);
            }
            timeZoneMap.put(timezone,result);
            return result;
        }
        catch (Exception e) {
            // Integer.parseInt failures and bad substring indexes also end here, all reported at
            // error offset 0.
            throw new ParseException("Invalid time zone format " + timezone, 0);
        }
    }

    /**
     * This parser is used by several XSD data types.
     */
    public static final int parseInt(String string, int start, int len) throws ParseException {
        // len counts the minus sign, so parseInt("-12", 0, 3) consumes '-', then '1' and '2', and
        // returns -12; len 0 with no sign returns 0.
        int result = 0;
        int st = 1;
        try {
            if (string.charAt(start) == '-') {
                start++;
                len--;
                st = -1;
            }
            while (--len >= 0) {
                char c = string.charAt(start++);
                // The error offset is start after it was advanced, one past the offending
                // character.
                if (!Character.isDigit(c)) {
                    throw new ParseException("expected a digit, got " + c, start);
                }
                result = result*10 + (c - '0');
            }
        } catch (ParseException e) {
            throw e;
        } catch (Exception e) {
            // Index errors, such as start or len running past the end of the string, become a
            // ParseException here.
            throw new ParseException("invalid number in '" + string + "'", start);
        }
        return st*result;
    }

}
