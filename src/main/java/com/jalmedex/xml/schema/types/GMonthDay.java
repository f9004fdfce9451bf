/*
 * A month and a day with an optional time zone held by the TimeZoneAware superclass; toString
 * prints both and adds the zone's display name and raw offset only when one is set.
 */
package com.jalmedex.xml.schema.types;

import java.util.TimeZone;

public class GMonthDay extends TimeZoneAware
{
    private int month;

    private int day;


    public GMonthDay() {}


    /**
     * Month and day are stored unchecked; the zone goes to the superclass.
     */
    public GMonthDay( int month, int day, TimeZone timeZone )
    {
	super( timeZone );
	setMonth( month );
	setDay( day );
    }


    public int getMonth()
    {
	return this.month;
    }


    public void setMonth( int month )
    {
	this.month = month;
    }


    public int getDay()
    {
	return this.day;
    }


    public void setDay( int day )
    {
	this.day = day;
    }


    public String toString()
    {
	String retval = "gMonthDay[month=" + this.month + ",day=" + this.day + "]";
	TimeZone tz = getTimeZone();
	// Without a zone the string ends after the month and day, e.g. gMonthDay[month=12,day=25].
	if( tz != null )
	{
	    retval += "[TZ[name=" + tz.getDisplayName() + ",rawoffset=" + tz.getRawOffset() + "]]";
	}
	return retval;
    }

}
