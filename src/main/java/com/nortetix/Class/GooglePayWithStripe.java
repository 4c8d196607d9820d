/*
 * Payment request with a token, an integer amount and the org details; userId is copied from
 * User.userId when the object is built.
 */
package com.nortetix.Class;

import com.nortetix.Utils.AppConfig;

public class GooglePayWithStripe {
    private int userId = User.userId;
    public String token = "";
    public int amount = 0;
    public int orgId = AppConfig.ORG_ID;
    public String orgName = AppConfig.ORG_NAME;
}
