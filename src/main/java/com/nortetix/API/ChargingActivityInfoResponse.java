package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChargingActivityInfoResponse {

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

        @SerializedName("referNo")
        @Expose
        private String referNo;
        @SerializedName("stationName")
        @Expose
        private String stationName;
        @SerializedName("stationAddress")
        @Expose
        private String stationAddress;
        @SerializedName("portName")
        @Expose
        private String portName;
        @SerializedName("level")
        @Expose
        private String level;
        @SerializedName("sessionId")
        @Expose
        private String sessionId;
        @SerializedName("kWhUsed")
        @Expose
        private Double kWhUsed;
        @SerializedName("startDate")
        @Expose
        private String startDate;
        @SerializedName("endDate")
        @Expose
        private String endDate;
        @SerializedName("duration")
        @Expose
        private Double duration;
        @SerializedName("portPrice")
        @Expose
        private Double portPrice;
        @SerializedName("portPriceUnit")
        @Expose
        private String portPriceUnit;
        @SerializedName("cost")
        @Expose
        private Double cost;
        @SerializedName("transactionFee")
        @Expose
        private Double transactionFee;
        @SerializedName("totalAmount")
        @Expose
        private Double totalAmount;
        @SerializedName("currencyCode")
        @Expose
        private String currencyCode;
        @SerializedName("currencySymbol")
        @Expose
        private String currencySymbol;
        @SerializedName("feedbackId")
        @Expose
        private int feedbackId;
        @SerializedName("feedBackCount")
        @Expose
        private int feedBackCount;
        @SerializedName("feedBackComment")
        @Expose
        private String feedBackComment;

        public String getReferNo() {
            return referNo;
        }

        public String getStationName() {
            return stationName;
        }

        public String getStationAddress() {
            return stationAddress;
        }

        public String getPortName() {
            return portName;
        }

        public String getLevel() {
            return level;
        }

        public String getSessionId() {
            return sessionId;
        }

        public Double getkWhUsed() {
            return kWhUsed;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public Double getDuration() {
            return duration;
        }

        public Double getPortPrice() {
            return portPrice;
        }

        public String getPortPriceUnit() {
            return portPriceUnit;
        }

        public Double getCost() {
            return cost;
        }

        public Double getTransactionFee() {
            return transactionFee;
        }

        public Double getTotalAmount() {
            return totalAmount;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public String getCurrencySymbol() {
            return currencySymbol;
        }

        public int getFeedbackId() {
            return feedbackId;
        }

        public int getFeedBackCount() {
            return feedBackCount;
        }

        public String getFeedBackComment() {
            return feedBackComment;
        }

    }

}
