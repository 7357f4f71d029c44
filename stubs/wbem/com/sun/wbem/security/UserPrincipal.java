/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.security;

import java.security.Principal;

/**
 * A user, named by a user name.
 */
public class UserPrincipal implements Principal {

    private String userName;

    public UserPrincipal(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return userName;
    }
}
