/*
 * Holds a parsed reply about one charging session: the data object carries the session id, charger
 * type, meter figures, port id, a status notification and a station summary. Gson fills the nested
 * StatusNotification and Station objects from their own keys. Each number is a boxed Double except
 * portId and stationId, so a missing key gives null for the Doubles and 0 for the ints.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChargingSessionResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the data key is absent; check it before reading any session field.
     */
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

        @SerializedName("sessionId")
        @Expose
        private String sessionId;
        @SerializedName("chargerType")
        @Expose
        private String chargerType;
        /**
         * Key and field are both the upper-case "SOC", and the getter is getSOC.
         */
        @SerializedName("SOC")
        @Expose
        private Double SOC;
        /**
         * kWh, duration, spent and miles are boxed Doubles that stay null when missing, so
         * unboxing them needs a null check first.
         */
        @SerializedName("kWh")
        @Expose
        private Double kWh;
        @SerializedName("duration")
        @Expose
        private Double duration;
        @SerializedName("spent")
        @Expose
        private Double spent;
        @SerializedName("miles")
        @Expose
        private Double miles;
        /**
         * A primitive int, so a missing portId reads as 0.
         */
        @SerializedName("portId")
        @Expose
        private int portId;
        /**
         * A nested object, not the top-level int status: its only field is a status string.
         */
        @SerializedName("statusNotification")
        @Expose
        private StatusNotification statusNotification;
        @SerializedName("station")
        @Expose
        private Station station;
        @SerializedName("phone")
        @Expose
        private String phone;

        public String getSessionId() {
            return sessionId;
        }

        public String getChargerType() {
            return chargerType;
        }

        public Double getSOC() {
            return SOC;
        }

        public Double getkWh() {
            return kWh;
        }

        public Double getDuration() {
            return duration;
        }

        public Double getSpent() {
            return spent;
        }

        public Double getMiles() {
            return miles;
        }

        public int getPortId() {
            return portId;
        }

        public StatusNotification getStatusNotification() {
            return statusNotification;
        }

        public Station getStation() {
            return station;
        }

        public String getPhone() {
            return phone;
        }

        /**
         * The notification's status is a String, unlike the outer reply's int status.
         */
        public static class StatusNotification {

            @SerializedName("status")
            @Expose
            private String status;

            public String getStatus() {
                return status;
            }

        }

        /**
         * The station summary for this session reads its address from the key "address" and
         * carries stationType as free text.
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
            /**
             * stationType is never checked against a fixed set of values.
             */
            @SerializedName("stationType")
            @Expose
            private String stationType;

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

            public String getStationType() {
                return stationType;
            }

        }

    }

}
