/*
 * Describes a vehicle by id, year, make, model, connector type and vehicle type.
 */
package com.nortetix.Class;

public class EV {
    public int evId = 0;
    public String year = "";
    public String make = "";
    public String model = "";
    public String connectorType = "";
    public String vehicleType = "";
}
