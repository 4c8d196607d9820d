/*
 * Holds a parsed promo-code reply: a status code, a message and a data object with one amount.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromCodeResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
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

        /**
         * A boxed Double, null when missing, so unboxing it without a check throws.
         */
        @SerializedName("amount")
        @Expose
        private Double amount;

        public Double getAmount() {
            return amount;
        }

    }

}
