/*
 * Snapshot of the device and the app. Instance field initialisers read the manufacturer, model and
 * OS release from Build, and the version, token and network values from AppConfig's statics, each
 * time an instance is created. The Context parameter is not used.
 */
package com.nortetix.Class;

import android.content.Context;
import android.os.Build;

import com.nortetix.Utils.AppConfig;

public class DeviceInfo {
    public String deviceType = "Android";
    public String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
    public String osVersion = Build.VERSION.RELEASE;
    public String appVersion = AppConfig.APP_VERSION;
    public String deviceToken = AppConfig.DEVICE_TOKEN;
    public String networkType = AppConfig.NETWORK_TYPE;
    public int networkSpeed = AppConfig.NETWORK_SPEED;
    public String networkSpeedUnit = AppConfig.NETWORK_SPEED_UNIT;

    public DeviceInfo(Context context) {
    }
}
