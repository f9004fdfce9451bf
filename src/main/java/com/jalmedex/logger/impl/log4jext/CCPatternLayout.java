package com.jalmedex.logger.impl.log4jext;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternParser;

/**
 * A PatternLayout that also knows %P, the process name (see CCPatternParser).
 */
public class CCPatternLayout extends PatternLayout {

    public CCPatternLayout() {
        super();
    }

    public CCPatternLayout(String pattern) {
        super(pattern);
    }

    protected PatternParser createPatternParser(String pattern) {
        return new CCPatternParser(pattern);
    }
}
