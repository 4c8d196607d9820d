/*
 * Holds a parsed RFID list reply: a status code, a message and a data object that holds the paging
 * numbers limit and total beside the card items. Each item has rfidHex, cardType and orgId. Gson
 * fills the whole tree by key, and nothing checks the items against the totals.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RFIDListResponse {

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
         * Primitive ints that read 0 when absent; for example total 3 with an items list of 2
         * parses without complaint.
         */
        @SerializedName("limit")
        @Expose
        private int limit;
        @SerializedName("total")
        @Expose
        private int total;
        @SerializedName("items")
        @Expose
        private ArrayList<Item> items;

        public int getLimit() {
            return limit;
        }

        public int getTotal() {
            return total;
        }

        public ArrayList<Item> getItems() {
            return items;
        }

        public static class Item {

            /**
             * Kept as the text sent, with no conversion into bytes or numbers.
             */
            @SerializedName("rfidHex")
            @Expose
            private String rfidHex;
            @SerializedName("cardType")
            @Expose
            private String cardType;
            /**
             * A primitive int, so a missing orgId reads 0.
             */
            @SerializedName("orgId")
            @Expose
            private int orgId;

            public String getRfidHex() {
                return rfidHex;
            }

            public String getCardType() {
                return cardType;
            }

            public int getOrgId() {
                return orgId;
            }

        }

    }

}
