// Backend stand-in (test code, not the app): the in-memory state of the charging network's central
// system, which is not rebuilt here. Stations, ports and promo codes come from stations.json.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Model {

    static class Seed {
        Config config;
        List<Promo> promoCodes = new ArrayList<>();
        List<Site> sites = new ArrayList<>();
    }

    static class Config {
        int orgId;
        String appVersion;
        double cgst, sgst, payAsYouGoProcessingFee, payAsYouGoPreAuthorizationAmount, rfidPrice, fobPrice;
        int rfidLimitPerOrder;
        String currencyCode, currencySymbol;
    }

    static class Promo {
        String code;
        double amount;
    }

    static class Site {
        int siteId;
        String siteName;
        double latitude, longitude;
        String parkingType, parkingPriceNotes;
        double parkingPrice;
        List<Station> stations = new ArrayList<>();
    }

    static class Station {
        int stationId;
        String referNo, stationName, address, level, chagerType, capacity, stationType, stationMode, stationStatus, ada, note, startTime, endTime;
        double latitude, longitude, transactionFee, reservationFee;
        boolean reservation, connected;
        List<Port> ports = new ArrayList<>();
        transient Site site;
    }

    static class Port {
        int id;
        String connector, displayName, portPriceUnit;
        double portPrice;
        /** Status reported by the charger itself; sessions and reservations of this stand-in override it. */
        String status;
    }

    static class Address {
        int addressId;
        String addressLine1 = "", addressLine2 = "", city = "", state = "", country = "", zipCode = "";
    }

    static class Account {
        int userId, accountId;
        String firstName = "", lastName = "", email = "", password = "", countryCode = "", mobile = "";
        String language = "en", otp = "", role = "Driver";
        boolean verified, enabled = true;
        double balance;
        Address address = new Address();
        boolean stationAvailability = true, sessionEnds = true, rfidStatus = true;
        Set<Integer> favourites = new LinkedHashSet<>();
        List<Ev> evs = new ArrayList<>();
        List<SavedCard> cards = new ArrayList<>();
        List<Address> shippingAddresses = new ArrayList<>();
        List<RfidCard> rfidCards = new ArrayList<>();
        List<RfidOrder> rfidOrders = new ArrayList<>();
        List<PromoUse> promoUses = new ArrayList<>();
        AutoReload autoReload = new AutoReload();
    }

    static class Ev {
        int id;
        String year, make, model, connectorType, vehicleType;
    }

    static class SavedCard {
        int id;
        String cardNo, expiryMonth, expiryYear, cardName, cardType, billingZipcode, billingAddress1, paymentAccountId, networkTransactionId, transactionId;
        boolean defaultCard;
    }

    static class RfidCard {
        String rfidHex, cardType, status;
    }

    static class RfidOrder {
        String orderId, date;
        int count;
    }

    static class PromoUse {
        String code, date;
        double amount;
    }

    static class AutoReload {
        int id;
        double amount, recurringAmount;
        String cardNo = "", paymentId = "";
        boolean flag;
    }

    static class Review {
        int id, userId, stationId, rating;
        String date, review;
    }

    static class Reservation {
        String reservationId, idTag;
        int userId;
        Station station;
        Port port;
        long expiry;
    }

    /** A pre-authorised guest payment: it lets the phone number start one session on the port. */
    static class GuestAuth {
        String phone, email, deviceToken;
        int stationId, portId;
        double amount;
        boolean used;
    }

    static class Session {
        String sessionId, idTag, deviceToken;
        int userId;
        Station station;
        Port port;
        int portIndex;
        long start, end;
        int feedbackId, feedbackRating;
        String feedbackComment = "";
    }
}
