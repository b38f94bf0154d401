/*
 * Holds the system property key for the user name, shared with the activator.
 */
package com.solvevan.esic.cti.ctiplugin;

public class CtiConstante {

    /**
     *Constante KEY_USER_NAME
     */
    public static final String KEY_USER_NAME = "windows.user.name";
}
