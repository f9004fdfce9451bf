package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.xml.schema.types.CCDate;
import com.jalmedex.xml.schema.types.CCTime;
import com.jalmedex.xml.schema.types.DateTime;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;

/**
 * Parser instance for dateTime types
 *
 */

public class DateTimeParser implements SimpleTypeParser {

    private static final DateParser dateParser = new DateParser();
    private static final TimeParser timeParser = new TimeParser();

    public Object parse(String text) throws ParseException {
        DateTime result = null;
        // Null or empty text gives a null result.
        if (text != null && text.length() > 0) {
            //it must have a T in it.
            int index = text.indexOf('T');
            // The date and time are split at the first 'T'.
            if (index < 0) {
                throw new ParseException("invalid dateTime '" + text + "'", 0);
            }
    
            String datePart = text.substring(0, index);
            String timePart = text.substring(index + 1);
    
            //check the parts just to be sure.
            index = datePart.indexOf('-');
            // A leading hyphen is the sign of the year, so the separator is the next hyphen.
            if (index == 0) {
                //starting -
                index = datePart.indexOf('-', 1);
            }
            //we have to have the hyphen and then a two digit number
            if (index < 0 || datePart.length() - index != 6) {
                // Exactly "-mm-dd" must follow the separator: "2004-03-15" has index 4 and length
                // 10, so no timezone may sit in the date part.
                throw new ParseException("invalid date part of dateTime '" + text + "'", 0);
            }
    
            CCDate date = (CCDate) dateParser.parse(datePart);
            CCTime time = (CCTime) timeParser.parse(timePart);
            result = new DateTime(date, time);
        }
        return result;
    }
}
