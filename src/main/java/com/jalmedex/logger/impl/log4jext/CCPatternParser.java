package com.jalmedex.logger.impl.log4jext;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Overrides Log4j's PatternParser to include support for
 * formatting the 'Process' name into the logging pattern.
 */
public class CCPatternParser extends PatternParser {
    /**
     * Pattern letter handled here, as in %P within a layout pattern; all other letters go to the
     * base parser.
     */
    protected final static char PROCESS_CHAR = 'P';

    /**
     * Constructs a new CCPatternParser with the given Log4j pattern
     */
    public CCPatternParser(String pattern) {
        super(pattern);
    }

    /**
     * Invoked when parser has fully extracted the pattern
     * for the given patternchar.
     */
    public void finalizeConverter(char formatChar) {
        PatternConverter pc;
        switch (formatChar) {
        case PROCESS_CHAR:
            // formattingInfo carries the width and alignment modifiers parsed for this specifier,
            // e.g. %-10P.
            pc = new ProcessPatternConverter(formattingInfo);
            // Discards the text collected while reading this specifier, so it is not written out
            // as literal text.
            currentLiteral.setLength(0);
            addConverter(pc);
            break;

        default:
            super.finalizeConverter(formatChar);
        }
    }

    private static abstract class CCPatternConverter extends PatternConverter {
        
        CCPatternConverter(FormattingInfo formattingInfo) {
            super(formattingInfo);
        }
        
        /**
         * Returns null for events that are not CCLoggingEvent, such as those from a plain
         * Category, so the process field stays empty for them.
         */
        public String convert(LoggingEvent event) {
            String result = null;
            CCLoggingEvent appEvent = null;
            
            if(event instanceof CCLoggingEvent) {
                appEvent = (CCLoggingEvent) event;
                result = convert(appEvent);
            }
            
            return result;
        }
        
        public abstract String convert(CCLoggingEvent event);
    }

    /**
     * Provides the extra 'P' option in the Log4j pattern
     * for outputting the processName.
     */
    private static class ProcessPatternConverter extends CCPatternConverter {

        ProcessPatternConverter(FormattingInfo formatInfo) {
            super(formatInfo);
        }
        
        public String convert(CCLoggingEvent event) {
            // Never null for events built by CCCategory, since the factory stores an empty string
            // instead.
            return event.processName;
        }
        
    }    
}
