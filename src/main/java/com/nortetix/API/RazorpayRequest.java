/*
 * Holds payment request fields. The user and organisation values are copied from static state when
 * each instance is built.
 */
package com.nortetix.API;

import com.nortetix.Class.User;
import com.nortetix.Utils.AppConfig;

public class RazorpayRequest {

    private int userId = User.userId;
    public String paymentId = "";
    public int amount = 0;
    public int orgId = AppConfig.ORG_ID;
    public String orgName = AppConfig.ORG_NAME;
    public String deviceType = "Android";

}
