/*
 * Full model of one charging station with its ports, images and reviews. The no-argument
 * constructor fills every field with empty or zero values and empty lists. The second constructor
 * copies a StationDetailsResponse.Data: it defaults a few missing strings, joins the provision
 * start and end times into one accessibility text, and converts each response port and review into
 * the nested types. StationShort copies a subset of these fields.
 */
package com.nortetix.Class;

import com.nortetix.API.RatingsAndReview;
import com.nortetix.API.StationDetailsResponse;

import java.util.ArrayList;

public class Station {
    public int stationId;
    public String referNo;
    public String stationName;
    public String stationAddress;
    public String stationImage;

    /**
     * Coordinates and distance are held as strings.
     */
    public String latitude, longitude, distance;

    public String operatedBy;
    public String ownedBy;

    public Double rating;
    public String stationType;
    public String stationMode;
    public String stationStatus;
    public String capacity;
    public String chagerType;
    public String ada;
    public Double transactionFee;
    public Boolean reservation;
    public Double reservationFee;
    public Boolean favourite;
    public Boolean notify;
    public String reservationId;
    public String reservationIdTag;
    public String reservationEndTime;
    public int reservedPortId;
    public String reservedPortName;

    public String currencySymbol;
    public String currencyCode;

    public String level;
    public String accessibilityTime;
    public String parkingType;
    public Double parkingPrice;
    public String parkingPriceNotes;
    public String note;
    public int portQuantity;

    public ArrayList<Image> images;
    public ArrayList<Port> ports;
    public ArrayList<RatingAndReviews> ratingAndReviews;

    /**
     * url starts empty. The slider adapter treats only null as missing, so an empty url is still
     * handed to the loader.
     */
    public static class Image {
        public String url = "";
    }

    /**
     * Every field has a default, so a hand-built Port has no null fields.
     */
    public static class Port {
        public int id = 0;
        public String connectorType = "";
        public String connectorName = "";
        public Double portPrice = 0.00;
        public String portPriceUnit = "";
        public String status = "";
        public String activeTransactionStatus = "";
        public Boolean activeTransactionFlag = false;
        public String reservationId = "";
    }

    /**
     * One review in display form, filled by the response constructor below.
     */
    public static class RatingAndReviews {
        public int id = 0;
        public int userId = 0;
        public String userName = "";
        public String addedDate = "";
        public int rating = 0;
        public String comment = "";
    }

    /**
     * Leaves no field null, so callers can read lengths, unbox values and walk lists without
     * checks.
     */
    public Station() {
        this.stationId = 0;
        this.referNo = "";
        this.stationName = "";
        this.stationAddress = "";
        this.stationImage = "";
        this.latitude = "";
        this.longitude = "";
        this.distance = "";
        this.operatedBy = "";
        this.ownedBy = "";
        this.rating = 0.00;
        this.stationType = "";
        this.stationMode = "";
        this.stationStatus = "";
        this.capacity = "";
        this.chagerType = "";
        this.ada = "";
        this.transactionFee = 0.00;
        this.reservation = false;
        this.reservationFee = 0.00;
        this.favourite = false;
        this.notify = false;
        this.reservationId = "";
        this.reservationIdTag = "";
        this.reservationEndTime = "";
        this.reservedPortId = 0;
        this.reservedPortName = "";
        this.currencySymbol = "";
        this.currencyCode = "";
        this.level = "";
        this.accessibilityTime = "";
        this.parkingType = "";
        this.parkingPrice = 0.00;
        this.parkingPriceNotes = "";
        this.note = "";
        this.portQuantity = 0;
        this.images = new ArrayList<>();
        this.ports = new ArrayList<>();
        this.ratingAndReviews = new ArrayList<>();
    }

    /**
     * Calls getCoordinates, getSite, getNotes, getStationProvision, getPorts, each port's
     * connector and status, and getRatingsAndReview on the response. Any of these being null
     * throws NullPointerException.
     */
    public Station(StationDetailsResponse.Data data) {
        this.stationId = data.getStationId();
        this.referNo = data.getReferNo();
        this.stationName = data.getStationName();
        this.stationAddress = data.getAddress();
        this.latitude = data.getCoordinates().getLatitude();
        this.longitude = data.getCoordinates().getLongitude();

        this.currencySymbol = data.getSite().getCurrencySymbol();
        this.currencyCode = data.getSite().getCurrencyCode();
        this.level = data.getLevel();
        this.portQuantity = data.getPortQuantity();
        this.operatedBy = data.getOperatedBy();
        this.ownedBy = data.getOwnedBy();
        this.rating = data.getRating();
        // A null station type becomes the literal "json", the same default that StationShort
        // applies.
        this.stationType = (data.getStationType() == null) ? "json" : data.getStationType();
        this.stationMode = data.getStationMode();
        this.stationStatus = data.getStationStatus();
        this.capacity = data.getCapacity();

        // A null charger type becomes an empty string.
        this.chagerType = (data.getChagerType() == null)? "" : data.getChagerType();
        this.ada = data.getAda();
        this.transactionFee = data.getTransactionFee();
        this.reservation = data.getReservation();
        this.reservationFee = data.getReservationFee();

        this.favourite = data.getFavourite();
        this.notify = data.getNotify();

        this.parkingType = data.getSite().getParkingType();
        this.parkingPrice = data.getSite().getParkingPrice();
        this.parkingPriceNotes = data.getSite().getParkingPriceNotes();
        this.ada = data.getAda();

        this.note = data.getNotes().getText();

        // Builds the text from the provision times. Start "08:00" alone gives "08:00"; end "20:00"
        // alone gives "20:00"; both give "08:00 - 20:00"; neither leaves it empty.
        this.accessibilityTime = "";
        if (data.getStationProvision().getStartTime() != null) {
            this.accessibilityTime = data.getStationProvision().getStartTime();
        }

        if (data.getStationProvision().getEndTime() != null) {
            if (accessibilityTime != null) {
                if (accessibilityTime.length() == 0) {
                    this.accessibilityTime = data.getStationProvision().getEndTime();
                } else {
                    this.accessibilityTime += " - " + data.getStationProvision().getEndTime();
                }
            }
        }

        this.ports = new ArrayList<>();
        // The connector name goes to connectorType, and a null display name falls back to "J1772".
        for (int i = 0; i < data.getPorts().size(); i++) {
            Station.Port port = new Station.Port();
            port.id = data.getPorts().get(i).getId();
            port.connectorType = data.getPorts().get(i).getConnector().getName();
            port.connectorName = (data.getPorts().get(i).getConnector().getDisplayName() == null)? "J1772" : data.getPorts().get(i).getConnector().getDisplayName();

            port.portPrice = data.getPorts().get(i).getPortPrice();
            port.portPriceUnit = data.getPorts().get(i).getPortPriceUnit();
            // Only the text of the port's status object is kept; the activeTransaction fields and
            // reservationId keep their defaults.
            port.status = data.getPorts().get(i).getStatus().getStatus();

            this.ports.add(port);
        }

        this.ratingAndReviews = new ArrayList<>();
        // The reviewer's full name becomes userName and the review text becomes comment.
        for (int i = 0; i < data.getRatingsAndReview().size(); i++) {
            Station.RatingAndReviews ratingAndReviews = new Station.RatingAndReviews();
            ratingAndReviews.id = data.getRatingsAndReview().get(i).getId();
            ratingAndReviews.userId = data.getRatingsAndReview().get(i).getUserId();
            ratingAndReviews.userName = data.getRatingsAndReview().get(i).getFullName();
            ratingAndReviews.addedDate = data.getRatingsAndReview().get(i).getDate();
            ratingAndReviews.rating = data.getRatingsAndReview().get(i).getRating();
            ratingAndReviews.comment = data.getRatingsAndReview().get(i).getReview();

            this.ratingAndReviews.add(ratingAndReviews);
        }

        // images is always empty after this constructor, so the slider has no pages until entries
        // are added.
        this.images = new ArrayList<>();
    }
}
