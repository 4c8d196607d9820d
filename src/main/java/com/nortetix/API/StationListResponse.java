/*
 * Models a station list reply in which data is a JSON array of flat records, unlike the detail
 * reply, where data is one object. Each entry joins station identity and address with a single
 * connector's type and name, a vending price and unit, a status notification string and a distance
 * string. Gson fills the fields from the @SerializedName keys, and the getters give read-only
 * access.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StationListResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the key is absent; an empty JSON array gives an empty list.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<Data> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {

        @SerializedName("connectorType")
        @Expose
        private String connectorType;
        @SerializedName("connectorName")
        @Expose
        private String connectorName;
        /**
         * vendingPricePerUnit is a boxed Double and is null if missing; vendingPriceUnit is the
         * separate unit string.
         */
        @SerializedName("vendingPricePerUnit")
        @Expose
        private Double vendingPricePerUnit;
        @SerializedName("vendingPriceUnit")
        @Expose
        private String vendingPriceUnit;
        @SerializedName("statusNotification")
        @Expose
        private String statusNotification;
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
         * The address key here is stationAddress, while the detail and reservation replies use
         * address for the same kind of value.
         */
        @SerializedName("stationAddress")
        @Expose
        private String stationAddress;
        @SerializedName("currencyType")
        @Expose
        private String currencyType;
        @SerializedName("currencySymbol")
        @Expose
        private String currencySymbol;
        /**
         * The key keeps the chagerType spelling used by the detail reply, and the string must
         * match the JSON exactly.
         */
        @SerializedName("chagerType")
        @Expose
        private String chagerType;
        @SerializedName("portQuantity")
        @Expose
        private int portQuantity;
        /**
         * distance arrives as a string, so it must be parsed before sorting by it; compared as
         * text, "10" sorts before "9".
         */
        @SerializedName("distance")
        @Expose
        private String distance;

        public String getConnectorType() {
            return connectorType;
        }

        public String getConnectorName() {
            return connectorName;
        }

        public Double getVendingPricePerUnit() {
            return vendingPricePerUnit;
        }

        public String getVendingPriceUnit() {
            return vendingPriceUnit;
        }

        public String getStatusNotification() {
            return statusNotification;
        }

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

        public String getCurrencyType() {
            return currencyType;
        }

        public String getCurrencySymbol() {
            return currencySymbol;
        }

        public String getChagerType() {
            return chagerType;
        }

        public int getPortQuantity() {
            return portQuantity;
        }

        public String getDistance() {
            return distance;
        }

    }

}
