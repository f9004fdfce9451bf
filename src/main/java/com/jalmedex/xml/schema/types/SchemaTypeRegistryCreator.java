/*
 * Supplies the one SchemaTypeRegistry and fills it on the first call to getRegistryInstance. That
 * call, holding the class lock, runs initRegistry once, which pairs a formatter and a parser with
 * each of a fixed set of classes through setParserFormatterMapping, then calls loadDefaultTypeMaps
 * so the TypeMap resources and the .map files in the listed existing directories add their
 * schema-to-Java type mappings. The Class objects for the mapped types are resolved by loadClass
 * and kept in static fields. Later calls only return the same registry.
 */
package com.jalmedex.xml.schema.types;

import com.jalmedex.xml.schema.types.formatter.Base64Formatter;
import com.jalmedex.xml.schema.types.formatter.DateFormatter;
import com.jalmedex.xml.schema.types.formatter.DateTimeFormatter;
import com.jalmedex.xml.schema.types.formatter.DurationFormatter;
import com.jalmedex.xml.schema.types.formatter.GDayFormatter;
import com.jalmedex.xml.schema.types.formatter.GMonthDayFormatter;
import com.jalmedex.xml.schema.types.formatter.GMonthFormatter;
import com.jalmedex.xml.schema.types.formatter.GYearFormatter;
import com.jalmedex.xml.schema.types.formatter.GYearMonthFormatter;
import com.jalmedex.xml.schema.types.formatter.HexFormatter;
import com.jalmedex.xml.schema.types.formatter.TimeFormatter;
import com.jalmedex.xml.schema.types.parser.Base64Parser;
import com.jalmedex.xml.schema.types.parser.DateParser;
import com.jalmedex.xml.schema.types.parser.DateTimeParser;
import com.jalmedex.xml.schema.types.parser.DurationParser;
import com.jalmedex.xml.schema.types.parser.GDayParser;
import com.jalmedex.xml.schema.types.parser.GMonthDayParser;
import com.jalmedex.xml.schema.types.parser.GMonthParser;
import com.jalmedex.xml.schema.types.parser.GYearMonthParser;
import com.jalmedex.xml.schema.types.parser.GYearParser;
import com.jalmedex.xml.schema.types.parser.HexParser;
import com.jalmedex.xml.schema.types.parser.TimeParser;

/**
 * Holds the singleton registry and initializes it on first access.
 */
class SchemaTypeRegistryCreator {
    /**
     * Created when this class is initialized, but it holds no formatters, parsers or type mappings
     * until getRegistryInstance has run initRegistry.
     */
    private static final SchemaTypeRegistry registry = new SchemaTypeRegistry();
    /**
     * Read and written only inside the synchronized getRegistryInstance, so the class lock guards
     * it.
     */
    private static boolean initialized = false;

    /**
     * Get access to the singleton instance, and initialize it if necessary.
     */
    static synchronized SchemaTypeRegistry getRegistryInstance() {
        if( !initialized ) {
            // The flag is set before initRegistry runs, so a nested getRegistryInstance call on
            // the same thread, which the reentrant class lock lets through, returns the registry
            // as it stands rather than starting the initialization a second time.
            initialized = true;
            initRegistry();
        }
        return registry;
    }

    /**
     * Register built-in formatters and parsers.
     */
    private static void initRegistry() {
        // F&P: Duration

        registry.setParserFormatterMapping(durationClass == null?
                (durationClass = loadClass("com.jalmedex.xml.schema.types.Duration")):
                durationClass,
                new DurationFormatter(), new DurationParser());

        // F&P: GDay

        registry.setParserFormatterMapping(gDayClass == null?
                (gDayClass = loadClass("com.jalmedex.xml.schema.types.GDay")):
                gDayClass,
                new GDayFormatter(), new GDayParser());

        // F&P: GMonth

        registry.setParserFormatterMapping(gMonthClass == null?
                (gMonthClass = loadClass("com.jalmedex.xml.schema.types.GMonth")):
                gMonthClass,
                new GMonthFormatter(), new GMonthParser());

        // F&P: GMonthDay

        registry.setParserFormatterMapping(gMonthDayClass == null?
                (gMonthDayClass = loadClass("com.jalmedex.xml.schema.types.GMonthDay")):
                gMonthDayClass,
                new GMonthDayFormatter(), new GMonthDayParser());

        // F&P: GYear
        registry.setParserFormatterMapping(gYearClass == null?
                (gYearClass = loadClass("com.jalmedex.xml.schema.types.GYear")):
                gYearClass,
                new GYearFormatter(), new GYearParser());

        // F&P: GYearMonth
        registry.setParserFormatterMapping(gYearMonthClass == null?
                (gYearMonthClass = loadClass("com.jalmedex.xml.schema.types.GYearMonth")):
                gYearMonthClass,
                new GYearMonthFormatter(), new GYearMonthParser());

        // F&P: DateTime
        registry.setParserFormatterMapping(dateTimeClass == null?
                (dateTimeClass = loadClass("com.jalmedex.xml.schema.types.DateTime")):
                dateTimeClass,
                new DateTimeFormatter(), new DateTimeParser());

        // F&P: CCDate
        registry.setParserFormatterMapping(ccDateClass == null?
                (ccDateClass = loadClass("com.jalmedex.xml.schema.types.CCDate")):
                ccDateClass,
                new DateFormatter(), new DateParser());

        // F&P: CCTime
        registry.setParserFormatterMapping(ccTimeClass == null?
                (ccTimeClass = loadClass("com.jalmedex.xml.schema.types.CCTime")):
                ccTimeClass,
                new TimeFormatter(), new TimeParser());

        // F&P: Java date objects
        registry.setParserFormatterMapping(calendarClass == null?
                (calendarClass = loadClass("java.util.Calendar")):
                calendarClass,
                new DateTimeFormatter(), new DateTimeParser());
        // Lookup in getSimpleFormatter and getSimpleParser is by exact class name, so
        // GregorianCalendar needs its own entry even though it extends Calendar; an instance of it
        // would not find the Calendar pair.
        registry.setParserFormatterMapping(gregorianCalendarClass == null?
                (gregorianCalendarClass = loadClass("java.util.GregorianCalendar")):
                gregorianCalendarClass,
                new DateTimeFormatter(), new DateTimeParser());
        // Uses DateTimeFormatter and DateTimeParser, the same pair as DateTime and the Calendar
        // classes above.
        registry.setParserFormatterMapping(dateClass == null?
                (dateClass = loadClass("java.util.Date")):
                dateClass,
                new DateTimeFormatter(), new DateTimeParser());
        // java.sql.Timestamp extends java.util.Date but is looked up by its own name, so it is
        // registered separately with the same date-and-time pair.
        registry.setParserFormatterMapping(timestampClass == null?
                (timestampClass = loadClass("java.sql.Timestamp")):
                timestampClass,
                new DateTimeFormatter(), new DateTimeParser());
        // java.sql.Date gets the date-only pair and java.sql.Time below gets the time-only pair,
        // while java.util.Date above uses the date-and-time pair.
        registry.setParserFormatterMapping(sqlDateClass == null?
                (sqlDateClass = loadClass("java.sql.Date")):
                sqlDateClass,
                new DateFormatter(), new DateParser());
        registry.setParserFormatterMapping(sqlTimeClass == null?
                (sqlTimeClass = loadClass("java.sql.Time")):
                sqlTimeClass,
                new TimeFormatter(), new TimeParser());

        // F&P: byte[]
        registry.setParserFormatterMapping(byteArrayClass == null?
                (byteArrayClass = loadClass("[B")):
                byteArrayClass,
                new Base64Formatter(), new Base64Parser());

        // F&P: Base64Binary
        registry.setParserFormatterMapping(base64BinaryClass == null?
                (base64BinaryClass = loadClass("com.jalmedex.xml.schema.types.Base64Binary")):
                base64BinaryClass,
                new Base64Formatter(), new Base64Parser());

        // F&P: HexBinary
        registry.setParserFormatterMapping(hexBinaryClass == null?
                (hexBinaryClass = loadClass("com.jalmedex.xml.schema.types.HexBinary")):
                hexBinaryClass,
                new HexFormatter(), new HexParser());

        ////////////////////////////////////////////////////////////
        //
        // create all core type mappings
        //
        ////////////////////////////////////////////////////////////

        registry.loadDefaultTypeMaps();
    }

    /**
     * Class objects resolved by loadClass the first time initRegistry reaches each mapping; each
     * field stays null until then, and the null check at each use keeps the name from being looked
     * up twice.
     */
    static Class durationClass;
    static Class gDayClass;
    static Class gMonthClass;
    static Class gMonthDayClass;
    static Class gYearClass;
    static Class gYearMonthClass;
    static Class dateTimeClass;
    static Class ccDateClass;
    static Class ccTimeClass;
    static Class calendarClass;
    static Class gregorianCalendarClass;
    static Class dateClass;
    static Class timestampClass;
    static Class sqlDateClass;
    static Class sqlTimeClass;
    /**
     * Resolved from the name "[B", the form Class.forName accepts for the byte[] array class.
     */
    static Class byteArrayClass;
    static Class base64BinaryClass;
    static Class hexBinaryClass;

    /**
     * Loads a class by name, turning the checked exception into an error.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as the unchecked NoClassDefFoundError, which needs no
            // throws clause and propagates out of initRegistry and getRegistryInstance after the
            // initialized flag has already been set.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
