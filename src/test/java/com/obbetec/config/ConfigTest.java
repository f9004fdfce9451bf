/*
 * Tests the Config, ConfigFileFinder, ConfigProperties and UserPreferences readers against files
 * in a fresh temporary directory. Config caches the system config and the finder caches the config
 * directory in static fields, so resetStatics clears both by reflection before and after each
 * test. The user-preferences test runs in a child JVM started in the temporary directory, and the
 * saved file is then read back with Config.getConfig.
 */
package com.obbetec.config;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.obbetec.config.properties.ConfigProperties;

public class ConfigTest {

    /**
     * Fresh temporary directory for each test; tearDown deletes it.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("cfg").toFile();
        // Clearing the caches here stops a config or directory cached by an earlier test from
        // reaching this one.
        resetStatics();
    }

    @After
    public void tearDown() throws Exception {
        resetStatics();
        // The property is cleared as well, so the finder does not pick up this test's directory
        // again after the slot is reset.
        System.clearProperty(ConfigFileFinder.CONFIG_DIR_PROPERTY);
        delete(dir);
    }

    /** Config caches the system config, and the finder the config dir, once per JVM. */
    private static void resetStatics() throws Exception {
        // Setting systemConfig to null forces the next getSystemConfig call to load again.
        Field f = Config.class.getDeclaredField("systemConfig");
        f.setAccessible(true);
        f.set(null, null);
        // Slot 0 of searchDirs holds the config directory the finder has found; setting it to null
        // makes the next search read the property again.
        f = ConfigFileFinder.class.getDeclaredField("searchDirs");
        f.setAccessible(true);
        ((File[]) f.get(null))[0] = null;
    }

    /**
     * Removes the children depth first, because File.delete fails on a directory that still has
     * entries.
     */
    private static void delete(File f) {
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) delete(files[i]);
        f.delete();
    }

    /**
     * Creates or overwrites a file in the test directory and returns it.
     */
    private File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    @Test
    public void systemConfigTypedGettersFromConfigDir() throws Exception {
        // The host value has spaces around it, bad is not a number, and red holds a decimal
        // colour; the text of each drives one getter check below.
        write("server.cfg", "<?xml version=\"1.0\"?>\n<config><db><host> dbhost </host><port>5432</port><bad>12a</bad></db>"
            + "<hosts><host>a</host><host>b</host></hosts><debug>TRUE</debug><start>20261217</start>"
            + "<colors><red>16711680</red></colors><images><open>cfgtest-open.png</open></images></config>");
        write("client.cfg", "<config><name>client</name></config>");
        // The property must be set before the first search, because the finder keeps the directory
        // it finds.
        System.setProperty(ConfigFileFinder.CONFIG_DIR_PROPERTY, dir.getPath());
        // findConfigFile looks in the configured directory and returns null when the name is
        // absent there.
        assertEquals(new File(dir, "client.cfg"), ConfigFileFinder.findConfigFile("client.cfg"));
        assertNull(ConfigFileFinder.findConfigFile("no-such-file.cfg"));

        // an icon resource under /images/ on the class path
        File classes = new File(ConfigTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The image goes under images/ in the test classes directory, so getIcon("open"), which
        // takes the file name from images/open, can load it from the class path.
        File icon = new File(classes, "images/cfgtest-open.png");
        icon.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", icon);
        try {
            // The SERVER config is read from server.cfg in the config directory.
            Config cfg = Config.getSystemConfig(Config.SERVER);
            // Later calls return the same cached instance.
            assertSame(cfg, Config.getSystemConfig(Config.SERVER));
            // The value " dbhost " is trimmed.
            assertEquals("dbhost", cfg.getString("db/host"));
            assertEquals("dflt", cfg.getString("db/user", "dflt"));
            // A missing path gives null without a default, or the default when one is given.
            assertNull(cfg.getString("db/user"));
            assertEquals(Arrays.asList("a", "b"), Arrays.asList(cfg.getStringList("hosts/host")));
            assertEquals(Integer.valueOf(5432), cfg.getInteger("db/port"));
            // "12a" is not an integer, so the default 7 is returned.
            assertEquals(7, cfg.getInteger("db/bad", 7));
            // "TRUE" counts as true.
            assertEquals(Boolean.TRUE, cfg.getBoolean("debug"));
            assertTrue(cfg.getBoolean("missing", true));
            assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20261217"), cfg.getDate("start"));
            // 16711680 is 0xFF0000, which is pure red.
            assertEquals(Color.RED, cfg.getColor("colors/red"));
            ImageIcon img = cfg.getIcon("open");
            assertEquals(3, img.getIconWidth());
            try {
                // Once one type of system config is cached, asking for another type raises
                // IllegalArgumentException.
                Config.getSystemConfig(Config.CLIENT);
                fail("second system config type accepted");
            } catch (IllegalArgumentException expected) {
            }
            // After the caches are cleared, CLIENT may be loaded, and it reads client.cfg.
            resetStatics();
            assertEquals("client", Config.getSystemConfig(Config.CLIENT).getString("name"));
        } finally {
            icon.delete();
        }
    }

    @Test
    public void configPropertiesGetters() throws Exception {
        // Slash paths map to dotted keys (db/host to db.host). The list keys stop at index 1
        // because list.2 is missing, so z at index 3 is not read. The colour 255 is 0x0000FF,
        // blue.
        write("app.properties", "db.host = h1 \ndb.port=99\nlist.0=x\nlist.1=y\nlist.3=z\non=true\nday=20000101\ncolor=255\n");
        System.setProperty(ConfigFileFinder.CONFIG_DIR_PROPERTY, dir.getPath());
        ConfigProperties props = new ConfigProperties("app.properties");
        assertEquals("h1", props.getString("db/host"));
        assertEquals(99, props.getInteger("db/port", 0));
        assertEquals(Arrays.asList("x", "y"), Arrays.asList(props.getStringList("list")));
        assertTrue(props.getBoolean("on", false));
        assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20000101"), props.getDate("day"));
        assertEquals(Color.BLUE, props.getColor("color"));
        try {
            // A missing properties file raises IOException from the constructor.
            new ConfigProperties("no-such.properties");
            fail("missing properties file read");
        } catch (java.io.IOException expected) {
        }
    }

    /** Runs in a child JVM whose working directory is a temp dir (user-<name>.cfg lives there). */
    public static class UserPrefsRun {
        /**
         * Run as the child process; the preferences file is named after "demo" and lives in the
         * working directory.
         */
        public static void main(String[] args) throws Exception {
            UserPreferences.main(args);
            UserPreferences prefs = Config.getUserConfig("demo");
            System.out.println("title=" + prefs.getString("schedule/view/colours/title"));
            // Writes one value of each type, removes title, and sets the host list twice, so only
            // the second list should be stored.
            prefs.setInteger("count", 3);
            prefs.setBoolean("on", true);
            prefs.setDate("day", new SimpleDateFormat("yyyyMMdd").parse("20261217"));
            prefs.setColor("colour", Color.RED);
            prefs.setString("schedule/view/colours/body", "green");
            prefs.clearData("schedule/view/colours/title");
            prefs.setStringList("hosts/host", new String[] { "x" });
            prefs.setStringList("hosts/host", new String[] { "a", "b" });
            // save writes user-demo.cfg into the working directory, which the test reads
            // afterwards.
            prefs.save();
        }
    }

    @Test
    public void userPreferencesReadChangeSave() throws Exception {
        // Starts the same Java runtime as the test, with the test's own class path.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        File file = new File(dir, "user-demo.cfg");
        long[] sizes = new long[2];
        // Two runs: the second loads the file written by the first and saves it again, and both
        // runs must print title=blue.
        for (int i = 0; i < 2; i++) { // the second run reads the saved file and saves the same values
            // directory(dir) sets the child's working directory. redirectErrorStream puts stderr
            // in the same output, so it appears in the failure messages.
            Process p = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                    UserPrefsRun.class.getName()).directory(dir).redirectErrorStream(true).start();
            // The output is read completely before waitFor, so the child cannot block on a full
            // pipe.
            String out = new String(p.getInputStream().readAllBytes());
            assertEquals(out, 0, p.waitFor());
            assertTrue(out, out.contains("title=blue"));
            sizes[i] = file.length();
        }
        // Equal sizes show that a second save of the same values writes the same amount, with no
        // list entries added.
        assertEquals(sizes[0], sizes[1]);

        Config saved = Config.getConfig(file);
        assertEquals("green", saved.getString("schedule/view/colours/body"));
        // After clearData the title path holds no value and gives null.
        assertNull(saved.getString("schedule/view/colours/title", true));
        assertEquals(3, saved.getInteger("count", 0));
        assertTrue(saved.getBoolean("on", false));
        assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20261217"), saved.getDate("day"));
        assertEquals(Color.RED, saved.getColor("colour"));
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(saved.getStringList("hosts/host")));
    }
}
