/*
 * Body for gridKeyActivate and gridKeyDeactivate; the same card id and user go to either path.
 */
package com.nortetix.API;

import com.nortetix.Class.User;
import com.nortetix.Utils.AppConfig;

public class RFIDStatusChangeRequest {
    public int userId = User.userId;
    public String cardId = "";
    public int orgId = AppConfig.ORG_ID;
    public String orgName= AppConfig.ORG_NAME;
}
