/*
 * Checks the version banner ProductInfo builds from product.info in a temporary config directory.
 * ConfigDirFixture switches to that directory before each test and restores the old one after it.
 * The expected banner joins the version and the patch level with a dot, then adds the build
 * number.
 */
package com.jalmedex.config.productinfo;

import static org.junit.Assert.*;

import com.obbetec.config.ConfigDirFixture;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProductInfoTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before public void setUp() throws Exception { ConfigDirFixture.use(tmp.getRoot()); }
    @After public void tearDown() throws Exception { ConfigDirFixture.restore(); }

    /**
     * Replaces the whole product.info in the temporary folder with the given properties text.
     */
    private void write(String text) throws IOException {
        FileWriter w = new FileWriter(new File(tmp.getRoot(), "product.info"));
        w.write(text);
        w.close();
    }

    @Test public void versionBanner() throws Exception {
        write("product.name=Jalmedex Server\nproduct.version=4.5\nproduct.patch.level=2\nproduct.build=123\n");
        assertEquals("Jalmedex Server Version 4.5.2 (build: 123)", ProductInfo.getProductDetails());
        // read afresh each time; a blank patch level is left out
        write("product.name=Jalmedex Server\nproduct.version=4.6\nproduct.patch.level= \nproduct.build=124\n");
        assertEquals("Jalmedex Server Version 4.6 (build: 124)", ProductInfo.getProductDetails());
    }
}
