/*
 * Holds a year and month pair with an optional zone passed to TimeZoneAware. Both setters store
 * any int without checks, and no rule links the two values.
 */
package com.jalmedex.xml.schema.types;

import java.util.TimeZone;

public class GYearMonth extends TimeZoneAware 
{
    private int year;

    private int month;

    private TimeZone timeZone;


    public GYearMonth() {}


    public GYearMonth( int year, int month, TimeZone timeZone )
    {
	super( timeZone );
	setYear( year );
	setMonth( month );
    }


    public int getYear()
    {
	return this.year;
    }


    public void setYear( int year )
    {
	this.year = year;
    }


    public int getMonth()
    {
	return this.month;
    }


    public void setMonth( int month )
    {
	this.month = month;
    }


    public String toString()
    {
	String retval = "gYearMonth[year=" + this.year + ",month=" + this.month + "]";
	// The zone comes from the inherited getTimeZone, and its name and raw offset are appended only
	// when it is non-null.
	TimeZone tz = getTimeZone();
	if( tz != null )
	{
	    retval += "[TZ[name=" + tz.getDisplayName() + ",rawoffset=" + tz.getRawOffset() + "]]";
	}
	return retval;
    }

}
