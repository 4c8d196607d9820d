/*
 * Plain record of one charging session for display: station, port and level, kWh used, times and
 * duration, the cost breakdown in its currency, and any feedback left.
 */
package com.nortetix.Class;

public class ChargingActivity {
    public String referNo = "";
    public String stationName = "";
    public String stationAddress = "";

    public String port = "";
    public String level = "";
    public String sessionId = "";

    public Double kWhUsed = 0.00;
    public String startTime = "";
    public String endTime = "";
    public Double duration = 0.00;

    public Double price = 0.00;
    public String pricePerUnit = "";

    public Double cost = 0.00;
    public Double transactionFee = 0.00;
    public Double total = 0.00;

    public String currencyCode = "";
    public String currencySymbol = "";

    public int feedbackId = 0;
    public int feedbackCount = 0;
    public String feedbackComment = "";
}
