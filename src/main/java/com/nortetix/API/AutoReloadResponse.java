/*
 * Holds a parsed auto-reload reply: a status code and message, plus a data object with the reload
 * amounts, the card and payment references, a flag and the saved cards. Gson fills every field
 * from the key in its @SerializedName, and there are no setters, so the values stay as received.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AutoReloadResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Stays null when the reply has no data key, so check it before calling any Data getter.
     */
    @SerializedName("data")
    @Expose
    private Data data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("id")
        @Expose
        private int id;
        /**
         * Both amounts are boxed Doubles, null rather than 0.0 when their keys are missing.
         */
        @SerializedName("amount")
        @Expose
        private Double amount;
        @SerializedName("recurringAmount")
        @Expose
        private Double recurringAmount;
        @SerializedName("cardNo")
        @Expose
        private String cardNo;
        @SerializedName("paymentId")
        @Expose
        private String paymentId;
        /**
         * A Boolean with three states: true, false, or null when absent; writing if (getFlag())
         * unboxes it and throws on null.
         */
        @SerializedName("flag")
        @Expose
        private Boolean flag;
        /**
         * Uses the top-level Card type, so renaming a key in Card changes this list too; null, not
         * empty, when the key is missing.
         */
        @SerializedName("cardList")
        @Expose
        private ArrayList<Card> cardList;

        public int getId() {
            return id;
        }

        public Double getAmount() {
            return amount;
        }

        public Double getRecurringAmount() {
            return recurringAmount;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getPaymentId() {
            return paymentId;
        }

        public Boolean getFlag() {
            return flag;
        }

        public ArrayList<Card> getCardList() {
            return cardList;
        }

    }

}
