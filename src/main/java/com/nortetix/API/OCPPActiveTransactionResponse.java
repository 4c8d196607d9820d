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
        @SerializedName("notify")
        @Expose
        private Boolean notify;

        public ArrayList<Port> getPorts() {
            return ports;
        }

        public Boolean getNotify() {
            return notify;
        }

        public static class Port {

            @SerializedName("id")
            @Expose
            private int id;
            @SerializedName("connector")
            @Expose
            private Connector connector;
            @SerializedName("portPrice")
            @Expose
            private Double portPrice;
            @SerializedName("portPriceUnit")
            @Expose
            private String portPriceUnit;
            @SerializedName("status")
            @Expose
            private Status status;
            @SerializedName("activeTransaction")
            @Expose
            private ActiveTransaction activeTransaction;
            @SerializedName("reservationId")
            @Expose
            private String reservationId;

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

            public ActiveTransaction getActiveTransaction() {
                return activeTransaction;
            }

            public String getReservationId() {
                return reservationId;
            }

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

            public static class Status {

                @SerializedName("status")
                @Expose
                private String status;

                public String getStatus() {
                    return status;
                }

            }

            public static class ActiveTransaction {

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
