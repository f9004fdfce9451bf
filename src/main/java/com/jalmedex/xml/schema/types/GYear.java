/*
 * Holds a bare year number with an optional zone inherited from TimeZoneAware. setYear stores any
 * int without checks, and toString appends the zone's display name and raw offset only when a zone
 * is set.
 */
package com.jalmedex.xml.schema.types;

import java.util.TimeZone;

public class GYear extends TimeZoneAware
{
    private int year;


    public GYear() {}


    public GYear( int year, TimeZone timeZone )
    {
	super( timeZone );
	setYear( year );
    }


    public int getYear()
    {
	return this.year;
    }


    public void setYear( int year )
    {
	this.year = year;
    }


    public String toString()
    {
	String retval = "gYear[year=" + this.year + "]";
	TimeZone tz = getTimeZone();
	if( tz != null )
	{
	    retval += "[TZ[name=" + tz.getDisplayName() + ",rawoffset=" + tz.getRawOffset() + "]]";
	}
	return retval;
    }

}
