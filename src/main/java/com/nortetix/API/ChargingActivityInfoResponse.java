package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// One session of the charging history: the same fields as a row of ChargingActivityResponse.
public class ChargingActivityInfoResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private ChargingActivityResponse.Data.List.Item data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ChargingActivityResponse.Data.List.Item getData() {
        return data;
    }
}
