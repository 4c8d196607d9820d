/*
 * Email and password kept for remember-me, both starting as empty strings.
 */
package com.nortetix.Class;

public class RememberMeCredentials {
    public String email = "";
    public String password = "";
}
