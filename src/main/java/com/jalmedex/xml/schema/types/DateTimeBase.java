/*
 * Holds a date-time in a lazily created Calendar plus a separate double for the fraction of a
 * second. It has range-checked field setters and converts to java.util.Date, the java.sql types
 * and epoch milliseconds. Every accessor goes through getInternalCalendar. The constructors,
 * setFromUtilDate and setTimeMillis update both the calendar and the fraction field. setTimeZone
 * and setCalendar also push the zone into TimeZoneAware.
 */
package com.jalmedex.xml.schema.types;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public abstract class DateTimeBase
extends TimeZoneAware
implements Cloneable
{
    public static final long MSEC_PER_SEC = 1000L;
    public static final long MSEC_PER_MIN = MSEC_PER_SEC * 60L;
    public static final long MSEC_PER_HOUR = MSEC_PER_MIN * 60L;

    private Calendar cal;

    /**
     * Kept beside the calendar because Calendar.MILLISECOND holds whole milliseconds: 0.12345 is
     * stored here as is, but the calendar gets 123 ms.
     */
    private double fractionOfSecond;


    public DateTimeBase() {}


    public DateTimeBase( TimeZone timeZone )
    {
	super( timeZone );
    }


    /**
     * The instant goes into the calendar first, and the fraction is then derived from its
     * milliseconds, so 250 ms gives 0.25.
     */
    public DateTimeBase( Date date )
    {
	if( date == null )
	{
	    throw new IllegalArgumentException( "date cannot be null" );
	}
	Calendar calendar = getInternalCalendar();
	calendar.setTime( date );
	setFractionOfSecond( calendar.get( Calendar.MILLISECOND ) / 1000.0 );
    }


    public DateTimeBase( Calendar calendar )
    {
	setCalendar( calendar );
	setFractionOfSecond( getInternalCalendar().get( Calendar.MILLISECOND ) / 1000.0 );
    }


    public TimeZone getTimeZone()
    {
	return getInternalCalendar().getTimeZone();
    }


    /**
     * A null zone falls back to TimeZoneAware.getDefaultTimeZone. Both the inherited zone and the
     * calendar's zone are updated so that getTimeZone, which reads the calendar, agrees with
     * TimeZoneAware.
     */
    public void setTimeZone( TimeZone timeZone )
    {
	if( timeZone == null )
	{
	    timeZone = TimeZoneAware.getDefaultTimeZone();
	}
	super.setTimeZone( timeZone );
	Calendar cal = getInternalCalendar();
	cal.setTimeZone( timeZone );
    }


    /**
     * Year 0 is rejected. Negative years are stored as era BC with a positive YEAR, so
     * setYear(-44) gives ERA BC and YEAR 44, and getYear turns that back into -44.
     */
    public void setYear( int year )
    {
	Calendar cal = getInternalCalendar();
	if( year == 0 )
	{
	    throw new IllegalArgumentException( "invalid year 0" );
	}
	else if( year > 0 )
	{
	    cal.set( Calendar.ERA, GregorianCalendar.AD );
	}
	else
	{
	    // negative years are stored as BC with a positive year value
	    cal.set( Calendar.ERA, GregorianCalendar.BC );
	    year = -year;
	}
	cal.set( Calendar.YEAR, year );
    }


    public int getYear()
    {
	Calendar cal = getInternalCalendar();
	int multiplier = cal.get( Calendar.ERA ) == GregorianCalendar.AD ? 1 : -1;
	return multiplier * cal.get( Calendar.YEAR );
    }


    public void setMonth( int month )
    {
	if( !(month >= 0 && month <= 11))
	{
	    throw new IllegalArgumentException( "month must be 0 - 11, not " + month );
	}
	Calendar cal = getInternalCalendar();
	cal.set( Calendar.MONTH, month );
    }


    public int getMonth( )
    {
	Calendar cal = getInternalCalendar();
	return cal.get( Calendar.MONTH );
    }


    /**
     * The 1 to 31 check does not depend on the month, so the Calendar decides how a day past the
     * month's end is resolved.
     */
    public void setDay( int day )
    {
	if( !(day <= 31 && day >= 1))
	{
	    throw new IllegalArgumentException( "day must be 1 - 31, not " + day );
	}
	Calendar cal = getInternalCalendar();
	cal.set( Calendar.DAY_OF_MONTH, day );
    }


    public int getDay()
    {
	Calendar cal = getInternalCalendar();
	return cal.get( Calendar.DAY_OF_MONTH );
    }


    public void setHour( int hour )
    {
	if( !(hour >= 0 && hour <= 23))
	{
	    throw new IllegalArgumentException( "invalid hours for time: " + hour );
	}
	Calendar cal = getInternalCalendar();
	cal.set( Calendar.HOUR_OF_DAY, hour );
    }


    public int getHour()
    {
	Calendar cal = getInternalCalendar();
	return cal.get( Calendar.HOUR_OF_DAY );
    }

    public void setMinute( int minutes )
    {
	if( 0 <= minutes && minutes <= 59 )
	{
	    Calendar cal = getInternalCalendar();
	    cal.set( Calendar.MINUTE, minutes );
	}
	else
	{
	    throw new IllegalArgumentException( "invalid minutes for time: " + minutes);
	}
    }


    public int getMinute()
    {
	Calendar cal = getInternalCalendar();
	return cal.get( Calendar.MINUTE );
    }


    public void setSecond( int seconds )
    {
	if( !(seconds >= 0 && seconds <= 59))
	{
	    throw new IllegalArgumentException( "invalid seconds for time: " + seconds );
	}
	Calendar cal = getInternalCalendar();
	cal.set( Calendar.SECOND, seconds );
    }


    public int getSecond()
    {
	return getInternalCalendar().get( Calendar.SECOND );
    }


    /**
     * Accepts values from 0.0 up to but not including 1.0. The calendar gets the milliseconds
     * truncated, so 0.9999 becomes 999 ms while getFractionOfSecond still returns 0.9999.
     */
    public void setFractionOfSecond( double fraction )
    {
	if( fraction >= 1.0 || fraction < 0.0 )
	{
	    throw new IllegalArgumentException( "fraction of second must be in range 0.0 <= fraction < 1.0" );
	}
	this.fractionOfSecond = fraction;
	final double dblMSECS = fraction * 1000.0;
	getInternalCalendar().set( Calendar.MILLISECOND, (int)dblMSECS );
    }


    public double getFractionOfSecond()
    {
	return fractionOfSecond;
    }


    public Date getUtilDate()
    {
	return getInternalCalendar().getTime();
    }


    /**
     * All the java.sql conversions wrap the epoch milliseconds of getUtilDate, so any part of the
     * fraction finer than a millisecond is not carried over.
     */
    public Time getSqlTime()
    {
	Date utilDate = getUtilDate();
	Time sqlTime = new Time( utilDate.getTime());
	return sqlTime;
    }


    public java.sql.Date getSqlDate()
    {
	Date utilDate = getUtilDate();
	java.sql.Date sqlDate = new java.sql.Date( utilDate.getTime());
	return sqlDate;
    }


    public Timestamp getSqlTimestamp()
    {
	Date utilDate = getUtilDate();
	Timestamp sqlTimestamp = new Timestamp( utilDate.getTime());
	return sqlTimestamp;
    }


    /**
     * The fraction is recomputed from the new milliseconds. setTimeZone is then called with the
     * calendar's own zone to keep TimeZoneAware in step with it.
     */
    public void setFromUtilDate( Date javaUtilDate )
    {
	if( javaUtilDate == null )
	{
	    throw new IllegalArgumentException( "Date cannot be null" );
	}
	Calendar calendar = getInternalCalendar();
	calendar.setTime( javaUtilDate );
	this.fractionOfSecond = calendar.get( Calendar.MILLISECOND ) / 1000.0;
	setTimeZone( calendar.getTimeZone());
    }


    public long getTimeMillis()
    {
	Date utilDate = getInternalCalendar().getTime();
	return utilDate.getTime();
    }


    public void setTimeMillis( long timeMillis )
    {
	Date utilDate = new Date( timeMillis );
	getInternalCalendar().setTime( utilDate );
	this.fractionOfSecond = getInternalCalendar().get( Calendar.MILLISECOND ) / 1000.0;
	setTimeZone( getTimeZone());
    }


    /**
     * Returns a clone so that callers cannot change this object through the result.
     */
    public Calendar getCalendar()
    {
	Calendar cal = getInternalCalendar();
	Calendar clonedCal = (Calendar)cal.clone();
	return clonedCal;
    }


    /**
     * Calendar.getInstance starts with the default zone and the current time, so fields never set
     * explicitly take their values from the moment of creation.
     */
    protected Calendar getInternalCalendar()
    {
	if( this.cal == null )
	{
	    this.cal = Calendar.getInstance();
	}
	return this.cal;
    }


    /**
     * Passing null drops the calendar, and the next access creates a fresh default one. The
     * fraction field is left unchanged here, which is why the Calendar constructor recomputes it
     * afterwards.
     */
    public void setCalendar( Calendar calendar )
    {
	this.cal = (calendar == null ? null : (Calendar)calendar.clone());
	super.setTimeZone( getInternalCalendar().getTimeZone());
    }


    public Object clone()
    {
	DateTimeBase newObj = (DateTimeBase)super.clone();
	// The copy gets its own calendar, so the two objects never share a mutable Calendar.
	newObj.cal = getCalendar();
	newObj.fractionOfSecond = this.fractionOfSecond;
	return newObj;
    }


    public String toString()
    {
	final Calendar calendar = getCalendar();
	// Date.toString formats the instant in the JVM default zone, not in this object's zone.
	return calendar.getTime().toString();
    }

}
