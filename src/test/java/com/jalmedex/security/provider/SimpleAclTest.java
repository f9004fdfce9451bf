/*
 * Writes ACL property files for a unique app and checks the two policy controllers against them.
 * Keys join app, service and operation with a double dash, and a lookup takes the most specific
 * key that exists. The operation-based controller reads true or false, and the role-based one
 * reads a comma-separated role list. With no file for the app, neither controller requires a
 * check.
 */
package com.jalmedex.security.provider;

import static org.junit.Assert.*;

import com.jalmedex.security.api.AuthorizationPolicyController;
import com.obbetec.config.ConfigDirFixture;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ACL policy from acl-opcheck[-app] and acl-reqroles[-app] files: the most specific name wins. */
public class SimpleAclTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final String app = "t" + System.nanoTime();

    @Before public void setUp() throws Exception { ConfigDirFixture.use(tmp.getRoot()); }
    @After public void tearDown() throws Exception { ConfigDirFixture.restore(); }

    private void write(String name, String text) throws IOException {
        FileWriter w = new FileWriter(new File(tmp.getRoot(), name));
        w.write(text);
        w.close();
    }

    @Test public void operationBased() throws Exception {
        // Traced: svc/op2 has no key of its own and falls to app--svc=true; svc/op1 has its own
        // false; other/op falls to app=false.
        write("acl-opcheck-" + app + ".properties",
              app + "=false\n" + app + "--svc=true\n" + app + "--svc--op1=false\n");
        AuthorizationPolicyController acl = SimpleAclOperationBased.getInstance();
        assertTrue(acl.isAclCheckRequired(app, "svc", "op2"));
        assertFalse(acl.isAclCheckRequired(app, "svc", "op1"));
        assertFalse(acl.isAclCheckRequired(app, "other", "op"));
        // again, now from the values cached at each level
        assertTrue(acl.isAclCheckRequired(app, "svc", "op2"));
        assertFalse(acl.isAclCheckRequired(app, "other", "op"));
        // For an operation that needs a check, the operation-based details are the OPCHECK
        // constant.
        assertArrayEquals(AuthorizationPolicyController.OPCHECK, acl.getAclCheckDetails(app, "svc", "op3"));
        // no file at all: no check
        assertFalse(acl.isAclCheckRequired(app + "x", "svc", "op"));
    }

    @Test public void roleBased() throws Exception {
        // The value is split at commas and trimmed, so "clerk, manager" gives two roles; an empty
        // value names no roles.
        write("acl-reqroles-" + app + ".properties",
              app + "=admin\n" + app + "--svc=clerk, manager\n" + app + "--svc--open=\n");
        AuthorizationPolicyController acl = SimpleAclRoleBased.getInstance();
        assertArrayEquals(new String[] { "clerk", "manager" }, acl.getAclCheckDetails(app, "svc", "op"));
        // other has no service key, so the app-level admin applies.
        assertArrayEquals(new String[] { "admin" }, acl.getAclCheckDetails(app, "other", "op"));
        assertTrue(acl.isAclCheckRequired(app, "svc", "op"));
        // The empty value for svc--open overrides the service's roles: no check and null details.
        assertFalse(acl.isAclCheckRequired(app, "svc", "open"));
        assertNull(acl.getAclCheckDetails(app, "svc", "open"));
        // An app with no file gives null details.
        assertNull(acl.getAclCheckDetails(app + "x", "svc", "op"));
    }
}
