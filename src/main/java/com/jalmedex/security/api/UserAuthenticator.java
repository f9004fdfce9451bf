package com.jalmedex.security.api;

import java.security.Principal;

/**
 * This class is intended to be the one that authenticates users
 * e.g. does the password match.
 */
public interface UserAuthenticator {

    public void init();

    public void close();

    /**
     * The password is a char array so the caller can overwrite it after the call instead of
     * leaving an immutable String behind.
     */
    public Principal authenticate(String app, String username, char[] password);

    /**
     * Whether unsuccessful authentications are reported.
     */
    public boolean getReportAuthenticationFailures();

    /**
     * Report cases where authentication is not successful.
     */
    public void setReportAuthenticationFailures(boolean b);
}
