/*
 * Holds notification settings flags, all true by default, plus user and organisation ids copied
 * when the instance is built.
 */
package com.nortetix.API;

import com.nortetix.Class.User;
import com.nortetix.Utils.AppConfig;

public class SettingsRequest {

    public int userId = User.userId;
    public boolean stationAvailability = true;
    public boolean sessionEnds = true;
    public boolean rfidStatus = true;
    public int orgId = AppConfig.ORG_ID;

}
