/*
 * Holds a parsed RFID request history: a status code, a message and a list of past requests, each
 * with a count, a date string and an order id.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RFIDRequestHistoryResponse {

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
         * A primitive int that reads 0 when absent.
         */
        @SerializedName("count")
        @Expose
        private int count;
        @SerializedName("date")
        @Expose
        private String date;
        /**
         * This uses the same "orderId" key as RFIDRequestResponse.Data, also kept as a String.
         */
        @SerializedName("orderId")
        @Expose
        private String orderId;

        public int getCount() {
            return count;
        }

        public String getDate() {
            return date;
        }

        public String getOrderId() {
            return orderId;
        }

    }

}
