/*
 * Body for requestRFIDFOBCard: a count for each card kind, both starting at 0, plus an Address
 * created empty.
 */
package com.nortetix.API;

import com.nortetix.Class.Address;
import com.nortetix.Class.User;
import com.nortetix.Utils.AppConfig;

public class RFIDRequest {
    public int userId = User.userId;
    public int noOfRFIDCards = 0;
    public int noOfFOBCards = 0;
    public int orgId = AppConfig.ORG_ID;
    public Address address = new com.nortetix.Class.Address();
}
