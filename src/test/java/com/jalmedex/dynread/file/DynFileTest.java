/*
 * Checks that DynPropertiesFile and DynTextFile reread their file when it changes on disk and
 * write changes back to it. With dynamic reading off, a DynTextFile keeps its first contents until
 * it is pointed at another file.
 */
package com.jalmedex.dynread.file;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Properties;

import org.junit.Test;

public class DynFileTest {

    private static void write(File f, String text) throws Exception {
        long before = f.lastModified();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        // Each write gets a time strictly later than the one before: if the previous write set
        // 6000 and now is 2000, max gives 6000 and the new time is 11000.
        f.setLastModified(Math.max(before, System.currentTimeMillis()) + 5000);
    }

    @Test
    public void propertiesAndTextFilesRereadChangesAndWriteBack() throws Exception {
        File props = File.createTempFile("t3dyn", ".properties");
        File text = File.createTempFile("t3dyn", ".txt");
        try {
            write(props, "colour=red\n");
            DynPropertiesFile pf = new DynPropertiesFile(props);
            pf.setProperty("shape", "round");
            assertEquals("red", pf.getProperty("colour"));
            write(props, "colour=blue\n");
            assertEquals("blue", pf.getProperty("colour"));
            write(props, "colour=green\n");
            // The stored file must hold both the external colour=green and the new size=9, so
            // setProperty may not save stale cached contents over the disk change.
            pf.setProperty("size", "9");
            Properties stored = new Properties();
            FileInputStream in = new FileInputStream(props);
            stored.load(in);
            in.close();
            assertEquals("green", stored.getProperty("colour"));
            assertEquals("9", stored.getProperty("size"));

            write(text, "first");
            DynTextFile tf = new DynTextFile(text);
            assertEquals("first", tf.getTextData());
            write(text, "second");
            assertEquals("second", tf.getTextData());
            tf.setTextData("third");
            assertEquals("third", tf.getTextData());
            // setTextData must reach the disk, not only the cached text.
            assertEquals("third", new String(java.nio.file.Files.readAllBytes(text.toPath())));

            // read once only when dynamic reading is off
            DynTextFile fixed = new DynTextFile(text, false);
            assertEquals("third", fixed.getTextData());
            write(text, "fourth");
            assertEquals("third", fixed.getTextData());
            // Switching to another file loads it even though dynamic reading is off.
            fixed.setDataFile(props);
            assertTrue(fixed.getTextData().contains("colour=green"));
        } finally {
            props.delete();
            text.delete();
        }
    }
}
