/*
 * Holds card and transaction fields for a payment, with account and organisation values copied
 * from static state when the instance is built. Unlike WorldPayRequest, defaultCard here is a
 * Boolean and amount is a Double, both boxed.
 */
package com.nortetix.API;

import com.nortetix.Class.User;
import com.nortetix.Utils.AppConfig;

public class WorldPayPaymentRequest {

    public int accountId = User.accountId;
    public String cardNo = "";
    public String expiryMonth = "";
    public String expiryYear = "";
    public String cardName = "";
    public String cardType = "";
    public Boolean defaultCard = false;
    public String billingAddress1 = "";
    public String billingZipcode = "";
    public String networkTransactionId = "";
    public String transactionId = "";
    public String paymentAccountId = "";
    public Double amount = 0d;
    public String transactionStatus = "";
    public int orgId = AppConfig.ORG_ID;
    public String orgName = AppConfig.ORG_NAME;
}
