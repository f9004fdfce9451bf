/*
 * Writes users and group property files into a temporary directory, which the fixture makes the
 * config directory, and drives the authenticators, role checks and per-thread caller identity
 * against them. Each test builds its file names from its own app name. The setup and teardown
 * bracket every test, so the config directory points at the temporary folder only while a test
 * runs.
 */
package com.jalmedex.security;

import static org.junit.Assert.*;

import com.jalmedex.security.api.UserAuthenticator;
import com.jalmedex.security.authentication.UserAuthenticatorManager;
import com.jalmedex.security.authorization.UserAuthorizationManager;
import com.jalmedex.security.principal.CallerIdentity;
import com.obbetec.config.ConfigDirFixture;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.Principal;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Authentication against users[-app].properties, roles from group[-app].properties, callers per thread. */
public class SecurityFilesTest {
    /**
     * A fresh folder for each test; it becomes the config directory through the fixture.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The file managers cache per app name, so each test uses names of its own. */
    private final String app = "t" + System.nanoTime();

    /**
     * Must run before any manager reads a file, so the lookups resolve in the temporary folder.
     */
    @Before public void setUp() throws Exception { ConfigDirFixture.use(tmp.getRoot()); }
    @After public void tearDown() throws Exception { ConfigDirFixture.restore(); }

    /**
     * Writes the text as the file's whole content, replacing any earlier content, and returns the
     * file so a test can change its time stamp.
     */
    private File write(String name, String text) throws IOException {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /**
     * A non-null principal must be a CallerIdentity equal to the user name; null counts as a
     * refused login.
     */
    private static boolean ok(UserAuthenticator a, String app, String user, String pw) {
        Principal p = a.authenticate(app, user, pw.toCharArray());
        if (p != null) assertEquals(new CallerIdentity(user), p);
        return p != null;
    }

    /**
     * Each authenticator reads the users file of its own app, with suffix p, m or s, and falls
     * back to the global users.properties when the app has none.
     */
    @Test public void authenticatesEachKindAndRereadsChangedFile() throws Exception {
        File plain = write("users-" + app + "p.properties", "alice=secret\n");
        // The m and s files hold stored digests rather than the plain password; the MD5 and SHA
        // authenticators must accept secret against them.
        write("users-" + app + "m.properties", "alice=5ebe2294ecd0e0f08eab7690d2a6ee69\n");
        write("users-" + app + "s.properties", "alice=e5e9fa1ba31ecd1ae84f75caaa474f3a663f05f4\n");
        write("users.properties", "bob=pw\n");

        // The plaintext authenticator compares the file value with the password as given.
        UserAuthenticator p = UserAuthenticatorManager.getAuthenticator("plaintext");
        assertTrue(ok(p, app + "p", "alice", "secret"));
        assertFalse(ok(p, app + "p", "alice", "wrong"));
        assertFalse(ok(p, app + "p", "nobody", "secret"));
        // The default authenticator accepts the plain value too.
        assertTrue(ok(UserAuthenticatorManager.getAuthenticator("default"), app + "p", "alice", "secret"));
        assertTrue(ok(UserAuthenticatorManager.getAuthenticator("MD5"), app + "m", "alice", "secret"));
        // Secret with a capital letter fails, so the check keeps the password's case.
        assertFalse(ok(UserAuthenticatorManager.getAuthenticator("md5"), app + "m", "alice", "Secret"));
        assertTrue(ok(UserAuthenticatorManager.getAuthenticator("sha"), app + "s", "alice", "secret"));
        assertFalse(ok(UserAuthenticatorManager.getAuthenticator("sha"), app + "s", "bob", "pw"));
        // no file for the app: the global users.properties
        assertTrue(ok(p, app + "none", "bob", "pw"));

        // The time stamp is pushed 5 s past the old one so the rewrite counts as a change even
        // when it lands within the same second; the authenticator must then reread the file and
        // drop the old password.
        long before = plain.lastModified();
        write(plain.getName(), "alice=changed\n");
        plain.setLastModified(before + 5000);
        assertFalse(ok(p, app + "p", "alice", "secret"));
        assertTrue(ok(p, app + "p", "alice", "changed"));
    }

    @Test public void rolesFromGroupFile() throws Exception {
        // Each role lists its users separated by commas; *ALL takes in every caller and
        // *ALL-EXCEPT-ANONYMOUS every caller but the anonymous one.
        write("group-" + app + ".properties",
              "admin=bob, alice\neveryone=*ALL\nmembers=*ALL-EXCEPT-ANONYMOUS\n");
        ServerUserManager sum = ServerUserManager.getDefault();
        Principal alice = new CallerIdentity("alice");
        Principal carol = new CallerIdentity("carol");
        // The anonymous identity comes from the same manager that answers the role checks.
        Principal anon = sum.getAnonymousCallerIdentity();

        assertTrue(sum.isCallerInRole(alice, app, "admin"));
        assertTrue(sum.isCallerInRole(alice, app, "admin")); // second time from the sorted list
        assertFalse(sum.isCallerInRole(carol, app, "admin"));
        assertTrue(sum.isCallerInRole(anon, app, "everyone"));
        assertTrue(sum.isCallerInRole(carol, app, "members"));
        assertFalse(sum.isCallerInRole(anon, app, "members"));
        // A null caller is refused even for a role open to all non-anonymous callers.
        assertFalse(sum.isCallerInRole(null, app, "members"));
        assertFalse(sum.isCallerInRole(alice, app, "nosuchrole"));
        // The authorization manager gives the same answers from the same group file; for an app
        // name with no group file, alice holds no admin role.
        assertTrue(UserAuthorizationManager.getInstance().isUserInRole(new CallerIdentity("bob"), app, "admin"));
        assertFalse(UserAuthorizationManager.getInstance().isUserInRole(alice, app + "x", "admin"));
    }

    /**
     * Runs in a new thread so that its identity changes are only seen there.
     */
    @Test public void callerIdentityPerThread() throws Exception {
        final Principal[] seen = new Principal[4];
        Thread t = new Thread() {
            public void run() {
                // Before anything is set, the caller is the default identity.
                seen[0] = UserManager.getCallerIdentity();
                UserManager.setCallerIdentity(new CallerIdentity("alice"));
                seen[1] = UserManager.getCallerIdentity();
                UserManager.setAnonymousCaller();
                seen[2] = UserManager.getCallerIdentity();
                // Clearing the identity and then making the default anonymous gives the anonymous
                // caller.
                UserManager.setCallerIdentity(null);
                UserManager.setDefaultIdentityIsAnonymous(true);
                try {
                    seen[3] = UserManager.getCallerIdentity();
                } finally {
                    // Switched back in finally, so the setting does not outlast this test even if
                    // the read fails.
                    UserManager.setDefaultIdentityIsAnonymous(false);
                }
            }
        };
        t.start();
        t.join();
        // The default identity is named after the user.name system property.
        assertEquals(new CallerIdentity(System.getProperty("user.name")), seen[0]);
        assertEquals(new CallerIdentity("alice"), seen[1]);
        // assertSame: the anonymous caller is one shared instance.
        assertSame(UserManager.getAnonymousCallerIdentity(), seen[2]);
        assertSame(UserManager.getAnonymousCallerIdentity(), seen[3]);
        // this thread never saw alice
        assertNotEquals(new CallerIdentity("alice"), UserManager.getCallerIdentity());
    }
}
