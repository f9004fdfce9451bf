/*
 * Holds a bare day number with an optional zone inherited from TimeZoneAware. setDay stores any
 * int without checks, and toString appends the zone's display name and raw offset only when a zone
 * is set.
 */
package com.jalmedex.xml.schema.types;

import java.util.TimeZone;

public class GDay extends TimeZoneAware
{
    private int day;


    public GDay() {}


    public GDay( int day, TimeZone timeZone )
    {
	super( timeZone );
	setDay( day );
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
	String retval = "gDay[day=" + this.day + "]";
	TimeZone tz = getTimeZone();
	if( tz != null )
	{
	    retval += "[TZ[name=" + tz.getDisplayName() + ",rawoffset=" + tz.getRawOffset() + "]]";
	}
	return retval;
    }

}
