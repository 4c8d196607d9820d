/*
 * Body shared by addEV and editEV; vehicleId starts at 0 and accountId is copied from User at
 * construction.
 */
package com.nortetix.API;

import com.nortetix.Class.User;

public class EVRequest {
    public int accountId = User.accountId;
    public int vehicleId = 0;
    public String year = "";
    public String make = "";
    public String model = "";
    public String connectorType = "";
    public String vehicleType = "";
}
