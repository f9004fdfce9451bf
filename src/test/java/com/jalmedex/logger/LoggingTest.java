/*
 * Checks the logging facade in two set-ups. In the first, Log4J is configured to use
 * CCCategoryFactory. Every facade level and a serialized event are then written through an
 * appender on the parent category t3log, each line carrying the configured process name. In the
 * second, a separate class loader sees only the project's own classes. The facade then prints on
 * System.out, and debug output stays off until it is enabled for all loggers.
 */
package com.jalmedex.logger;

import static org.junit.Assert.*;

import com.jalmedex.logger.impl.log4jext.CCCategory;
import com.jalmedex.logger.impl.log4jext.CCCategoryFactory;
import com.jalmedex.logger.impl.log4jext.CCLoggingEvent;
import com.jalmedex.logger.impl.log4jext.CCPatternLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LoggingTest {

    /** Loggers made before Log4J is configured still carry the configured process name (%P). */
    @Test
    public void levelsThroughLog4jWithProcessNameAndReDispatch() throws Exception {
        // Obtained before configuration, yet the expected output still shows proc3 for it.
        Logger logger = LogControl.getLogger("t3log.levels");
        Properties p = new Properties();
        p.setProperty("log4j.categoryFactory", CCCategoryFactory.class.getName());
        p.setProperty("log4j.factory.processName", "proc3");
        PropertyConfigurator.configure(p);

        StringWriter out = new StringWriter();
        Category cat = Category.getInstance("t3log");
        WriterAppender app = new WriterAppender(new CCPatternLayout("%P %p %c %m%n"), out);
        cat.addAppender(app);
        // t3log is the parent of t3log.levels, t3log.sub and t3log.remote, so its appender sees
        // all of them; additivity off keeps the lines out of the root's appenders.
        cat.setAdditivity(false);
        cat.setPriority(Priority.DEBUG);
        try {
            logger.debug("d");
            logger.info("i");
            logger.warning("w");
            logger.error("e");
            logger.critical("c");
            // The null argument is joined to the message text as null, giving x=null.
            Log.error("t3log.sub", "x=", null);

            // an event made in another process arrives serialized and goes to the local category
            CCLoggingEvent sent = new CCLoggingEvent(Category.class.getName(),
                    new CCCategory("t3log.remote"), Priority.WARN, "from afar", null);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bytes);
            oos.writeObject(sent);
            oos.close();
            Object received = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
            // reDispatch hands the received event to the local t3log.remote category, so it passes
            // through the same appender.
            LogControl.reDispatch(received);

            String nl = System.getProperty("line.separator");
            // critical is expected as FATAL and warning as WARN, and every line starts with proc3.
            assertEquals("proc3 DEBUG t3log.levels d" + nl + "proc3 INFO t3log.levels i" + nl
                    + "proc3 WARN t3log.levels w" + nl + "proc3 ERROR t3log.levels e" + nl
                    + "proc3 FATAL t3log.levels c" + nl + "proc3 ERROR t3log.sub x=null" + nl
                    + "proc3 WARN t3log.remote from afar" + nl, out.toString());
        } finally {
            cat.removeAppender(app);
            // Undone so later tests in the same JVM find t3log without this appender.
            cat.setAdditivity(true);
        }
    }

    /** Without Log4J on the class path the loggers print through BasicLogProvider. */
    @Test
    public void basicProviderWithoutLog4j() throws Exception {
        URL classes = LogControl.class.getProtectionDomain().getCodeSource().getLocation();
        PrintStream saved = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        // The parent is the platform loader and the only URL is the location of the main classes,
        // so Log4J is not visible to the LogControl loaded here.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
            // Classes from this loader differ from the test's own, so every method is called by
            // reflection.
            Class control = loader.loadClass(LogControl.class.getName());
            Object logger = control.getMethod("getLogger", String.class).invoke(null, "t3basic");
            Class lc = loader.loadClass(Logger.class.getName());
            lc.getMethod("debug", String.class).invoke(logger, "hidden");
            lc.getMethod("warning", String.class).invoke(logger, "careful");
            // Until this call debug is off, which is why hidden must not appear.
            control.getMethod("setDebugEnabledForAll").invoke(null);
            lc.getMethod("debug", String.class).invoke(logger, "shown");
        } finally {
            System.setOut(saved);
        }
        String text = captured.toString();
        // Either spelling of the warning level is accepted.
        assertTrue(text, text.contains(" WARNING <t3basic> careful") || text.contains(" WARN <t3basic> careful"));
        assertTrue(text, text.contains(" DEBUG <t3basic> shown"));
        assertFalse(text, text.contains("hidden"));
    }
}
