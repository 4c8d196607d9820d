/*
 * Holds one charging session's readings (SOC, kWh, duration, spent, miles) with its port and
 * station details; status starts at AppConfig.PLANNED until changed.
 */
package com.nortetix.Class;

import com.nortetix.Utils.AppConfig;

public class ChargingSession {
    public String sessionId = "";
    public String chargerType = "";
    public Double SOC = 0.00;
    public Double kWh = 0.00;
    public Double duration = 0.00;
    public Double spent = 0.00;
    public Double miles = 0.00;
    public int portId = 0;
    public String status = AppConfig.PLANNED;
    public int stationId = 0;
    public String referNo = "";
    public String stationName = "";
    public String address = "";
    public String stationType = "";
}
