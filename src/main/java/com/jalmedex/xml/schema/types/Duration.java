package com.jalmedex.xml.schema.types;

import java.io.Serializable;

/**
 * The XML Schema duration type: a sign and the year, month, day, hour, minute and second parts,
 * as read by DurationParser and written by DurationFormatter.
 */
public class Duration implements Serializable
{
    private boolean negative;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private double second;


    public Duration() {}


    public boolean isNegative()
    {
	return this.negative;
    }


    public void setNegative( boolean negative )
    {
	this.negative = negative;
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


    public int getDay()
    {
	return this.day;
    }


    public void setDay( int day )
    {
	this.day = day;
    }


    public int getHour()
    {
	return this.hour;
    }


    public void setHour( int hour )
    {
	this.hour = hour;
    }


    public int getMinute()
    {
	return this.minute;
    }


    public void setMinute( int minute )
    {
	this.minute = minute;
    }


    public double getSecond()
    {
	return this.second;
    }


    public void setSecond( double second )
    {
	this.second = second;
    }


    /**
     * True when the hour, minute and second parts are all zero.
     */
    public boolean isTimeZero()
    {
	return this.hour == 0 && this.minute == 0 && this.second == 0;
    }


    /**
     * True when every part is zero.
     */
    public boolean isZero()
    {
	return this.year == 0 && this.month == 0 && this.day == 0 && isTimeZero();
    }

}
