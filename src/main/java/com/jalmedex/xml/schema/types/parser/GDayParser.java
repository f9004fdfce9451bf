/*
 * Turns a two-digit day, optionally followed by Z or a +hh:mm or -hh:mm offset, into a GDay. The
 * form is chosen by total length: 2 means no zone, 3 means a trailing Z, and 8 means a
 * six-character offset. On every path the day must lie between 1 and 31, and every failure, null
 * text included, is rethrown as a ParseException.
 */
package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.xml.schema.types.GDay;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;
import java.util.TimeZone;

public class GDayParser implements SimpleTypeParser {
    public java.lang.Object parse(String text)
            throws java.text.ParseException {       
        try {
            int length = text.length();
            int day = 0;
            TimeZone tz = null;
            
            if(length == 2) {
                day = Integer.parseInt(text);
            }
            else if(length == 3 && text.indexOf('Z') == 2) {
                tz = ParserHelper.getTimeZone("Z");
                day = Integer.parseInt(text.substring(0, text.indexOf('Z')));                                
            }
            else if(length == 8) {
                    String tzstr = null;
                    // When there is no plus after the first character, the first hyphen marks the
                    // offset; "15-05:00" gives the zone string -05:00 and day 15.
                    if(text.indexOf('+') > 0) {
                        tzstr = text.substring(text.indexOf('+'));                     
                        day = Integer.parseInt(text.substring(0, text.indexOf('+')));                            
                    }                    
                    else {
                        tzstr = text.substring(text.indexOf('-'));                        
                        day = Integer.parseInt(text.substring(0, text.indexOf('-')));                            
                    }
                    
                tz = ParserHelper.getTimeZone(tzstr);
            }            
            else if (length > 2) {
                throw new ParseException("Invalid gMonthDay format " + text, 0);
            }         
            // Texts of length 0 or 1 match no branch and reach this check with day still 0, so
            // they are rejected here.
            if(day < 1 || day > 31) {throw new ParseException("Invalid gDay format " + text, 0);}
                return new GDay(day, tz);
        }
        catch (Exception e) {
            throw new ParseException("Invalid gDay format " + text, 0);
        }
        }
    }
