/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.security;

import java.security.Principal;

/**
 * The user running this process, who connects with no user name and no password.
 */
public class LocalUserPrincipal implements Principal {

    public String getName() {
        return System.getProperty("user.name");
    }
}
