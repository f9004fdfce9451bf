/*
 * Represents a time of day on top of DateTimeBase. Constructors fill the hour, minute, second and
 * fraction, and equals compares only those fields plus the zone's raw offset.
 */
package com.jalmedex.xml.schema.types;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CCTime extends DateTimeBase
{

    public CCTime()
    {
	this( (TimeZone)null );
    }


    public CCTime( TimeZone timeZone )
    {
	super( timeZone );
    }


    public CCTime( int hour, int minute, int second, double fractionOfSecond )
    {
	this( hour, minute, second, fractionOfSecond, null );
    }


    /**
     * The date part is pinned to year 1970, month 0, day 1, so every time built this way sits on
     * that same day of the calendar.
     */
    public CCTime( int hour, int minute, int second, double fractionOfSecond, TimeZone zone )
    {
	this( zone );
	setYear( 1970 );
	setMonth( 0 );
	setDay( 1 );
	setHour( hour );
	setMinute( minute );
	setSecond( second );
	setFractionOfSecond( fractionOfSecond );
    }


    public CCTime( Date date )
    {
	super( date );
    }


    public CCTime( Calendar calendar )
    {
	super( calendar );
    }


    public boolean equals( Object other )
    {
	if( !(other instanceof CCTime))
	{
	    return false;
	}

	CCTime otherTime = (CCTime)other;
	// The fraction is compared as an exact double, so 0.1 and 0.1001 differ even though both
	// become 100 ms in the calendar.
	return (getHour() == otherTime.getHour()
		&& getMinute() == otherTime.getMinute()
		&& getSecond() == otherTime.getSecond()
		&& getFractionOfSecond() == otherTime.getFractionOfSecond()
		&& getTimeZone().getRawOffset() == otherTime.getTimeZone().getRawOffset());
    }

}
