/*
 * Holds a parsed promo-code history: a status code, a message and a list of entries, each with an
 * amount, the code used and a date string. Gson fills each entry by key, and the getters return
 * the values unchanged.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PromoCodeHistoryResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("items")
    @Expose
    private ArrayList<Item> items;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public static class Item {

        /**
         * A primitive double, so a missing amount reads 0.0 instead of null, unlike the boxed
         * amounts in the other replies.
         */
        @SerializedName("amount")
        @Expose
        private double amount;
        @SerializedName("promoCode")
        @Expose
        private String promoCode;
        /**
         * The date is raw text and is never parsed here.
         */
        @SerializedName("date")
        @Expose
        private String date;

        public double getAmount() {
            return amount;
        }

        public String getPromoCode() {
            return promoCode;
        }

        public String getDate() {
            return date;
        }

    }

}
