/*
 * Static, app-wide guest contact details plus a charging flag; clear() returns each field to an
 * empty string or false.
 */
package com.nortetix.Class;

public class Guest {
    public static String email = "";
    public static String countryCode = "";
    public static String mobile = "";
    public static String address = "";
    public static String zipCode = "";
    public static boolean charging = false;

    public static void clear() {
        email = "";
        countryCode = "";
        mobile = "";
        address = "";
        zipCode = "";
        charging = false;
    }
}
