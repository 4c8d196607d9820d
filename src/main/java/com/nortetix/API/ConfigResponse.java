/*
 * Holds the parsed reply of getConfig: a status code and message plus a Data block with the app
 * version, tax rates and prices. Gson fills the private fields directly by reflection under the
 * @SerializedName keys, so the getters and setters serve app code only. @Expose takes effect only
 * with a Gson set to exclude unexposed fields; the default Gson ignores it.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigResponse {

    /**
     * status is a primitive int, so a reply without it reads as 0, whereas the boxed fields below
     * stay null when their key is absent.
     */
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

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        /**
         * JSON keys can differ in case from the fields, e.g. rfidprice maps to rfidPrice, so
         * renaming a field is harmless but the annotation value must match the server exactly.
         */
        @SerializedName("appVersion")
        @Expose
        private String appVersion;
        @SerializedName("gst")
        @Expose
        private GST GST;
        /**
         * Amounts are Double, so callers that unbox them must handle null when the server omits a
         * key.
         */
        @SerializedName("payAsYouGoProcessingFee")
        @Expose
        private Double payAsYouGoProcessingFee;
        @SerializedName("payAsYouGoPreAuthorizationAmount")
        @Expose
        private Double payAsYouGoPreAuthorizationAmount;
        @SerializedName("rfidprice")
        @Expose
        private Double rfidPrice;
        @SerializedName("fobprice")
        @Expose
        private Double fobPrice;
        @SerializedName("rfidlimitPerOrder")
        @Expose
        private Integer rfidLimitPerOrder;

        public Double getPayAsYouGoProcessingFee() {
            return payAsYouGoProcessingFee;
        }

        public void setPayAsYouGoProcessingFee(Double payAsYouGoProcessingFee) {
            this.payAsYouGoProcessingFee = payAsYouGoProcessingFee;
        }

        public Double getPayAsYouGoPreAuthorizationAmount() {
            return payAsYouGoPreAuthorizationAmount;
        }

        public void setPayAsYouGoPreAuthorizationAmount(Double payAsYouGoPreAuthorizationAmount) {
            this.payAsYouGoPreAuthorizationAmount = payAsYouGoPreAuthorizationAmount;
        }

        public Double getRfidPrice() {
            return rfidPrice;
        }

        public void setRfidPrice(Double rfidPrice) {
            this.rfidPrice = rfidPrice;
        }

        public Double getFobPrice() {
            return fobPrice;
        }

        public void setFobPrice(Double fobPrice) {
            this.fobPrice = fobPrice;
        }

        public Integer getRfidLimitPerOrder() {
            return rfidLimitPerOrder;
        }

        public void setRfidLimitPerOrder(Integer rfidLimitPerOrder) {
            this.rfidLimitPerOrder = rfidLimitPerOrder;
        }

        public GST getGST() {
            return GST;
        }

        public void setGST(GST GST) {
            this.GST = GST;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        /**
         * Two tax rates read from the keys sgst and cgst; both are boxed and may be null.
         */
        public class GST {

            @SerializedName("sgst")
            @Expose
            private Double SGST;
            @SerializedName("cgst")
            @Expose
            private Double CGST;

            public Double getSGST() {
                return SGST;
            }

            public void setSGST(Double SGST) {
                this.SGST = SGST;
            }

            public Double getCGST() {
                return CGST;
            }

            public void setCGST(Double CGST) {
                this.CGST = CGST;
            }

        }

    }

}
