/*
 * Holds a parsed reply about a station's ports: data lists ports with their live transactions and
 * carries a notify flag. Each Port extends StationDetailsResponse.Data.Port, and Gson also fills
 * fields declared in superclasses, so each port object is read with the inherited fields plus the
 * transaction and reservation added here.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OCPPActiveTransactionResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the data key is absent; both getters need it non-null.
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

        @SerializedName("ports")
        @Expose
        private ArrayList<Port> ports;
        /**
         * A Boolean that is null when absent, so unboxing it in a condition throws
         * NullPointerException.
         */
        @SerializedName("notify")
        @Expose
        private Boolean notify;

        public ArrayList<Port> getPorts() {
            return ports;
        }

        public Boolean getNotify() {
            return notify;
        }

        // A station port (see StationDetailsResponse) with its live transaction
        public static class Port extends StationDetailsResponse.Data.Port {

            /**
             * Null when the port's JSON has no activeTransaction object, so check it before
             * reading the transaction's status or flag.
             */
            @SerializedName("activeTransaction")
            @Expose
            private ActiveTransaction activeTransaction;
            /**
             * The reservation id is kept as an opaque string.
             */
            @SerializedName("reservationId")
            @Expose
            private String reservationId;

            public ActiveTransaction getActiveTransaction() {
                return activeTransaction;
            }

            public String getReservationId() {
                return reservationId;
            }

            public static class ActiveTransaction {

                /**
                 * The transaction status is a String, separate from the reply's int status; flag
                 * is a nullable Boolean.
                 */
                @SerializedName("status")
                @Expose
                private String status;
                @SerializedName("flag")
                @Expose
                private Boolean flag;

                public String getStatus() {
                    return status;
                }

                public Boolean getFlag() {
                    return flag;
                }

            }

        }

    }

}
