/*
 * One RFID card by hex value, card type, status and org id.
 */
package com.nortetix.Class;

public class RFIDCard {
    public String rfidHex = "";
    public String cardType = "";
    public String status = "";
    public int orgId = 0;
}
