/*
 * Postal address holder like Address, without country code or mobile; fields start empty or zero.
 */
package com.nortetix.Class;

public class ShippingAddress {
    public int addressId = 0;
    public String addressLine1 = "";
    public String addressLine2 = "";
    public String city = "";
    public String state = "";
    public String country = "";
    public String zipCode = "";
}
