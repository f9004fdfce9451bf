/*
 * Represents a calendar date on top of DateTimeBase. Constructors fill the year, month and day of
 * the internal calendar, and equals compares only those fields plus the zone's raw offset, so the
 * time of day is ignored.
 */
package com.jalmedex.xml.schema.types;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CCDate extends DateTimeBase
{

    public CCDate()
    {
	this( (TimeZone)null );
    }


    public CCDate( TimeZone timeZone )
    {
	super( timeZone );
    }


    public CCDate( int year, int month, int day )
    {
	this( year, month, day, null );
    }


    /**
     * Month is 0-based as in Calendar. The time fields are zeroed so the time of day the calendar
     * started with does not leak into the instant.
     */
    public CCDate( int year, int month, int day, TimeZone timeZone )
    {
	this( timeZone );
	setYear( year );
	setMonth( month );
	setDay( day );
	setHour( 0 );
	setMinute( 0 );
	setSecond( 0 );
	setFractionOfSecond( 0.0 );
    }


    public CCDate( Date date )
    {
	super( date );
    }


    public CCDate( Calendar calendar )
    {
	super( calendar );
    }


    public boolean equals( Object other )
    {
	if( !(other instanceof CCDate))
	{
	    return false;
	}

	CCDate otherDate = (CCDate)other;
	return (getDay() == otherDate.getDay()
		&& getMonth() == otherDate.getMonth()
		&& getYear() == otherDate.getYear()
		&& getTimeZone().getRawOffset() == otherDate.getTimeZone().getRawOffset());
	
    }

}
