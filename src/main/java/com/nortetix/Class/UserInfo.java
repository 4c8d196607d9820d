/*
 * Mutable holder of user account fields, each starting as an empty string.
 */
package com.nortetix.Class;

public class UserInfo {
    public String userId = "";
    public String firstName = "";
    public String lastName = "";
    public String email = "";
    public String password = "";
    public String role = "";
}
