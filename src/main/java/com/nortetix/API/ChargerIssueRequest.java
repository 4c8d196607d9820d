/*
 * Assembles the body for reportChargerIssue from three parts: who reports (the signed-in user or
 * guest details), which station port and when, and the device details. Every value is captured in
 * the constructors, so the object reflects state at creation time.
 */
package com.nortetix.API;

import android.content.Context;

import com.nortetix.Class.Guest;
import com.nortetix.Class.StationShort;
import com.nortetix.Class.User;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChargerIssueRequest {
    public MoreInfo moreInfo;
    public com.nortetix.Class.DeviceInfo deviceInfo;
    public UserInfo userInfo;

    /**
     * Needs non-null station and port; portIndex only feeds the connector name, while port.id
     * becomes portId.
     */
    public ChargerIssueRequest(Context context, int portIndex, StationShort station, com.nortetix.Class.Station.Port port, String requestType, boolean isGuest) {
        userInfo = new UserInfo(isGuest);
        moreInfo = new MoreInfo(context, portIndex, station, port, requestType);
        deviceInfo = new com.nortetix.Class.DeviceInfo(context);
    }

    public static class MoreInfo {
        public String connectorName;
        public String connectorType;
        public String refNo;
        public String requestType;
        public int stationId;
        public int portId;
        public String timeZone;
        public String dateTime;

        public String OCPPResponseStatus;
        public String OCPPResponse;
        public String responseTime;

        public MoreInfo(Context context, int portIndex, StationShort station, com.nortetix.Class.Station.Port port, String requestType) {
            this.stationId = station.stationId;
            this.refNo = station.referNo;
            this.portId = port.id;
            this.connectorType = Utils.connectorType(context, port.connectorType);
            this.connectorName = Utils.connectorName(context, portIndex);
            this.requestType = requestType;

            // Strips lowercase letters and then spaces, so a display name of Central European
            // Standard Time becomes CEST; digits and signs, as in GMT+05:30, survive.
            this.timeZone = TimeZone.getDefault().getDisplayName().replaceAll("([a-z])", "").replace(" ", ""); // e.g. EST
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // The epoch milliseconds are formatted in the default time zone, so dateTime is local
            // wall time matching the timeZone abbreviation.
            long gmtMillis = new Date().getTime();
            this.dateTime = dateFormat.format(gmtMillis);

            // These start as empty strings rather than null, so the default Gson used by the
            // client still writes them into the JSON.
            this.OCPPResponseStatus = "";
            this.OCPPResponse = "";
            this.responseTime = "";
        }
    }

    public class UserInfo {
        public int userId = User.userId;
        public String name = User.fullName();
        public String email = User.email;
        public String countryCode = User.address.countryCode;
        public String mobile = User.address.mobile;
        public String orgId = String.valueOf(AppConfig.ORG_ID);
        public String orgName = AppConfig.ORG_NAME;

        /**
         * Field initializers run before this body, so User.fullName() and User.address are read
         * even for guests; the guest branch then overwrites the identity fields with Guest data
         * and userId 0, keeping orgId and orgName.
         */
        public UserInfo(boolean isGuest) {
            if (isGuest) {
                this.userId = 0;
                this.name = "Guest User";
                this.email = Guest.email;
                this.countryCode = Guest.countryCode;
                this.mobile = Guest.mobile;
            }
        }
    }
}
