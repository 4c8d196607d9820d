/*
 * Body for notifyMe, tying the user and station to AppConfig.DEVICE_TOKEN; orgId is sent as a
 * number here.
 */
package com.nortetix.API;

import com.nortetix.Class.User;
import com.nortetix.Utils.AppConfig;

public class NotifyMeRequest {
    public int userId = User.userId;
    public int stationId = 0;
    public String deviceType = "Android";
    public String deviceToken = AppConfig.DEVICE_TOKEN;
    public int orgId = AppConfig.ORG_ID;
    public String orgName = AppConfig.ORG_NAME;
}
