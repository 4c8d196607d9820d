/*
 * Body for login, resetPassword and resendOTP; the constructor needs a Context to build the
 * DeviceInfo, so the object cannot be made without one.
 */
package com.nortetix.API;

import android.content.Context;

import com.nortetix.Class.DeviceInfo;
import com.nortetix.Utils.AppConfig;

public class LoginRequest {
    public String email = "";
    public String password = "";
    public String orgId = String.valueOf(AppConfig.ORG_ID);
    public String orgName = AppConfig.ORG_NAME;
    public DeviceInfo deviceInfo;

    public LoginRequest(Context context) {
        deviceInfo = new DeviceInfo(context);
    }
}
