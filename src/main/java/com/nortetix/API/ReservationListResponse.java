/*
 * Models the JSON reply to a reservation list request: a numeric status, a message, and an items
 * array in which each reservation carries its port and a nested summary of its station. Gson fills
 * every field by reflection from the @SerializedName keys, and callers only read through the
 * getters. A key missing from the JSON leaves its field at the Java default, so numbers read 0 and
 * strings, lists and the nested station read null.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReservationListResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the JSON has no items key, so check it before iterating; an empty JSON array gives
     * an empty list.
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

        @SerializedName("reservationId")
        @Expose
        private String reservationId;
        @SerializedName("idTag")
        @Expose
        private String idTag;
        /**
         * endTime is kept as the server's string with no parsing here.
         */
        @SerializedName("endTime")
        @Expose
        private String endTime;
        @SerializedName("portId")
        @Expose
        private int portId;
        @SerializedName("portName")
        @Expose
        private String portName;
        @SerializedName("station")
        @Expose
        private Station station;

        public String getReservationId() {
            return reservationId;
        }

        public String getIdTag() {
            return idTag;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getPortId() {
            return portId;
        }

        public String getPortName() {
            return portName;
        }

        public Station getStation() {
            return station;
        }

        /**
         * A shorter station shape than StationDetailsResponse.Data, with only id, reference
         * number, name and address.
         */
        public static class Station {

            @SerializedName("stationId")
            @Expose
            private int stationId;
            @SerializedName("referNo")
            @Expose
            private String referNo;
            @SerializedName("stationName")
            @Expose
            private String stationName;
            @SerializedName("address")
            @Expose
            private String address;

            public int getStationId() {
                return stationId;
            }

            public String getReferNo() {
                return referNo;
            }

            public String getStationName() {
                return stationName;
            }

            public String getAddress() {
                return address;
            }

        }

    }

}
