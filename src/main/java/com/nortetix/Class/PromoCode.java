/*
 * A promo code with its amount and date-time, starting empty or zero.
 */
package com.nortetix.Class;

public class PromoCode {
    public double amount = 0.00;
    public String code = "";
    public String dateTime = "";
}
