/*
 * Represents a combined date and time on top of DateTimeBase. It can be assembled from a CCDate
 * and a CCTime, and equals compares every date and time field plus the zone's raw offset.
 */
package com.jalmedex.xml.schema.types;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTime extends DateTimeBase
{

    public DateTime()
    {
	this( (TimeZone)null );
    }


    public DateTime( TimeZone timeZone )
    {
	super( timeZone );
    }


    public DateTime( CCDate date, CCTime time )
    {
	// The zone is taken from the time part, and it is null when no time is given.
	this( date, time, (time == null ? null : time.getTimeZone()) );
    }


    /**
     * Values are copied through getters and setters, so a negative (BC) year from the date carries
     * over. A null part leaves those fields as the internal calendar already held them.
     */
    public DateTime( CCDate date, CCTime time, TimeZone timeZone )
    {
	this( timeZone );
	if( date != null )
	{
	    setYear( date.getYear());
	    setMonth( date.getMonth());
	    setDay( date.getDay());
	}
	if( time != null )
	{
	    setHour( time.getHour());
	    setMinute( time.getMinute());
	    setSecond( time.getSecond());
	    setFractionOfSecond( time.getFractionOfSecond());
	}
    }


    public DateTime( Date date )
    {
	super( date );
    }


    public DateTime( Calendar calender )
    {
	super( calender );
    }


    public boolean equals( Object other )
    {
	if( !(other instanceof DateTime))
	{
	    return false;
	}

	DateTime otherDateTime = (DateTime)other;
	return (getDay() == otherDateTime.getDay()
		&& getMonth() == otherDateTime.getMonth()
		&& getYear() == otherDateTime.getYear()
		&& getHour() == otherDateTime.getHour()
		&& getMinute() == otherDateTime.getMinute()
		&& getSecond() == otherDateTime.getSecond()
		&& getFractionOfSecond() == otherDateTime.getFractionOfSecond()
		&& getTimeZone().getRawOffset() == otherDateTime.getTimeZone().getRawOffset());
    }

}
