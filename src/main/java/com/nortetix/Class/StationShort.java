/*
 * Reduced copy of a Station holding its id, reference, type, mode, status, capacity, charger type,
 * fees, reservation and notify flags, currency and level.
 */
package com.nortetix.Class;

public class StationShort {
    public int stationId = 0;
    public String referNo = "";

    public String stationType = "";
    public String stationMode = "";
    public String stationStatus = "";
    public String capacity = "";
    public String chagerType = "";
    public Double transactionFee = 0.00;
    public Boolean reservation = false;
    public Double reservationFee = 0.00;
    public Boolean notify = false;

    public String currencySymbol = "";
    public String currencyCode = "";

    public String level = "";

    /**
     * Keeps the field defaults of empty strings, zeros and false.
     */
    public StationShort() {
    }

    public StationShort(Station station) {
        this.stationId = station.stationId;
        this.referNo = station.referNo;

        // Repeats Station's defaults, so a null type becomes "json" and a null charger type
        // becomes "". The other fields are copied unchanged, including nulls in the boxed fields.
        this.stationType = (station.stationType == null) ? "json" : station.stationType;
        this.stationMode = station.stationMode;
        this.stationStatus = station.stationStatus;
        this.capacity = station.capacity;

        this.chagerType = (station.chagerType == null)? "" : station.chagerType;
        this.transactionFee = station.transactionFee;
        this.reservation = station.reservation;
        this.reservationFee = station.reservationFee;

        this.notify = station.notify;

        this.currencySymbol = station.currencySymbol;
        this.currencyCode = station.currencyCode;

        this.level = station.level;
    }
}
