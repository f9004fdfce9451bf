package com.jalmedex.security.api.admin;

/**
 * Administrates the authentication side of things.
 * These are the methods by which they add or remove users
 * from the system.
 * 
 */
public interface UserPasswordAdmin {

    /**
     * Here appName comes first, while isUserRegistered takes username first. isUserRegistered
     * returns nothing, so its answer can only come as a UserAdminException.
     */
    public void addUser(String appName, String username, char[] password) 
        throws UserAdminException;

    public void removeUser(String appName, String username, char[] password) 
        throws UserAdminException;

    public void changePassword(String appName, String username, 
        char[] oldPassword, char[] newPassword) throws UserAdminException;

    /**
     * Return the users registered for the application.
     */
    public String[] listUsers(String appName) throws UserAdminException;

    /**
     * Check whether the user is registered.
     */
    public void isUserRegistered(String username, String appName) throws UserAdminException;
}
