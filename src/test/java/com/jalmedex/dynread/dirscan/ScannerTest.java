/*
 * Exercises DirScanner and FileListScanner against files in a temporary directory created for each
 * test. Each test registers a listener that appends event descriptions to a synchronized Vector,
 * because events arrive on the scanner's own thread. The test then polls that list with waitFor
 * before asserting. Modification times are pushed 5 seconds ahead, so a change is seen whatever
 * the file system's timestamp granularity. Scanners are closed and their threads joined in finally
 * blocks.
 */
package com.jalmedex.dynread.dirscan;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ScannerTest {
    private File dir;

    @Before
    public void makeDir() throws Exception {
        dir = Files.createTempDirectory("t3scan").toFile();
    }

    @After
    public void removeDir() {
        // Deletes only plain files directly inside dir, which is all the tests create.
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }

    private File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    private static void waitFor(List events, int count) throws InterruptedException {
        // Polls at most 100 times at 50 ms, about 5 seconds, and returns silently on timeout; the
        // assertions that follow report the failure.
        for (int i = 0; i < 100 && events.size() < count; i++) Thread.sleep(50);
    }

    @Test
    public void dirScannerReportsNewAndChangedFiles() throws Exception {
        File a = write("a.TXT", "1");
        write("b.log", "1");
        final List events = new Vector();
        DirScanner scanner = new DirScanner(new DirScanEventListener() {
            public void newFile(DirScanner s, File f) { events.add("new " + f.getName()); }
            public void changedFile(DirScanner s, File f) { events.add("changed " + f.getName()); }
        }, dir, 1, ".txt");
        // scan() only records the times: no events
        assertEquals(Arrays.asList(new File[] {a}), Arrays.asList(scanner.scan()));
        assertEquals(0, scanner.scan().length);
        assertTrue(events.isEmpty());

        a.setLastModified(a.lastModified() + 5000);
        write("c.txt", "1");
        scanner.start();
        try {
            waitFor(events, 2);
            List sorted = new ArrayList(events);
            // Sorted so the assertion does not depend on the order in which the two events arrive.
            java.util.Collections.sort(sorted);
            assertEquals(Arrays.asList(new String[] {"changed a.TXT", "new c.txt"}), sorted);
        } finally {
            scanner.close();
            scanner.scanner.join(5000);
        }
        assertFalse(scanner.scanner.isAlive());
    }

    @Test
    public void fileListScannerReportsChangedFiles() throws Exception {
        File a = write("a.cfg", "1");
        File b = write("b.cfg", "1");
        final List events = new Vector();
        FileListScanner scanner = new FileListScanner(new File[] {a, b}, 1, new FileListScanListener() {
            // The list passed in is copied, so the recorded entry keeps what it held at the time
            // of the call.
            public void filesChanged(FileListScanner s, List changed) { events.add(new ArrayList(changed)); }
        });
        b.setLastModified(b.lastModified() + 5000);
        scanner.start();
        try {
            waitFor(events, 1);
            assertEquals(Arrays.asList(new Object[] {Arrays.asList(new File[] {b})}), new ArrayList(events));
        } finally {
            scanner.close();
            scanner.scanner.join(5000);
        }
    }
}
