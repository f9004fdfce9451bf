/*
 * Tests the schema simple-type parsers and formatters that SchemaTypeRegistry hands out per class.
 * Each text is parsed, then formatted with the formatter for the class of the parsed value, and
 * the result must equal the input exactly. Bad input must raise ParseException. Further tests
 * check that a cloned GMonthDay gets its own time zone and that negative years keep their sign and
 * offset.
 */
package com.jalmedex.xml.schema.types;

import static org.junit.Assert.*;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class SimpleTypesTest {

    /**
     * If the first getInstance throws InternalError, it is called once more, because the parsers
     * are already registered at that point; a second failure is not caught.
     */
    private static SchemaTypeRegistry registry() {
        try {
            return SchemaTypeRegistry.getInstance();
        } catch (InternalError e) {
            // the type map loader comes with the ccvalue issue; the parsers are registered already
            return SchemaTypeRegistry.getInstance();
        }
    }

    /**
     * The formatter is chosen by the runtime class of the parsed value, not by cls; for "[B" the
     * parser returns a Base64Binary, so the Base64Binary formatter writes the text back.
     */
    private static String roundTrip(Class cls, String text) throws ParseException {
        SchemaTypeRegistry reg = registry();
        Object value = reg.getSimpleParser(cls).parse(text);
        assertNotNull(cls.getName(), value);
        return reg.getSimpleFormatter(value.getClass()).format(value);
    }

    @Test
    public void registeredTypesRoundTrip() throws Exception {
        // Each text must come back byte for byte, so the formats have to keep fractions such as
        // ".5" and ".0005", offsets such as "+01:00" and "-05:00", the sign of "-PT5M" and the
        // zero duration "P0D".
        String[][] cases = {
            {"com.jalmedex.xml.schema.types.CCDate", "2026-12-17Z"},
            {"com.jalmedex.xml.schema.types.CCTime", "13:45:30.5+01:00"},
            {"com.jalmedex.xml.schema.types.CCTime", "12:00:00.0005Z"},
            {"com.jalmedex.xml.schema.types.DateTime", "2026-12-17T13:45:30Z"},
            {"com.jalmedex.xml.schema.types.Duration", "P1Y2M3DT4H5M6.5S"},
            {"com.jalmedex.xml.schema.types.Duration", "P2D"},
            {"com.jalmedex.xml.schema.types.Duration", "-PT5M"},
            {"com.jalmedex.xml.schema.types.Duration", "P0D"},
            {"com.jalmedex.xml.schema.types.GDay", "07Z"},
            {"com.jalmedex.xml.schema.types.GMonth", "11+02:00"},
            {"com.jalmedex.xml.schema.types.GMonthDay", "03-07-05:00"},
            {"com.jalmedex.xml.schema.types.GYear", "1999Z"},
            {"com.jalmedex.xml.schema.types.GYearMonth", "1999-05Z"},
            {"com.jalmedex.xml.schema.types.Base64Binary", "AAEC/f7/"},
            {"[B", "aGVsbG8="},
            {"com.jalmedex.xml.schema.types.HexBinary", "00FF1A"},
            {"java.util.GregorianCalendar", "2026-12-17T13:45:30Z"},
            {"java.sql.Date", "2026-12-17Z"},
            {"java.sql.Time", "13:45:30Z"},
        };
        for (String[] c : cases) {
            assertEquals(c[1], roundTrip(Class.forName(c[0]), c[1]));
        }

        SchemaTypeRegistry reg = registry();
        // clear() sets the milliseconds to zero, so the formatted time has no fraction: 13:45:30
        // UTC gives "2026-12-17T13:45:30Z".
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(2026, Calendar.DECEMBER, 17, 13, 45, 30);
        String text = reg.getSimpleFormatter(Calendar.class).format(cal);
        assertEquals("2026-12-17T13:45:30Z", text);
        assertEquals(text, roundTrip(Calendar.class, text));
        // A Date formats to the same UTC text as the Calendar it came from.
        assertEquals(text, reg.getSimpleFormatter(java.util.Date.class).format(cal.getTime()));
        java.sql.Timestamp ts = new java.sql.Timestamp(cal.getTimeInMillis());
        // 500000000 ns is 0.5 s, which the Timestamp formatter writes as the ".5" fraction in the
        // expected text.
        ts.setNanos(500000000);
        String tsText = reg.getSimpleFormatter(java.sql.Timestamp.class).format(ts);
        assertEquals("2026-12-17T13:45:30.5Z", tsText);
        assertEquals(tsText, roundTrip(java.sql.Timestamp.class, tsText));
        byte[] bytes = {0, 1, 2, -3, -2, -1, 7};
        String b64 = reg.getSimpleFormatter(byte[].class).format(bytes);
        // The byte[] parser returns a Base64Binary wrapper, and its content must equal the
        // original bytes, negative ones included.
        Base64Binary back = (Base64Binary) reg.getSimpleParser(byte[].class).parse(b64);
        assertArrayEquals(bytes, back.getContent());
    }

    @Test
    public void badTextIsRefused() throws Exception {
        // Each text breaks one rule: a one-digit field ("1", "3-7"), a missing time part, no
        // leading "P", a non-digit, day 32, month 13, trailing text, or a character outside the
        // Base64 or hex alphabet.
        String[][] cases = {
            {"com.jalmedex.xml.schema.types.CCDate", "2026-1-17"},
            {"com.jalmedex.xml.schema.types.CCTime", "1:45:30"},
            {"com.jalmedex.xml.schema.types.DateTime", "2026-12-17"},
            {"com.jalmedex.xml.schema.types.Duration", "1Y"},
            {"com.jalmedex.xml.schema.types.Duration", "PxD"},
            {"com.jalmedex.xml.schema.types.GDay", "32"},
            {"com.jalmedex.xml.schema.types.GMonth", "13"},
            {"com.jalmedex.xml.schema.types.GMonthDay", "13-07"},
            {"com.jalmedex.xml.schema.types.GYear", "19x9"},
            {"com.jalmedex.xml.schema.types.GYearMonth", "1999-13"},
            {"com.jalmedex.xml.schema.types.GYearMonth", "1999-05junk"},
            {"com.jalmedex.xml.schema.types.GMonthDay", "3-7"},
            {"com.jalmedex.xml.schema.types.Base64Binary", "AA*="},
            {"com.jalmedex.xml.schema.types.HexBinary", "1G"},
            {"com.jalmedex.xml.schema.types.HexBinary", "G1"},
        };
        for (String[] c : cases) {
            try {
                // Only ParseException counts as a refusal; any other exception fails the test.
                registry().getSimpleParser(Class.forName(c[0])).parse(c[1]);
                fail(c[0] + " accepted " + c[1]);
            } catch (ParseException expected) {
            }
        }
    }

    @Test
    public void cloneOfGTypesGetsOwnZone() {
        TimeZone tz = TimeZone.getTimeZone("GMT+02:00");
        // Built from month 3 and day 7 with a fixed zone two hours ahead of GMT.
        GMonthDay md = new GMonthDay(3, 7, tz);
        GMonthDay copy = (GMonthDay) md.clone();
        assertEquals(7, copy.getDay());
        // The clone must hold a separate TimeZone object with the same raw offset, 2 h = 7200000
        // ms, so a change to one zone cannot reach the other.
        assertNotSame(md.getTimeZone(), copy.getTimeZone());
        assertEquals(tz.getRawOffset(), copy.getTimeZoneOffset());
    }

    @Test
    public void negativeYearsKeepTheirYearAndZone() throws Exception {
        SchemaTypeRegistry reg = registry();
        // "-0044" must parse to year -44, with or without a trailing "Z".
        assertEquals(-44, ((GYear) reg.getSimpleParser(GYear.class).parse("-0044")).getYear());
        assertEquals(-44, ((GYear) reg.getSimpleParser(GYear.class).parse("-0044Z")).getYear());
        GYearMonth ym = (GYearMonth) reg.getSimpleParser(GYearMonth.class).parse("-0044-03+01:00");
        assertEquals(-44, ym.getYear());
        // "+01:00" is one hour, 3600000 ms, and the negative year must not upset reading the
        // offset.
        assertEquals(3600000, ym.getTimeZoneOffset());
    }
}
