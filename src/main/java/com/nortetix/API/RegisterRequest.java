/*
 * Groups user, address and device details for registration. The device details need a Context, so
 * the constructor builds them.
 */
package com.nortetix.API;

import android.content.Context;

import com.nortetix.Class.Address;
import com.nortetix.Class.DeviceInfo;
import com.nortetix.Class.UserInfo;

public class RegisterRequest {

    public UserInfo userInfo = new UserInfo();
    public Address address = new Address();
    public DeviceInfo deviceInfo;

    public RegisterRequest(Context context) {
        deviceInfo = new DeviceInfo(context);
    }
}
