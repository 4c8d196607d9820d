/*
 * Models a JSON reply whose data object holds three boolean settings flags, which callers read
 * through getters after Gson fills them.
 */
package com.nortetix.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsResponse {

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

    /**
     * The flags are primitive booleans, so a key missing from the JSON reads as false rather than
     * null, and a caller cannot tell an absent setting from one that is switched off.
     */
    public static class Data {

        @SerializedName("stationAvailability")
        @Expose
        private boolean stationAvailability;
        @SerializedName("sessionEnds")
        @Expose
        private boolean sessionEnds;
        @SerializedName("rfidStatus")
        @Expose
        private boolean rfidStatus;

        public boolean getStationAvailability() {
            return stationAvailability;
        }

        public boolean getSessionEnds() {
            return sessionEnds;
        }

        public boolean getRfidStatus() {
            return rfidStatus;
        }

    }

}
