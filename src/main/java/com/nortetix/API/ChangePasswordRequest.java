/*
 * Body for changePassword; userId is a String here, and orgId is AppConfig.ORG_ID turned into text
 * when the object is built.
 */
package com.nortetix.API;

import com.nortetix.Utils.AppConfig;

public class ChangePasswordRequest {
    public String userId = "";
    public String oldPassword = "";
    public String newPassword = "";
    public String confirmPassword = "";
    public String orgId = String.valueOf(AppConfig.ORG_ID);
    public String orgName = AppConfig.ORG_NAME;
}
