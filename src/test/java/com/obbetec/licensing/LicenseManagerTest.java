package com.obbetec.licensing;

import static org.junit.Assert.*;

import com.obbetec.config.ConfigDirFixture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licence check refuses everything made up here; these tests follow each path up to that
 * refusal, and the limits a licence hands out.
 */
public class LicenseManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File licenses;
    private String csHome;

    @Before public void setUp() throws Exception {
        licenses = tmp.newFolder("Licenses");
        ConfigDirFixture.use(licenses);
        csHome = System.getProperty("cs.home");
        System.setProperty("cs.home", tmp.newFolder("bin").getPath());
    }

    @After public void tearDown() throws Exception {
        if (csHome == null) System.clearProperty("cs.home");
        else System.setProperty("cs.home", csHome);
        ConfigDirFixture.restore();
    }

    private void write(String name, String text) throws IOException {
        FileWriter w = new FileWriter(new File(licenses, name));
        w.write(text);
        w.close();
    }

    private static String refusal(String[] names) throws LicensingException {
        try {
            LicenseManager.getLicense(names);
        } catch (NoLicenseFoundException nlfe) {
            return "none";
        } catch (InvalidLicenseException ile) {
            return ile.getMessage();
        }
        throw new AssertionError("licence accepted");
    }

    private static final String FIELDS =
        "product.code = CPC-DEV-1\nlicense.owner = Test Ltd\nserial.number = 42\nusage.limit = 5\n";

    @Test public void getLicenseRefuses() throws Exception {
        assertEquals("none", refusal(new String[] { "cclicense.txt" }));
        write("cclicense.txt", FIELDS + "license.key = 0123-4567-89ab-cdef\n");
        assertTrue(refusal(new String[] { "cclicense.txt" }).startsWith("Illegal license modification"));
        write("bad.txt", FIELDS + "license.key = zz-yy\n");
        assertTrue(refusal(new String[] { "bad.txt" }).startsWith("License key contains Illegal character"));
        // the first name is missing, the second is read (and refused at its key)
        assertTrue(refusal(new String[] { "missing.txt", "cclicense.txt" }).startsWith("Illegal license"));
        assertEquals("none", refusal(new String[] { "missing.txt", "missing2.txt" }));

        assertFalse(LicenseManager.checkLicense("CPC-DEV-1", "42", "Test Ltd", null, "0123456789abcdef", "1", "5"));
        assertFalse(LicenseManager.checkLicense("CPC-DEV-1", "42", "Test Ltd", null, "xyz!", "1", "5"));
    }

    @Test public void writtenLicenseIsReadUpToTheKeyCheck() throws Exception {
        String path = new File(licenses, "w.txt").getPath();
        LicenseManager.writeLicense("CPC-DEV-1", "42", "Test Ltd", "01-Jan-2099", "00ff", "5", "2", path);
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(path);
        p.load(in);
        in.close();
        assertEquals("01-Jan-2099", p.getProperty("expiration.date"));
        assertEquals("2", p.getProperty("number.of.cpus"));
        assertTrue(refusal(new String[] { "w.txt" }).startsWith("Illegal license modification"));

        // its limits are parsed before the key is checked
        LicenseManager.writeLicense("CPC-DEV-1", "42", "Test Ltd", null, "00ff", "many", "2", path);
        assertEquals("Bad limit usage.limit value: many", refusal(new String[] { "w.txt" }));
    }

    @Test public void combinedLicenseIsSplit() throws Exception {
        write("license.txt",
              "product.code = CPS-DEV-1\nlicense.owner = Test Ltd\nlicense.key = 00\n"
            + "product.code = CPC-DEV-1\nlicense.owner = Test Ltd\nserial.number = 42\nlicense.key = 11\n");
        LicenseManager.checkCombinedLicense();
        Properties cc = new Properties(), cs = new Properties();
        FileInputStream in = new FileInputStream(new File(licenses, "cclicense.txt"));
        cc.load(in);
        in.close();
        in = new FileInputStream(new File(licenses, "cslicense.txt"));
        cs.load(in);
        in.close();
        assertEquals("CPC-DEV-1", cc.getProperty("product.code"));
        assertEquals("42", cc.getProperty("serial.number"));
        assertEquals("CPS-DEV-1", cs.getProperty("product.code"));
        assertEquals("000", cs.getProperty("serial.number")); // studio defaults filled in
        assertFalse(new File(licenses, "license.txt").exists());
        assertTrue(new File(licenses, "license.txt.bak").exists());
        assertTrue(refusal(new String[] { "cclicense.txt" }).startsWith("Illegal license"));
    }

    @Test public void limits() throws Exception {
        // the limiters themselves: a License is only had behind the key check, which no test passes
        Limit unlimited = new UnlimitedLimiter("not.in.licence");
        assertEquals("UNLIMITED", unlimited.getLimitValueAsString());
        for (int i = 0; i < 100; i++) unlimited.acquire();
        unlimited.release();

        Limit limit = new Limiter("usage.limit", 2);
        limit.setDisplayName("Users");
        limit.acquire();
        limit.acquire();
        final Thread waiting = Thread.currentThread();
        Thread interrupter = new Thread() {
            public void run() {
                try { Thread.sleep(300); } catch (InterruptedException e) { }
                waiting.interrupt();
            }
        };
        interrupter.start();
        long start = System.currentTimeMillis();
        try {
            limit.acquire();
            fail("third permit of two acquired");
        } catch (LimitTimeoutException expected) {
            assertTrue(expected.getMessage().endsWith("Users"));
        } finally {
            interrupter.join();
            Thread.interrupted();
        }
        assertTrue(System.currentTimeMillis() - start >= 250); // it waited for a permit
        limit.release();
        limit.acquire();
    }
}
