/*
 * Checks that NetUtilities.initSSL adds its protocol handler package to java.protocol.handler.pkgs
 * one time only, however often it is called, and that a working TLS context is available
 * afterwards. The test restores the global system property in a finally block so that other tests
 * see it unchanged.
 */
package com.jalmedex.utils.net;

import static org.junit.Assert.*;

import java.security.Security;

import javax.net.ssl.SSLContext;

import org.junit.Test;

public class NetUtilitiesTest {

    @Test
    public void initSslRegistersJsseAndHandlerPackageOnce() throws Exception {
        String key = "java.protocol.handler.pkgs";
        String saved = System.getProperty(key);
        try {
            // A preset value shows that initSSL appends its package after a "|" and keeps the
            // existing entry.
            System.setProperty(key, "org.example.handlers");
            NetUtilities.initSSL();
            // The second call must add nothing, so the value still holds exactly two packages.
            NetUtilities.initSSL();
            assertEquals("org.example.handlers|com.sun.net.ssl.internal.www.protocol", System.getProperty(key));
            assertNotNull(Security.getProvider("SunJSSE"));
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, null, null);
            assertNotNull(tls.getSocketFactory());
        } finally {
            // clearProperty is used when the property was unset before, because setProperty does
            // not accept null.
            if (saved == null) System.clearProperty(key); else System.setProperty(key, saved);
        }
    }
}
