/*
 * Holds a parsed map reply: data is a list of sites, each with a position, a currency and its
 * stations. Each station reuses StationDetailsResponse.Data.Coordinates and
 * StationDetailsResponse.Data.Port, so a key change in those types changes how this reply parses
 * too. Gson builds sites, then stations, then their coordinates and ports by key, and nothing is
 * filtered or checked here.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MapResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Here data is a JSON array of sites, not an object as in most other replies; it is null when
     * the key is missing.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<Site> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Site> getData() {
        return data;
    }

    public static class Site {

        @SerializedName("name")
        @Expose
        private String name;
        /**
         * Site coordinates are boxed Doubles and stay null when absent.
         */
        @SerializedName("latitude")
        @Expose
        private Double latitude;
        @SerializedName("longitude")
        @Expose
        private Double longitude;
        /**
         * Currency is set per site, and its stations carry no currency of their own.
         */
        @SerializedName("currencyCode")
        @Expose
        private String currencyCode;
        @SerializedName("currencySymbol")
        @Expose
        private String currencySymbol;
        /**
         * Null rather than empty when the stations key is missing.
         */
        @SerializedName("stations")
        @Expose
        private ArrayList<Station> stations;

        public String getName() {
            return name;
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public String getCurrencySymbol() {
            return currencySymbol;
        }

        public ArrayList<Station> getStations() {
            return stations;
        }

        public static class Station {

            @SerializedName("stationId")
            @Expose
            private int stationId;
            /**
             * The numeric stationId and the text referNo both identify the station; stationId
             * reads 0 when the key is absent.
             */
            @SerializedName("referNo")
            @Expose
            private String referNo;
            @SerializedName("stationName")
            @Expose
            private String stationName;
            @SerializedName("address")
            @Expose
            private String address;
            @SerializedName("level")
            @Expose
            private String level;
            /**
             * The JSON key is spelled "chagerType", and the field and getter use the same
             * spelling; the key string must stay as is or the value will not be read.
             */
            @SerializedName("chagerType")
            @Expose
            private String chagerType;
            /**
             * Coordinates use the StationDetailsResponse type, so this reply and the station
             * details reply share one shape.
             */
            @SerializedName("coordinates")
            @Expose
            private StationDetailsResponse.Data.Coordinates coordinates;
            /**
             * Ports also come from StationDetailsResponse, and the list is null when the key is
             * missing.
             */
            @SerializedName("ports")
            @Expose
            private ArrayList<StationDetailsResponse.Data.Port> ports;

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

            public String getLevel() {
                return level;
            }

            public String getChagerType() {
                return chagerType;
            }

            public StationDetailsResponse.Data.Coordinates getCoordinates() {
                return coordinates;
            }

            public ArrayList<StationDetailsResponse.Data.Port> getPorts() {
                return ports;
            }

        }

    }

}
