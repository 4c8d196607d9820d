/*
 * Body for guest/preAuthorization, carrying the station and port, the guest's contact and card
 * details and the authorizeAmount. Currency, device token and device name are read when the object
 * is created; deviceName joins the manufacturer and model with a space.
 */
package com.nortetix.API;

import android.os.Build;

import com.nortetix.Utils.AppConfig;

public class PreAuthorizationRequest {
    public int orgId = AppConfig.ORG_ID;
    public int stationId = 0;
    public int portId = 0;
    public String email = "";
    public String countryCode = "";
    public String phone = "";
    public String billingAddress = "";
    public String zipCode = "";
    public Double authorizeAmount = 0.00;
    public String cardNo = "";
    public String expiryMonth = "";
    public String expiryYear = "";
    public String CVV = "";
    public String paymentId = "";
    public String currencyCode = AppConfig.CURRENCY_CODE;
    public String deviceType = "Android";
    public String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
    public String deviceToken = AppConfig.DEVICE_TOKEN;
}
