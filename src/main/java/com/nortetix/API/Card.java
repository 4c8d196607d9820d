/*
 * Describes one saved payment card as sent by the server. It is a top-level type because both
 * CardListResponse.items and AutoReloadResponse.Data.cardList hold it, so a change to any key here
 * changes how both replies parse. Every field other than id is a String, and no value is checked
 * or converted.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Card {

    /**
     * A primitive int, so an absent id reads as 0 and can't be told apart from an id of 0.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("cardNo")
    @Expose
    private String cardNo;
    /**
     * Month and year are kept as the text sent, so "07" keeps its leading zero; parse them before
     * comparing with dates.
     */
    @SerializedName("expiryMonth")
    @Expose
    private String expiryMonth;
    @SerializedName("expiryYear")
    @Expose
    private String expiryYear;
    @SerializedName("cardName")
    @Expose
    private String cardName;
    @SerializedName("cardType")
    @Expose
    private String cardType;
    /**
     * A String rather than a boolean, so callers must compare its text instead of testing it as a
     * flag.
     */
    @SerializedName("defaultCard")
    @Expose
    private String defaultCard;
    @SerializedName("billingZipcode")
    @Expose
    private String billingZipcode;
    @SerializedName("billingAddress1")
    @Expose
    private String billingAddress1;
    @SerializedName("paymentAccountId")
    @Expose
    private String paymentAccountId;
    /**
     * Both transaction ids are opaque strings that this class only carries.
     */
    @SerializedName("networkTransactionId")
    @Expose
    private String networkTransactionId;
    @SerializedName("transactionId")
    @Expose
    private String transactionId;

    public int getId() {
        return id;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardType() {
        return cardType;
    }

    public String getDefaultCard() {
        return defaultCard;
    }

    public String getBillingZipcode() {
        return billingZipcode;
    }

    public String getBillingAddress1() {
        return billingAddress1;
    }

    public String getPaymentAccountId() {
        return paymentAccountId;
    }

    public String getNetworkTransactionId() {
        return networkTransactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

}
