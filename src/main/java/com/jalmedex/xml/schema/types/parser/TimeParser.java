/*
 * Parses an xsd:time value of the form hh:mm:ss, with an optional fraction and time zone suffix,
 * into a CCTime, using ParserHelper for the integer fields and the zone.
 */
package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.xml.schema.types.CCTime;
import com.jalmedex.xml.schema.types.SimpleTypeParser;
import com.jalmedex.xml.schema.types.TimeZoneAware;

import java.text.ParseException;
import java.util.TimeZone;

/**
 * This parses the XSD type xsd:time as a CCTime object.
 */
public class TimeParser implements SimpleTypeParser {

    public Object parse(String string) throws ParseException {
        CCTime result = null;

        // A null input is not an error: the method returns null.
        if (string != null) {
            try {
                int len = string.length();
                int ix = string.indexOf(':');
                // Requires the first colon at index 2 and a second at index 5, so hours are the
                // first two characters.
                if (ix != 2 || string.charAt(ix+3) != ':') {
                    throw new ParseException("invalid time format: " + string, 0);
                }
                int hh = ParserHelper.parseInt(string, 0, ix);
                int mm = ParserHelper.parseInt(string, ix+1, 2);
                int ss = ParserHelper.parseInt(string, ix+4, 2);

                // Fraction digits are read up to the first non-digit; e.g. "12:30:45.25Z" gives
                // l=25, dl=100, df=0.25, and ix stops at 11 on 'Z'.
                ix = 8;
                double df = 0;
                if (ix < len && string.charAt(ix) == '.') {
                    long dl = 1;
                    long l = 0;
                    while (++ix < len) {
                        char c = string.charAt(ix);
                        if (!Character.isDigit(c)) {
                            break;
                        }
                        l = l*10 + (c - '0');
                        dl *= 10;
                    }
                    df = (double)l / dl;
                }

                TimeZone tz;
                // Whatever follows the seconds and fraction goes whole to getTimeZone; with
                // nothing left, the default zone is used.
                if (ix < len) {
                    String s = string.substring(ix);
                    tz = ParserHelper.getTimeZone(s);
                }
                else {
                    tz = TimeZoneAware.getDefaultTimeZone();
                }
                result = new CCTime(hh, mm, ss, df, tz);
            }
            catch (ParseException e) {
                throw e;
            } catch (Exception e) {
                // Index errors from a short string such as "12:30" surface here as a
                // ParseException at offset 0.
                throw new ParseException("invalid time format: " + string, 0);
            }
        }

        return result;
    }
    
}
