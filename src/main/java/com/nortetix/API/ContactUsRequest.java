/*
 * Body for contactUs; sendCopyToUser starts false, and orgId and orgName come from AppConfig, with
 * orgId sent as text.
 */
package com.nortetix.API;

import com.nortetix.Utils.AppConfig;

public class ContactUsRequest {
    public String subject = "";
    public String vehicleMake = "";
    public String vehicleModel = "";
    public String message = "";
    public String email = "";
    public Boolean sendCopyToUser = false;
    public String orgId = String.valueOf(AppConfig.ORG_ID);
    public String orgName = AppConfig.ORG_NAME;
}
