/*
 * Holds card fields for an account, with the account id copied from User when the instance is
 * built. Every text field, defaultCard included, starts as an empty string.
 */
package com.nortetix.API;

import com.nortetix.Class.User;

public class WorldPayRequest {

    public int accountId = User.accountId;
    public String cardNo = "";
    public String expiryMonth = "";
    public String expiryYear = "";
    public String cardName = "";
    public String cardType = "";
    public String defaultCard = "";
    public String billingAddress1 = "";
    public String billingZipcode = "";
    public String networkTransactionId = "";
    public String transactionId = "";
    public String paymentAccountId = "";
}
