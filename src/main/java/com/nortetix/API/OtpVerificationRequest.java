/*
 * Body for otpVerification: the credentials plus the otp value, with organisation fields from
 * AppConfig.
 */
package com.nortetix.API;

import com.nortetix.Utils.AppConfig;

public class OtpVerificationRequest {
    public String email = "";
    public String password = "";
    public String otp = "";
    public String orgId = String.valueOf(AppConfig.ORG_ID);
    public String orgName = AppConfig.ORG_NAME;
}
