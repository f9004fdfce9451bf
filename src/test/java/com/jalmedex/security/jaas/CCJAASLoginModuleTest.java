/*
 * Logs in through a JAAS LoginContext whose configuration names CCJAASLoginModule, checking the
 * passwords against a users file for this test's app. A successful login puts exactly one
 * CallerIdentity into the Subject and logout removes it. A wrong password or a missing password is
 * refused and leaves the Subject without principals. The thread's caller identity is set only
 * inside a try and cleared in its finally.
 */
package com.jalmedex.security.jaas;

import static org.junit.Assert.*;

import com.jalmedex.security.UserManager;
import com.jalmedex.security.principal.CallerIdentity;
import com.obbetec.config.ConfigDirFixture;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** JAAS login through a configuration naming CCJAASLoginModule. */
public class CCJAASLoginModuleTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A unique app name per test, so cached users files from other tests are not used.
     */
    private final String app = "t" + System.nanoTime();

    /**
     * Any login name given to the LoginContext gets the same single REQUIRED entry, with the app
     * name passed as the module option "app".
     */
    private final Configuration config = new Configuration() {
        public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
            return new AppConfigurationEntry[] { new AppConfigurationEntry(
                CCJAASLoginModule.class.getName(),
                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                Collections.singletonMap("app", app)) };
        }
    };

    /**
     * The fixture must point at the folder before the users file is written and read; alice's
     * password is secret.
     */
    @Before public void setUp() throws Exception {
        ConfigDirFixture.use(tmp.getRoot());
        FileWriter w = new FileWriter(new File(tmp.getRoot(), "users-" + app + ".properties"));
        w.write("alice=secret\n");
        w.close();
    }

    @After public void tearDown() throws Exception { ConfigDirFixture.restore(); }

    @Test public void loginCommitLogout() throws Exception {
        Subject subject = new Subject();
        // The handler is given the user name and password directly.
        LoginContext lc = new LoginContext("cc", subject, new CCStandardJAASCallbackHandler("alice", "secret".toCharArray()), config);
        lc.login();
        // After login the subject holds only alice's CallerIdentity.
        assertEquals(Collections.singleton(new CallerIdentity("alice")), subject.getPrincipals());
        lc.logout();
        // Logout removes the principal added at login.
        assertTrue(subject.getPrincipals().isEmpty());
    }

    @Test public void refusals() throws Exception {
        Subject subject = new Subject();
        try {
            // A wrong password must end in FailedLoginException.
            new LoginContext("cc", subject, new CCStandardJAASCallbackHandler("alice", "wrong".toCharArray()), config).login();
            fail("wrong password logged in");
        } catch (FailedLoginException expected) {
        }
        // A failed login adds nothing to the subject.
        assertTrue(subject.getPrincipals().isEmpty());

        // with no arguments the handler gives the thread's caller name but knows no password
        UserManager.setCallerIdentity(new CallerIdentity("alice"));
        try {
            NameCallback name = new NameCallback("user: ");
            // Filling a NameCallback gives the name of the thread's current caller.
            new CCStandardJAASCallbackHandler().handle(new Callback[] { name });
            assertEquals("alice", name.getName());
            // The same handler offers no password, so the login must fail with some
            // LoginException.
            new LoginContext("cc", subject, new CCStandardJAASCallbackHandler(), config).login();
            fail("logged in without a password");
        } catch (LoginException expected) {
        } finally {
            // Cleared in finally so alice does not stay the caller for later tests on this thread.
            UserManager.setCallerIdentity(null);
        }
        assertTrue(subject.getPrincipals().isEmpty());
    }
}
