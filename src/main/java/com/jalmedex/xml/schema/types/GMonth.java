/*
 * Holds a bare month number with an optional zone inherited from TimeZoneAware. setMonth stores
 * any int without checks, and toString appends the zone's display name and raw offset only when a
 * zone is set.
 */
package com.jalmedex.xml.schema.types;

import java.util.TimeZone;

public class GMonth extends TimeZoneAware
{
    private int month;

    public GMonth() {}


    public GMonth( int month, TimeZone timeZone )
    {
	super( timeZone );
	setMonth( month );
    }


    public int getMonth()
    {
	return month;
    }


    public void setMonth( int month )
    {
	this.month = month;
    }


    public String toString()
    {
	String retval = "gMonth[month=" + this.month + "]";
	TimeZone tz = getTimeZone();
	if( tz != null )
	{
	    retval += "[TZ[name=" + tz.getDisplayName() + ",rawoffset=" + tz.getRawOffset() + "]]";
	}
	return retval;
    }

}
