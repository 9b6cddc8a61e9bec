/*
 * Holds the string name of the app's custom message-receiving permission.
 */
package com.telsalia.contacts;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_MSG="com.telsalia.contacts.permission.RECEIVE_MSG";
    }
}
