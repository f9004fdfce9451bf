// Stand-in for com.sun.net.ssl.internal.ssl.Provider (the old Sun JSSE provider class, gone from
// the JDK): a provider named "SunJSSE" whose services hand on to the JDK's own JSSE provider.
package com.sun.net.ssl.internal.ssl;

import java.security.NoSuchAlgorithmException;
import java.security.Security;

public final class Provider extends java.security.Provider {

    public Provider() {
        super("SunJSSE", System.getProperty("java.specification.version"),
              "Sun JSSE provider, handing on to the JDK's SunJSSE");
        java.security.Provider jdk = Security.getProvider("SunJSSE");
        if (jdk == null) return;
        for (final Service s : jdk.getServices()) {
            putService(new Service(this, s.getType(), s.getAlgorithm(), s.getClassName(), null, null) {
                public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
                    return s.newInstance(parameter);
                }
            });
        }
    }
}
