package com.jalmedex.logger.impl;

import com.jalmedex.logger.Logger;
import com.jalmedex.logger.impl.log4jext.CCCategory;
import com.jalmedex.logger.impl.log4jext.CCCategoryFactory;
import com.jalmedex.logger.impl.log4jext.CCPatternLayout;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Priority;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A log provider implementation that wrap the Log4J logging framework.
 * Log4J <b>must</b> be on the classpath
 * <p/>
 */
public class Log4JProvider implements LogProvider {

	public static String DEFAULT_PATTERN = "%P %p <%c{1}> %m%n";

	/**
	 * The same console appender serves as the root appender when nothing is configured and as the
	 * target of AbstractFallbackAppender.
	 */
	private static Appender fallBackAppender = new ConsoleAppender(new CCPatternLayout(DEFAULT_PATTERN));

	static {
		Category _root = Category.getRoot();
		// Applies only when the root has no appenders, so an existing Log4J configuration is left
		// as it is.
		if (!_root.getAllAppenders().hasMoreElements()) {
			LogLog.debug("No configuration found - using console logging");
			_root.setPriority(Priority.INFO);
			_root.addAppender(fallBackAppender);
		}
		// Categories made from now on are CCCategory, whose events carry the process name for %P,
		// unless the Log4J configuration has already named a CCCategoryFactory.
		if (!(Category.getInstance(Log4JProvider.class.getName()) instanceof CCCategory)) {
			new CCCategoryFactory();
		}
	}

	public static Appender getFallbackAppender(){
		return fallBackAppender;
	}

	public Logger createNewLogger(String name) {
		return new Log4JLoggerImpl(Category.getInstance(name));
	}

	public void setDebugEnabledForAll(Map aLoggersMap) {
		// Loggers made before this keep a cached debug setting, so each is switched on; later
		// ones inherit DEBUG from the root.
		for (Iterator _i = aLoggersMap.values().iterator(); _i.hasNext();) {
			((Logger)_i.next()).setDebugEnabled(true);
		}
		Category.getRoot().setPriority(Priority.DEBUG);
	}

	public void reDispatch(Object aLogEvent) {
		// The argument must be a Log4J LoggingEvent, or the cast throws ClassCastException.
		LoggingEvent _le = (LoggingEvent)aLogEvent;
		Hierarchy _hierarchy = Category.getDefaultHierarchy();
		String _remoteCategoryName = _le.categoryName;
		// Rebinds the event to the local category of the same name so local appenders and
		// inheritance apply. callAppenders performs no priority check.
		Category remoteCategory = _hierarchy.getInstance(_remoteCategoryName);
		_le.category = remoteCategory;
		remoteCategory.callAppenders(_le);
	}
}
