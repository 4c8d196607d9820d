/*
 * Holds a parsed vehicle-list reply: a status code, a message and a list of vehicle entries, each
 * with an id, year, make, model, connector type and vehicle type. Gson fills every field by key,
 * and the getters return what was received.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EVListResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null rather than empty when the items key is missing.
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
         * A primitive int that reads 0 when the key is absent.
         */
        @SerializedName("id")
        @Expose
        private int id;
        /**
         * Year is a String, so sorting or comparing years as numbers needs Integer.parseInt, which
         * throws NumberFormatException on non-numeric text.
         */
        @SerializedName("year")
        @Expose
        private String year;
        @SerializedName("make")
        @Expose
        private String make;
        @SerializedName("model")
        @Expose
        private String model;
        /**
         * Connector and vehicle types are kept as free text, with no check against known values.
         */
        @SerializedName("connectorType")
        @Expose
        private String connectorType;
        @SerializedName("vehicleType")
        @Expose
        private String vehicleType;

        public int getId() {
            return id;
        }

        public String getYear() {
            return year;
        }

        public String getMake() {
            return make;
        }

        public String getModel() {
            return model;
        }

        public String getConnectorType() {
            return connectorType;
        }

        public String getVehicleType() {
            return vehicleType;
        }

    }

}
