/*
 * One data point pairing a day label with amount and kWh values.
 */
package com.nortetix.Class;

public class GraphData {
    public String day = "";
    public float amount = 0.00f;
    public float kWh = 0.00f;
}
