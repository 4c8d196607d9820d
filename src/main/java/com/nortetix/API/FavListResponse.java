/*
 * Holds a parsed favourites reply: a status code, a message and a list of favourite stations. Each
 * station has an id, a reference number, a name, an address and a Coordinates object. Gson fills
 * the nested Coordinates from its own latitude and longitude keys.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FavListResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null rather than empty when the items key is absent.
     */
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
         * The numeric stationId and the text referNo both identify the station; stationId reads 0
         * when missing.
         */
        @SerializedName("stationId")
        @Expose
        private int stationId;
        @SerializedName("referNo")
        @Expose
        private String referNo;
        @SerializedName("stationName")
        @Expose
        private String stationName;
        /**
         * This reply's address key is "stationAddress", while MapResponse stations use "address".
         */
        @SerializedName("stationAddress")
        @Expose
        private String stationAddress;
        @SerializedName("coordinates")
        @Expose
        private Coordinates coordinates;

        public int getStationId() {
            return stationId;
        }

        public String getReferNo() {
            return referNo;
        }

        public String getStationName() {
            return stationName;
        }

        public String getStationAddress() {
            return stationAddress;
        }

        public Coordinates getCoordinates() {
            return coordinates;
        }

        /**
         * Latitude and longitude are Strings here, unlike the Double values in MapResponse.Site.
         * Using them as numbers needs Double.parseDouble, which throws NumberFormatException on
         * non-numeric text and NullPointerException on null.
         */
        public static class Coordinates {

            @SerializedName("latitude")
            @Expose
            private String latitude;
            @SerializedName("longitude")
            @Expose
            private String longitude;

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

        }

    }

}
