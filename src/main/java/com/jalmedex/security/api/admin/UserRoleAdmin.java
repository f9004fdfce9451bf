package com.jalmedex.security.api.admin;

/**
 * Handles the security device roles administration.
 * With this API, you can add and remove roles from users.
 * 
 */
public interface UserRoleAdmin {

    /**
     * Argument order is username, role, appName, unlike UserPasswordAdmin where most methods take
     * appName first.
     */
    public void addRoleForUser(String username, String role, String appName)
        throws UserAdminException;

    public void removeRoleForUser(String username, String role, String appName)
        throws UserAdminException;

    /**
     * Return the roles of the user.
     */
    public String[] listRolesForUser(String username, String appName)
        throws UserAdminException;
}
