/*
 * One RFID card request: card count, date-time and order id.
 */
package com.nortetix.Class;

public class RFIDRequest {
    public int count = 0;
    public String dateTime = "";
    public String orderId = "";
}
