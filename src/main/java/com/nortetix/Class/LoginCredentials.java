/*
 * Holds an email and password pair, both starting as empty strings.
 */
package com.nortetix.Class;

public class LoginCredentials {
    public String email = "";
    public String password = "";
}
