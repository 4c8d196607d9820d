/*
 * Models a JSON reply that lists shipping addresses: status and message, then an items array in
 * which each entry has an id, one address line, city, state, country and zip code. Gson fills the
 * fields from the @SerializedName keys, and callers read them through getters only.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShippingAddressListResponse {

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
         * addressId is a primitive int and reads 0 if the key is missing.
         */
        @SerializedName("addressId")
        @Expose
        private int addressId;
        @SerializedName("addressLine1")
        @Expose
        private String addressLine1;
        @SerializedName("city")
        @Expose
        private String city;
        @SerializedName("state")
        @Expose
        private String state;
        @SerializedName("country")
        @Expose
        private String country;
        /**
         * zipCode is a string, so leading zeros and letters in postal codes survive the mapping.
         */
        @SerializedName("zipCode")
        @Expose
        private String zipCode;

        public int getAddressId() {
            return addressId;
        }

        public String getAddressLine1() {
            return addressLine1;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getCountry() {
            return country;
        }

        public String getZipCode() {
            return zipCode;
        }

    }

}
