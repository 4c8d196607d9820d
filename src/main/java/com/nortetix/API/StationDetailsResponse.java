/*
 * Models the full detail reply for one station: status and message, then a data object with
 * identity, location, pricing, flags and nested lists. Nested static classes mirror the nested
 * JSON objects: coordinates, site currency and parking, notes, provision times, and each port's
 * connector, price and status, plus the shared RatingsAndReview entries. Gson builds the whole
 * tree by reflection from the @SerializedName keys, and with no setters every value comes from the
 * JSON. Fields declared as boxed types (Double, Boolean) read null when a key is missing, while
 * primitive int fields read 0, so callers that unbox must check for null first.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StationDetailsResponse {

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
        /**
         * Coordinates keeps latitude and longitude as strings, so they must be parsed before any
         * numeric use.
         */
        @SerializedName("coordinates")
        @Expose
        private Coordinates coordinates;
        @SerializedName("site")
        @Expose
        private Site site;
        @SerializedName("level")
        @Expose
        private String level;
        /**
         * portQuantity is its own count from the server and is not computed from the size of
         * ports, so the two can differ.
         */
        @SerializedName("portQuantity")
        @Expose
        private int portQuantity;
        @SerializedName("operatedBy")
        @Expose
        private String operatedBy;
        @SerializedName("ownedBy")
        @Expose
        private String ownedBy;
        /**
         * Boxed Double: null when the reply has no rating key, while an explicit zero in the JSON
         * gives 0.0.
         */
        @SerializedName("rating")
        @Expose
        private Double rating;
        @SerializedName("stationType")
        @Expose
        private String stationType;
        @SerializedName("stationMode")
        @Expose
        private String stationMode;
        @SerializedName("stationStatus")
        @Expose
        private String stationStatus;
        @SerializedName("capacity")
        @Expose
        private String capacity;
        @SerializedName("chagerType")
        @Expose
        private String chagerType;
        /**
         * ada holds the server's string unchanged.
         */
        @SerializedName("ada")
        @Expose
        private String ada;
        /**
         * transactionFee and reservationFee are boxed Doubles; unboxing either one when its key is
         * absent throws a NullPointerException.
         */
        @SerializedName("transactionFee")
        @Expose
        private Double transactionFee;
        /**
         * reservation, favourite and notify are boxed Booleans, so each has three states: true,
         * false, or null when the key is missing.
         */
        @SerializedName("reservation")
        @Expose
        private Boolean reservation;
        @SerializedName("reservationFee")
        @Expose
        private Double reservationFee;
        @SerializedName("favourite")
        @Expose
        private Boolean favourite;
        @SerializedName("notify")
        @Expose
        private Boolean notify;
        /**
         * Notes wraps a single text field because the JSON nests it as an object rather than as a
         * plain string.
         */
        @SerializedName("notes")
        @Expose
        private Notes notes;
        @SerializedName("stationProvision")
        @Expose
        private StationProvision stationProvision;
        /**
         * ports and ratingsAndReview are null, not empty, when their keys are absent; they become
         * empty lists only for an empty JSON array.
         */
        @SerializedName("ports")
        @Expose
        private ArrayList<Port> ports;
        /**
         * Each element is the top-level RatingsAndReview class, shared with other code rather than
         * nested here.
         */
        @SerializedName("ratingsAndReview")
        @Expose
        private ArrayList<RatingsAndReview> ratingsAndReview;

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

        public Coordinates getCoordinates() {
            return coordinates;
        }

        public Site getSite() {
            return site;
        }

        public String getLevel() {
            return level;
        }

        public int getPortQuantity() {
            return portQuantity;
        }

        public String getOperatedBy() {
            return operatedBy;
        }

        public String getOwnedBy() {
            return ownedBy;
        }

        public Double getRating() {
            return rating;
        }

        public String getStationType() {
            return stationType;
        }

        public String getStationMode() {
            return stationMode;
        }

        public String getStationStatus() {
            return stationStatus;
        }

        public String getCapacity() {
            return capacity;
        }

        public String getChagerType() {
            return chagerType;
        }

        public String getAda() {
            return ada;
        }

        public Double getTransactionFee() {
            return transactionFee;
        }

        public Boolean getReservation() {
            return reservation;
        }

        public Double getReservationFee() {
            return reservationFee;
        }

        public Boolean getFavourite() {
            return favourite;
        }

        public Boolean getNotify() {
            return notify;
        }

        public Notes getNotes() {
            return notes;
        }

        public StationProvision getStationProvision() {
            return stationProvision;
        }

        public ArrayList<Port> getPorts() {
            return ports;
        }

        public ArrayList<RatingsAndReview> getRatingsAndReview() {
            return ratingsAndReview;
        }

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

        /**
         * Site groups the currency symbol and code with the parking type, price and notes;
         * parkingPrice is boxed and may be null.
         */
        public static class Site {

            @SerializedName("currencySymbol")
            @Expose
            private String currencySymbol;
            @SerializedName("currencyCode")
            @Expose
            private String currencyCode;
            @SerializedName("parkingType")
            @Expose
            private String parkingType;
            @SerializedName("parkingPrice")
            @Expose
            private Double parkingPrice;
            @SerializedName("parkingPriceNotes")
            @Expose
            private String parkingPriceNotes;

            public String getCurrencySymbol() {
                return currencySymbol;
            }

            public String getCurrencyCode() {
                return currencyCode;
            }

            public String getParkingType() {
                return parkingType;
            }

            public Double getParkingPrice() {
                return parkingPrice;
            }

            public String getParkingPriceNotes() {
                return parkingPriceNotes;
            }

        }

        public static class Notes {

            @SerializedName("text")
            @Expose
            private String text;

            public String getText() {
                return text;
            }

        }

        /**
         * StationProvision keeps startTime and endTime as unparsed strings.
         */
        public static class StationProvision {

            @SerializedName("startTime")
            @Expose
            private String startTime;
            @SerializedName("endTime")
            @Expose
            private String endTime;

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }

        }

        /**
         * Port mirrors one entry of the ports array; connector and status are nested JSON objects,
         * so each has its own class with getters.
         */
        public static class Port {

            @SerializedName("id")
            @Expose
            private int id;
            @SerializedName("connector")
            @Expose
            private Connector connector;
            /**
             * portPrice is boxed and may be null; its unit comes separately in portPriceUnit.
             */
            @SerializedName("portPrice")
            @Expose
            private Double portPrice;
            @SerializedName("portPriceUnit")
            @Expose
            private String portPriceUnit;
            @SerializedName("status")
            @Expose
            private Status status;

            public int getId() {
                return id;
            }

            public Connector getConnector() {
                return connector;
            }

            public Double getPortPrice() {
                return portPrice;
            }

            public String getPortPriceUnit() {
                return portPriceUnit;
            }

            public Status getStatus() {
                return status;
            }

            /**
             * Connector pairs name with displayName, both strings as the server sends them.
             */
            public static class Connector {

                @SerializedName("name")
                @Expose
                private String name;
                @SerializedName("displayName")
                @Expose
                private String displayName;

                public String getName() {
                    return name;
                }

                public String getDisplayName() {
                    return displayName;
                }

            }

            /**
             * Status wraps a single string under a second status key, so a port's state reads as
             * getStatus().getStatus().
             */
            public static class Status {

                @SerializedName("status")
                @Expose
                private String status;

                public String getStatus() {
                    return status;
                }

            }

        }

    }

}
