// Backend stand-in (test code, not the app): routes every request of the app to its answer.
// REST calls of API/ApiInterface.java under /api/v2/ answer {"status":200,"message":...,
// "data"/"items"/...} or {"status":4xx,"message":<Utils/ResponseMessage text>}, HTTP 401 when a
// Bearer token is wrong; WebSocket upgrades go to Ocpp, /express and /hosted/ to CardGateway.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortetix.Utils.AppConfig;
import com.nortetix.Utils.ResponseMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

class Api extends Dispatcher {

    private final StubServer s;

    Api(StubServer server) {
        this.s = server;
    }

    // ---- request and answer helpers ----

    private static class Req {
        final RecordedRequest raw;
        final JsonObject body;

        Req(RecordedRequest raw, JsonObject body) {
            this.raw = raw;
            this.body = body;
        }

        String q(String name) {
            String value = raw.getRequestUrl().queryParameter(name);
            return value == null ? "" : value;
        }

        int qi(String name) {
            try {
                return Integer.parseInt(q(name));
            } catch (Exception e) {
                return 0;
            }
        }

        double qd(String name) {
            try {
                return Double.parseDouble(q(name));
            } catch (Exception e) {
                return 0;
            }
        }

        int limit() {
            return qi("limit") > 0 ? qi("limit") : AppConfig.LIST_LIMIT;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static double dbl(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (Exception e) {
            return 0;
        }
    }

    private static int num(JsonObject o, String key) {
        return (int) dbl(o, key);
    }

    private static boolean bool(JsonObject o, String key) {
        return str(o, key).equalsIgnoreCase("true");
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(String message, Object... keyValues) {
        Map<String, Object> answer = map("status", 200, "message", message);
        answer.putAll(map(keyValues));
        return answer;
    }

    private static Map<String, Object> fail(int status, String message) {
        return map("status", status, "message", message);
    }

    private static <T> List<T> page(List<T> all, int page, int limit) {
        int from = Math.min(all.size(), Math.max(0, page) * limit);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    private String now() {
        return StubServer.utc(s.now());
    }

    // ---- routing ----

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(new Ocpp(s));
        }
        String path = request.getRequestUrl().encodedPath();
        synchronized (s) {
            if (path.startsWith("/express")) return s.gateway.transactionSetup(request);
            if (path.startsWith("/hosted/")) return s.gateway.hostedPage(request);
            if (path.equals("/speed-test")) return new MockResponse().setBody(new okio.Buffer().write(new byte[64 * 1024]));
            if (!path.startsWith("/api/v2/")) return new MockResponse().setResponseCode(404);
            JsonObject body = new JsonObject();
            if (request.getBodySize() > 0) {
                try {
                    body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                } catch (Exception ignore) {
                }
            }
            String route = request.getMethod() + " " + path.substring("/api/v2/".length());
            Object answer;
            try {
                answer = route(route, new Req(request, body));
            } catch (Exception e) {
                e.printStackTrace();
                return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
            }
            if (answer instanceof MockResponse) return (MockResponse) answer;
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(s.gson.toJson(answer));
        }
    }

    private Object route(String route, Req r) {
        switch (route) {
            case "POST auth/login": return login(r);
            case "POST auth/register": return register(r);
            case "POST auth/otpVerification": return otpVerification(r);
            case "POST auth/resendOTP": return resendOtp(r);
            case "POST auth/resetPassword": return resetPassword(r);
            case "GET info/config/setting": return config(r);
            case "POST info/reportChargerIssue":
                System.out.println("[stub-server] charger issue reported: " + r.body);
                s.chargerIssues.add(r.body.toString());
                return ok("Reported Successfully");
            case "GET guest/stationIdFromReferNo": return stationIdFromReferNo(r);
            case "GET guest/getStationDetails": return stationDetails(r, null);
            case "GET guest/activeTransactions": return activeTransactions(r, 0, r.q("deviceToken"));
            case "GET guest/chargingSession": return guestChargingSession(r);
            case "GET guest/chargingSessionBasedOnSessionId": return sessionById(r, 0);
            case "POST guest/preAuthorization": return preAuthorization(r);
        }
        String header = r.raw.getHeader("Authorization");
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
        Model.Account a = s.tokens.containsKey(token) ? s.account(s.tokens.get(token)) : null;
        if (a == null) {
            return new MockResponse().setResponseCode(401).setBody(s.gson.toJson(fail(401, ResponseMessage.UNAUTHORIZED_ACCESS)));
        }
        switch (route) {
            case "POST changePassword": return changePassword(r, a);
            case "POST contactUs":
                System.out.println("[stub-server] contact us from " + a.email + ": " + str(r.body, "subject") + " / " + str(r.body, "message"));
                String mail = str(r.body, "subject") + " | " + str(r.body, "vehicleMake") + " " + str(r.body, "vehicleModel") + " | " + str(r.body, "message");
                s.mails.add("support: " + mail);
                if (bool(r.body, "sendCopyToUser")) s.mails.add(str(r.body, "email") + ": " + mail);
                return ok("Mail Sent Successfully");
            case "POST notifyMe": return notifyMe(r, a);
            case "GET map": return ok("Success", "data", sites(s.stations));
            case "POST filter": return filter(r);
            case "POST logout":
                s.tokens.remove(token);
                return ok("Logout Successfully");
            case "GET userDetails": return ok("Success", "data", user(a, token));
            case "PUT userDetails": return editProfile(r, a);
            case "POST review": return addReview(r, a);
            case "PUT review": return updateReview(r, a);
            case "DELETE review": return deleteReview(r, a);
            case "POST favourite": return favourite(r, a);
            case "GET favList": return favList(a);
            case "GET evList": return evList(a);
            case "POST ev":
            case "PUT ev": return saveEv(r, a);
            case "DELETE ev": return deleteEv(r, a);
            case "GET gridkeyList": return rfidList(r, a);
            case "GET accountBalance": return ok("Success", "user", map("accountBalance", a.balance));
            case "GET stationIdFromReferNo": return stationIdFromReferNo(r);
            case "GET totalStations": return totalStations();
            case "GET getStationsBasedOnLatLong": return stationsNear(r);
            case "GET getStationDetails": return stationDetails(r, a);
            case "GET activeTransactions": return activeTransactions(r, a.userId, null);
            case "GET chargingActivity": return chargingActivity(r, a);
            case "GET chargingSession": return chargingSession(a);
            case "GET chargingSessionBasedOnSessionId": return sessionById(r, a.userId);
            case "GET chargingActivityInfo": return chargingActivityInfo(r, a);
            case "POST feedback":
            case "PUT feedback": return feedback(r, a, route.startsWith("POST"));
            case "GET promoCodeHistory": return promoCodeHistory(a);
            case "POST addPromoCode": return addPromoCode(r, a);
            case "GET gridkeyHistoryList": return rfidOrders(a);
            case "POST requestRFIDFOBCard": return requestRfid(r, a);
            case "GET addressList": return addressList(a);
            case "DELETE shippingAddress": return removeShippingAddress(r, a);
            case "POST gridKeyActivate": return changeRfid(r, a, true);
            case "POST gridKeyDeactivate": return changeRfid(r, a, false);
            case "GET reviewList": return reviewList(r);
            case "GET reservation": return reservationList(a);
            case "POST razorpay/capture":
            case "POST stripe/googlePay": return capture(r, a);
            case "GET worldpay/card": return cardList(a);
            case "DELETE worldpay/card": return deleteCard(r, a);
            case "POST worldpay/card": return saveCard(r, a) == null ? fail(400, ResponseMessage.INVALID_CARD) : ok(ResponseMessage.ADDED_SUCCESSFULLY);
            case "POST worldpay/addAmountWithoutSavingCard":
            case "POST worldpay/addAmountWithSavingCard":
            case "POST worldpay/addAmountWithExistingCard": return addAmount(r, a, route.substring(route.indexOf('/') + 1));
            case "GET settings": return ok("Success", "data", map("stationAvailability", a.stationAvailability, "sessionEnds", a.sessionEnds, "rfidStatus", a.rfidStatus));
            case "POST settings":
                a.stationAvailability = bool(r.body, "stationAvailability");
                a.sessionEnds = bool(r.body, "sessionEnds");
                a.rfidStatus = bool(r.body, "rfidStatus");
                return ok("Settings Updated Successfully");
            case "GET worldpay/autoReload": return autoReload(a);
            case "POST worldpay/autoReload": return setAutoReload(r, a);
        }
        return new MockResponse().setResponseCode(404).setBody(s.gson.toJson(fail(404, ResponseMessage.RECORD_NOT_FOUND)));
    }

    // ---- accounts ----

    private Map<String, Object> user(Model.Account a, String token) {
        Model.Address address = a.address;
        return map("userId", a.userId, "firstName", a.firstName, "lastName", a.lastName, "email", a.email, "token", token,
                "enabled", a.enabled, "role", map("name", a.role),
                "profile", map("status", a.verified ? "ACTIVE" : "PENDING", "language", a.language),
                "address", map("addressId", address.addressId, "addressLine1", address.addressLine1, "addressLine2", address.addressLine2,
                        "city", address.city, "state", address.state, "country", address.country, "zipCode", address.zipCode,
                        "countryCode", a.countryCode, "phone", a.mobile),
                "account", map("id", a.accountId, "accountBalance", a.balance));
    }

    private boolean wrongOrg(Req r) {
        String orgId = r.body.has("orgId") ? str(r.body, "orgId") : r.q("orgId");
        return !orgId.equals(String.valueOf(s.config.orgId));
    }

    private Object login(Req r) {
        if (wrongOrg(r)) return fail(400, ResponseMessage.INVALID_ORG_ID);
        Model.Account a = s.accountByLogin(str(r.body, "email"));
        if (a == null) return fail(404, ResponseMessage.EMAIL_NOT_EXIST);
        if (!a.password.equals(str(r.body, "password"))) return fail(400, ResponseMessage.INVALID_PASSWORD);
        if (!a.enabled) return fail(403, ResponseMessage.USER_DISABLED);
        if (!a.verified) return fail(403, ResponseMessage.EMAIL_NOT_VERIFIED);
        return ok("Login Successfully", "data", user(a, s.issueToken(a)));
    }

    private Object register(Req r) {
        JsonObject info = obj(r.body, "userInfo"), address = obj(r.body, "address");
        String email = str(info, "email"), mobile = str(address, "mobile");
        if (str(info, "firstName").length() == 0) return fail(400, ResponseMessage.INVALID_PARAM_FIRSTNAME);
        if (str(info, "lastName").length() == 0) return fail(400, ResponseMessage.INVALID_PARAM_LASTNAME);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(400, "Invalid parameter email");
        if (!mobile.matches("[0-9]{8,15}")) return fail(400, ResponseMessage.INVALID_PHONE_NUMBER);
        if (str(info, "password").length() < 6) return fail(400, "Invalid parameter password");
        if (s.accountByLogin(email) != null) return fail(409, ResponseMessage.EMAIL_EXIST);
        if (s.accountByMobile(mobile) != null) return fail(409, ResponseMessage.PHONE_NUMBER_EXIST);
        Model.Account a = s.newAccount(str(info, "firstName"), str(info, "lastName"), email, str(address, "countryCode"), mobile, str(info, "password"));
        s.issueOtp(a);
        return ok("OTP Sent Successfully");
    }

    private Object otpVerification(Req r) {
        if (wrongOrg(r)) return fail(400, ResponseMessage.INVALID_ORG_ID);
        Model.Account a = s.accountByLogin(str(r.body, "email"));
        if (a == null) return fail(404, ResponseMessage.EMAIL_NOT_EXIST);
        if (a.verified) return fail(400, ResponseMessage.USER_ALREADY_VERIFIED);
        if (a.otp.length() == 0 || !a.otp.equals(str(r.body, "otp"))) return fail(400, ResponseMessage.INVALID_OTP);
        if (!a.password.equals(str(r.body, "password"))) return fail(400, ResponseMessage.INVALID_PASSWORD);
        a.verified = true;
        return ok("Verified Successfully", "data", user(a, s.issueToken(a)));
    }

    private Object resendOtp(Req r) {
        if (wrongOrg(r)) return fail(400, ResponseMessage.INVALID_ORG_ID);
        Model.Account a = s.accountByLogin(str(r.body, "email"));
        if (a == null) return fail(404, ResponseMessage.EMAIL_NOT_EXIST);
        if (a.verified) return fail(400, ResponseMessage.USER_ALREADY_VERIFIED);
        s.issueOtp(a);
        return ok("OTP Sent Successfully");
    }

    private Object resetPassword(Req r) {
        if (wrongOrg(r)) return fail(400, ResponseMessage.INVALID_ORG_ID);
        Model.Account a = s.accountByLogin(str(r.body, "email"));
        if (a == null) return fail(404, ResponseMessage.EMAIL_NOT_EXIST);
        if (!a.enabled) return fail(403, ResponseMessage.USER_DISABLED);
        System.out.println("[stub-server] password reset link sent to " + a.email);
        return ok("Password Reset Link Sent");
    }

    private Object changePassword(Req r, Model.Account a) {
        String oldPassword = str(r.body, "oldPassword"), newPassword = str(r.body, "newPassword");
        if (!a.password.equals(oldPassword)) return fail(400, ResponseMessage.INVALID_OLD_PASSWORD);
        if (!newPassword.equals(str(r.body, "confirmPassword"))) return fail(400, ResponseMessage.CONFIRM_PASSWORD_DOES_NOT_MATCH);
        if (newPassword.equals(oldPassword)) return fail(400, ResponseMessage.SAME_PASSWORD);
        if (newPassword.length() < 6) return fail(400, "Invalid parameter newPassword");
        a.password = newPassword;
        return ok("Password Updated Successfully");
    }

    private Object editProfile(Req r, Model.Account a) {
        JsonObject info = obj(r.body, "userInfo"), address = obj(r.body, "address");
        if (str(info, "firstName").length() == 0) return fail(400, ResponseMessage.INVALID_PARAM_FIRSTNAME);
        if (str(info, "lastName").length() == 0) return fail(400, ResponseMessage.INVALID_PARAM_LASTNAME);
        a.firstName = str(info, "firstName");
        a.lastName = str(info, "lastName");
        a.address.addressId = a.address.addressId == 0 ? s.nextId++ : a.address.addressId;
        a.address.addressLine1 = str(address, "addressLine1");
        a.address.addressLine2 = str(address, "addressLine2");
        a.address.city = str(address, "city");
        a.address.state = str(address, "state");
        a.address.country = str(address, "country");
        a.address.zipCode = str(address, "zipCode");
        return ok("Profile Updated Successfully");
    }

    private Object config(Req r) {
        if (wrongOrg(r)) return fail(400, ResponseMessage.INVALID_ORG_ID);
        Model.Config c = s.config;
        return ok("Success", "data", map("appVersion", c.appVersion, "gst", map("cgst", c.cgst, "sgst", c.sgst),
                "payAsYouGoProcessingFee", c.payAsYouGoProcessingFee, "payAsYouGoPreAuthorizationAmount", c.payAsYouGoPreAuthorizationAmount,
                "rfidprice", c.rfidPrice, "fobprice", c.fobPrice, "rfidlimitPerOrder", c.rfidLimitPerOrder));
    }

    // ---- stations ----

    private Map<String, Object> portJson(Model.Port port) {
        return map("id", port.id, "connector", map("name", port.connector, "displayName", port.displayName),
                "portPrice", port.portPrice, "portPriceUnit", port.portPriceUnit, "status", map("status", s.portStatus(port)));
    }

    private List<Object> ports(Model.Station station) {
        List<Object> ports = new ArrayList<>();
        for (Model.Port port : station.ports) ports.add(portJson(port));
        return ports;
    }

    private static Map<String, Object> coordinates(Model.Station station) {
        return map("latitude", String.valueOf(station.latitude), "longitude", String.valueOf(station.longitude));
    }

    /** The map's sites with the given stations, sites without any left out. */
    private List<Object> sites(List<Model.Station> shown) {
        List<Object> sites = new ArrayList<>();
        for (Model.Site site : s.sites) {
            List<Object> stations = new ArrayList<>();
            for (Model.Station station : site.stations) {
                if (!shown.contains(station)) continue;
                stations.add(map("stationId", station.stationId, "referNo", station.referNo, "stationName", station.stationName,
                        "address", station.address, "level", station.level, "chagerType", station.chagerType,
                        "coordinates", coordinates(station), "ports", ports(station)));
            }
            if (stations.size() > 0) {
                sites.add(map("name", site.siteName, "latitude", site.latitude, "longitude", site.longitude,
                        "currencyCode", s.config.currencyCode, "currencySymbol", s.config.currencySymbol, "stations", stations));
            }
        }
        return sites;
    }

    private Object filter(Req r) {
        JsonObject levels = obj(r.body, "connectorType");
        boolean anyLevel = false;
        for (int i = 1; i <= 4; i++) anyLevel |= bool(levels, "level" + i);
        boolean available = bool(obj(r.body, "status"), "available"), free = bool(obj(r.body, "price"), "free");
        List<Model.Station> shown = new ArrayList<>();
        for (Model.Station station : s.stations) {
            boolean levelOk = !anyLevel, availableOk = !available, freeOk = !free;
            for (int i = 1; i <= 4; i++) {
                if (bool(levels, "level" + i) && station.level.equalsIgnoreCase("LEVEL " + i)) levelOk = true;
            }
            for (Model.Port port : station.ports) {
                if (s.portStatus(port).equalsIgnoreCase(AppConfig.AVAILABLE)) availableOk = true;
                if (port.portPrice == 0) freeOk = true;
            }
            if (levelOk && availableOk && freeOk) shown.add(station);
        }
        return ok("Success", "data", sites(shown));
    }

    private Object totalStations() {
        List<String> referNos = new ArrayList<>();
        for (Model.Station station : s.stations) referNos.add(station.referNo);
        return ok("Success", "data", referNos);
    }

    private Object stationIdFromReferNo(Req r) {
        Model.Station station = s.stationByReferNo(r.q("referNo"));
        if (station == null) return fail(404, ResponseMessage.STATION_ID_NOT_EXISTS);
        return ok("Success", "data", map("stationId", station.stationId));
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    /** One row per port, stations nearest to the given point first. */
    private Object stationsNear(Req r) {
        final double lat = r.qd("lat"), lng = r.qd("lng");
        List<Model.Station> sorted = new ArrayList<>(s.stations);
        Collections.sort(sorted, (x, y) -> Double.compare(miles(lat, lng, x.latitude, x.longitude), miles(lat, lng, y.latitude, y.longitude)));
        List<Object> rows = new ArrayList<>();
        for (Model.Station station : sorted) {
            String distance = String.format(Locale.US, "%.2f", miles(lat, lng, station.latitude, station.longitude));
            for (Model.Port port : station.ports) {
                rows.add(map("connectorType", port.connector, "connectorName", port.displayName, "vendingPricePerUnit", port.portPrice,
                        "vendingPriceUnit", port.portPriceUnit, "statusNotification", s.portStatus(port), "stationId", station.stationId,
                        "referNo", station.referNo, "stationName", station.stationName, "stationAddress", station.address,
                        "currencyType", s.config.currencyCode, "currencySymbol", s.config.currencySymbol, "chagerType", station.chagerType,
                        "portQuantity", station.ports.size(), "distance", distance));
            }
        }
        return ok("Success", "data", rows);
    }

    private Map<String, Object> reviewJson(Model.Review review) {
        Model.Account author = s.account(review.userId);
        String name = author == null ? "" : (author.firstName + " " + author.lastName).trim();
        return map("id", review.id, "userId", review.userId, "fullName", name, "date", review.date, "rating", review.rating, "review", review.review);
    }

    /** The asking user's own review first (the app edits and removes row 0), then the others newest first. */
    private List<Model.Review> reviews(int stationId, int userId) {
        List<Model.Review> list = new ArrayList<>();
        for (Model.Review review : s.reviews) {
            if (review.stationId == stationId) list.add(0, review);
        }
        list.sort((x, y) -> Boolean.compare(x.userId != userId, y.userId != userId));
        return list;
    }

    private Object stationDetails(Req r, Model.Account a) {
        Model.Station st = s.station(r.qi("stationId"));
        if (st == null) return fail(404, ResponseMessage.STATION_ID_NOT_EXISTS);
        List<Object> reviews = new ArrayList<>();
        double ratings = 0;
        for (Model.Review review : reviews(st.stationId, r.qi("userId"))) {
            reviews.add(reviewJson(review));
            ratings += review.rating;
        }
        Map<String, Object> data = map("stationId", st.stationId, "referNo", st.referNo, "stationName", st.stationName, "address", st.address,
                "coordinates", coordinates(st),
                "site", map("currencySymbol", s.config.currencySymbol, "currencyCode", s.config.currencyCode, "parkingType", st.site.parkingType,
                        "parkingPrice", st.site.parkingPrice, "parkingPriceNotes", st.site.parkingPriceNotes),
                "level", st.level, "portQuantity", st.ports.size(), "operatedBy", "", "ownedBy", "",
                "rating", reviews.isEmpty() ? 0.0 : StubServer.round2(ratings / reviews.size()),
                "stationType", st.stationType, "stationMode", st.stationMode, "stationStatus", st.connected ? st.stationStatus : "Offline",
                "capacity", st.capacity, "chagerType", st.chagerType, "ada", st.ada, "transactionFee", st.transactionFee,
                "reservation", st.reservation, "reservationFee", st.reservationFee,
                "favourite", a != null && a.favourites.contains(st.stationId),
                "notify", a != null && s.notifySet(st.stationId).contains(a.userId),
                "notes", map("text", st.note), "stationProvision", map("startTime", st.startTime, "endTime", st.endTime),
                "ports", ports(st), "ratingsAndReview", reviews);
        return ok("Success", "data", data);
    }

    /** Ports with what this driver (or guest device) may do: their own session or reservation, or another's. */
    private Object activeTransactions(Req r, int userId, String deviceToken) {
        Model.Station st = s.station(r.qi("stationId"));
        if (st == null) return fail(404, ResponseMessage.STATION_ID_NOT_EXISTS);
        List<Object> ports = new ArrayList<>();
        for (Model.Port port : st.ports) {
            Model.Session session = s.activeSession(port);
            Model.Reservation reservation = s.liveReservation(port);
            String transaction = port.status.equalsIgnoreCase(AppConfig.CHARGING) ? AppConfig.PORT_NOT_AVAILABLE : "";
            if (session != null) {
                boolean mine = userId != 0 ? session.userId == userId : session.userId == 0 && session.deviceToken.equals(deviceToken);
                transaction = mine ? AppConfig.CHARGING : AppConfig.PORT_NOT_AVAILABLE;
            }
            Map<String, Object> json = portJson(port);
            json.put("activeTransaction", map("status", transaction, "flag", false));
            json.put("reservationId", reservation == null ? "" : userId != 0 && reservation.userId == userId ? reservation.reservationId : "0");
            ports.add(json);
        }
        return ok("Success", "data", map("ports", ports, "notify", userId != 0 && s.notifySet(st.stationId).contains(userId)));
    }

    private Object notifyMe(Req r, Model.Account a) {
        Model.Station st = s.station(num(r.body, "stationId"));
        if (st == null) return fail(404, ResponseMessage.STATION_ID_NOT_EXISTS);
        if (!s.notifySet(st.stationId).add(a.userId)) return fail(409, ResponseMessage.STATION_ID_ALREADY_EXISTS);
        return ok("Added Successfully");
    }

    private Object favourite(Req r, Model.Account a) {
        Model.Station st = s.station(num(r.body, "stationId"));
        if (st == null) return fail(404, ResponseMessage.STATION_ID_NOT_EXISTS);
        boolean added = a.favourites.add(st.stationId);
        if (!added) a.favourites.remove(st.stationId);
        return ok("Success", "data", map("status", added ? "added" : "removed"));
    }

    private Object favList(Model.Account a) {
        List<Object> items = new ArrayList<>();
        for (int stationId : a.favourites) {
            Model.Station st = s.station(stationId);
            items.add(map("stationId", st.stationId, "referNo", st.referNo, "stationName", st.stationName, "stationAddress", st.address,
                    "coordinates", coordinates(st)));
        }
        return ok("Success", "items", items);
    }

    // ---- reviews ----

    private Model.Review ownReview(int reviewId, Model.Account a) {
        for (Model.Review review : s.reviews) {
            if (review.id == reviewId && review.userId == a.userId) return review;
        }
        return null;
    }

    private Object addReview(Req r, Model.Account a) {
        Model.Station st = s.station(num(r.body, "stationId"));
        if (st == null) return fail(404, ResponseMessage.STATION_ID_NOT_EXISTS);
        int rating = num(r.body, "rating");
        if (rating < 1 || rating > 5) return fail(400, "Invalid parameter rating");
        for (Model.Review review : s.reviews) {
            if (review.stationId == st.stationId && review.userId == a.userId) return fail(409, ResponseMessage.REVIEW_ALREADY_EXISTS);
        }
        Model.Review review = new Model.Review();
        review.id = s.nextId++;
        review.userId = a.userId;
        review.stationId = st.stationId;
        review.rating = rating;
        review.review = str(r.body, "review");
        review.date = now();
        s.reviews.add(review);
        return ok(ResponseMessage.ADDED_SUCCESSFULLY, "data", reviewJson(review));
    }

    private Object updateReview(Req r, Model.Account a) {
        Model.Review review = ownReview(num(r.body, "reviewId"), a);
        if (review == null) return fail(404, ResponseMessage.RECORD_NOT_FOUND);
        int rating = num(r.body, "rating");
        if (rating < 1 || rating > 5) return fail(400, "Invalid parameter rating");
        review.rating = rating;
        review.review = str(r.body, "review");
        review.date = now();
        return ok("Updated Successfully");
    }

    private Object deleteReview(Req r, Model.Account a) {
        Model.Review review = ownReview(r.qi("reviewId"), a);
        if (review == null) return fail(404, ResponseMessage.RECORD_NOT_FOUND);
        s.reviews.remove(review);
        return ok("Deleted Successfully");
    }

    private Object reviewList(Req r) {
        List<Object> items = new ArrayList<>();
        List<Model.Review> all = reviews(r.qi("stationId"), r.qi("userId"));
        for (Model.Review review : page(all, r.qi("start"), r.limit())) items.add(reviewJson(review));
        return ok("Success", "data", map("limit", r.limit(), "total", all.size(), "items", items));
    }

    // ---- EVs ----

    private Object evList(Model.Account a) {
        List<Object> items = new ArrayList<>();
        for (Model.Ev ev : a.evs) {
            items.add(map("id", ev.id, "year", ev.year, "make", ev.make, "model", ev.model, "connectorType", ev.connectorType, "vehicleType", ev.vehicleType));
        }
        return ok("Success", "items", items);
    }

    private Model.Ev ev(Model.Account a, int vehicleId) {
        for (Model.Ev ev : a.evs) {
            if (ev.id == vehicleId) return ev;
        }
        return null;
    }

    private Object saveEv(Req r, Model.Account a) {
        Model.Ev ev = new Model.Ev();
        if (r.raw.getMethod().equals("PUT")) {
            ev = ev(a, num(r.body, "vehicleId"));
            if (ev == null) return fail(404, ResponseMessage.RECORD_NOT_FOUND);
        }
        if (str(r.body, "make").length() == 0) return fail(400, ResponseMessage.INVALID_PARAM_MAKE);
        if (str(r.body, "model").length() == 0) return fail(400, ResponseMessage.INVALID_PARAM_MODEL);
        ev.year = str(r.body, "year");
        ev.make = str(r.body, "make");
        ev.model = str(r.body, "model");
        ev.connectorType = str(r.body, "connectorType");
        ev.vehicleType = str(r.body, "vehicleType");
        if (ev.id == 0) {
            ev.id = s.nextId++;
            a.evs.add(ev);
        }
        return ok("Saved Successfully");
    }

    private Object deleteEv(Req r, Model.Account a) {
        Model.Ev ev = ev(a, r.qi("vehicleId"));
        if (ev == null) return fail(404, ResponseMessage.RECORD_NOT_FOUND);
        a.evs.remove(ev);
        return ok("Deleted Successfully");
    }

    // ---- charging sessions ----

    private Map<String, Object> sessionJson(Model.Session session) {
        double kWh = s.kWh(session);
        Model.Station st = session.station;
        return map("sessionId", session.sessionId, "chargerType", st.chagerType,
                "SOC", st.chagerType.equalsIgnoreCase("DC") ? StubServer.round2(Math.min(100, 20 + kWh * 100 / 60)) : null,
                "kWh", StubServer.round2(kWh), "duration", StubServer.round2(s.minutes(session)), "spent", StubServer.round2(s.cost(session)),
                "miles", StubServer.round2(kWh * 4), "portId", session.port.id,
                "statusNotification", map("status", session.end == 0 ? AppConfig.CHARGING : AppConfig.COMPLETED),
                "station", map("stationId", st.stationId, "referNo", st.referNo, "stationName", st.stationName, "address", st.address, "stationType", st.stationType),
                "phone", session.idTag);
    }

    private Map<String, Object> activityJson(Model.Session session) {
        Model.Station st = session.station;
        double cost = StubServer.round2(s.cost(session));
        return map("referNo", st.referNo, "stationName", st.stationName, "stationAddress", st.address, "portName", "Port-" + (session.portIndex + 1),
                "level", st.level, "sessionId", session.sessionId, "kWhUsed", StubServer.round2(s.kWh(session)),
                "startDate", StubServer.utc(session.start), "endDate", StubServer.utc(session.end), "duration", StubServer.round2(s.minutes(session)),
                "portPrice", session.port.portPrice, "portPriceUnit", session.port.portPriceUnit, "cost", cost, "transactionFee", s.fee(session),
                "totalAmount", StubServer.round2(cost + s.fee(session)), "currencyCode", s.config.currencyCode, "currencySymbol", s.config.currencySymbol,
                "feedbackId", session.feedbackId, "feedBackCount", session.feedbackRating, "feedBackComment", session.feedbackComment);
    }

    private Model.Session session(String sessionId, int userId) {
        for (Model.Session session : s.sessions) {
            if (session.sessionId.equals(sessionId) && session.userId == userId) return session;
        }
        return null;
    }

    private Object chargingSession(Model.Account a) {
        for (int i = s.sessions.size() - 1; i >= 0; i--) {
            Model.Session session = s.sessions.get(i);
            if (session.userId == a.userId && session.end == 0) return ok("Success", "data", sessionJson(session));
        }
        return ok(ResponseMessage.RECORD_NOT_FOUND, "data", map("sessionId", ""));
    }

    private Object guestChargingSession(Req r) {
        for (Model.Session session : s.sessions) {
            if (session.userId == 0 && session.end == 0 && session.deviceToken.equals(r.q("deviceToken"))) {
                return ok("Success", "data", sessionJson(session));
            }
        }
        return ok(ResponseMessage.RECORD_NOT_FOUND, "data", map("sessionId", ""));
    }

    private Object sessionById(Req r, int userId) {
        Model.Session session = session(r.q("sessionId"), userId);
        return ok("Success", "data", session == null ? map("sessionId", "") : sessionJson(session));
    }

    private Object chargingActivityInfo(Req r, Model.Account a) {
        Model.Session session = session(r.q("sessionId"), a.userId);
        if (session == null || session.end == 0) return ok(ResponseMessage.RECORD_NOT_FOUND, "data", map("sessionId", ""));
        return ok("Success", "data", activityJson(session));
    }

    /** Finished sessions that started within [startDate, endDate] (UTC), newest first, paged, with a graph per day (or per month). */
    private Object chargingActivity(Req r, Model.Account a) {
        String from = r.q("startDate"), to = r.q("endDate");
        List<Model.Session> done = new ArrayList<>();
        for (Model.Session session : s.sessions) {
            String start = StubServer.utc(session.start);
            if (session.userId == a.userId && session.end > 0 && start.compareTo(from) >= 0 && (to.length() == 0 || start.compareTo(to) <= 0)) {
                done.add(0, session);
            }
        }
        List<Object> graph = new ArrayList<>();
        TimeZone utc = TimeZone.getTimeZone("UTC");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(utc);
        boolean daily;
        try {
            long days = (day.parse(to).getTime() - day.parse(from).getTime()) / 86400000;
            daily = days >= 0 && days <= 31;
        } catch (Exception e) {
            daily = false;
        }
        // A bar per day of a range up to a month, else a bar per month that has sessions.
        List<String> keys = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(utc);
        try {
            calendar.setTime(day.parse(from));
            while (daily && !day.format(calendar.getTime()).equals(day.format(day.parse(to)))) {
                keys.add(day.format(calendar.getTime()));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            if (daily) keys.add(day.format(day.parse(to)));
        } catch (Exception ignore) {
        }
        for (int i = done.size() - 1; i >= 0 && !daily; i--) {
            String month = StubServer.utc(done.get(i).start).substring(0, 7);
            if (!keys.contains(month)) keys.add(month);
        }
        for (String key : keys) {
            double spent = 0, kWh = 0;
            for (Model.Session session : done) {
                if (StubServer.utc(session.start).startsWith(key)) {
                    spent += StubServer.round2(s.cost(session)) + s.fee(session);
                    kWh += s.kWh(session);
                }
            }
            String caption = key;
            try {
                SimpleDateFormat in = new SimpleDateFormat(daily ? "yyyy-MM-dd" : "yyyy-MM"), out = new SimpleDateFormat(daily ? "dd MMM" : "MMM yyyy", Locale.ENGLISH);
                in.setTimeZone(utc);
                out.setTimeZone(utc);
                caption = out.format(in.parse(key));
            } catch (Exception ignore) {
            }
            graph.add(map("caption", caption, "spent", StubServer.round2(spent), "kWhUsed", StubServer.round2(kWh)));
        }
        List<Object> items = new ArrayList<>();
        for (Model.Session session : page(done, r.qi("start"), r.limit())) items.add(activityJson(session));
        return ok("Success", "data", map("list", map("limit", r.limit(), "total", done.size(), "items", items), "graphItems", graph));
    }

    private Object feedback(Req r, Model.Account a, boolean add) {
        Model.Session session = null;
        for (Model.Session each : s.sessions) {
            if (each.userId == a.userId && each.end > 0
                    && (add ? each.sessionId.equals(str(r.body, "sessionId")) : each.feedbackId != 0 && each.feedbackId == num(r.body, "feedbackId"))) {
                session = each;
            }
        }
        if (session == null) return fail(404, ResponseMessage.RECORD_NOT_FOUND);
        if (add && session.feedbackId != 0) return fail(409, ResponseMessage.FEEDBACK_ALREADY_EXISTS);
        int rating = num(r.body, "rating");
        if (rating < 1 || rating > 5) return fail(400, "Invalid parameter rating");
        if (add) session.feedbackId = s.nextId++;
        session.feedbackRating = rating;
        session.feedbackComment = str(r.body, "comment");
        return ok("Saved Successfully", "feedback", map("id", session.feedbackId));
    }

    private Object reservationList(Model.Account a) {
        List<Object> items = new ArrayList<>();
        for (Model.Reservation reservation : s.reservations) {
            if (reservation.userId != a.userId || reservation.expiry <= s.now()) continue;
            Model.Station st = reservation.station;
            items.add(map("reservationId", reservation.reservationId, "idTag", reservation.idTag, "endTime", StubServer.utc(reservation.expiry),
                    "portId", reservation.port.id, "portName", "Port-" + (st.ports.indexOf(reservation.port) + 1),
                    "station", map("stationId", st.stationId, "referNo", st.referNo, "stationName", st.stationName, "address", st.address)));
        }
        return ok("Success", "items", items);
    }

    // ---- guests ----

    private Object preAuthorization(Req r) {
        Model.Station st = s.station(num(r.body, "stationId"));
        if (st == null) return fail(404, ResponseMessage.INVALID_STATION_ID);
        Model.Port port = StubServer.port(st, num(r.body, "portId"));
        if (port == null) return fail(400, ResponseMessage.PORT_NOT_AVAILABLE);
        String phone = str(r.body, "phone");
        if (s.accountByMobile(phone) != null) return fail(409, ResponseMessage.PHONE_NUMBER_ALREADY_REGISTERED);
        String status = s.portStatus(port);
        if (status.equalsIgnoreCase(AppConfig.CHARGING)) return fail(409, ResponseMessage.STATION_ALREADY_INUSE);
        if (status.equalsIgnoreCase(AppConfig.RESERVED)) return fail(409, ResponseMessage.PORT_RESERVED);
        if (!status.equalsIgnoreCase(AppConfig.AVAILABLE) && !status.equalsIgnoreCase(AppConfig.PREPARING)) return fail(400, ResponseMessage.PORT_NOT_AVAILABLE);
        for (Model.Session session : s.sessions) {
            if (session.userId == 0 && session.end == 0 && session.idTag.equals(phone)) return fail(409, ResponseMessage.PHONE_NUMBER_ALREADY_INUSE);
        }
        if (!s.paid || str(r.body, "paymentId").length() == 0 || dbl(r.body, "authorizeAmount") < s.config.payAsYouGoPreAuthorizationAmount) {
            return fail(402, ResponseMessage.CAPTURE_FAILED);
        }
        Model.GuestAuth auth = new Model.GuestAuth();
        auth.phone = phone;
        auth.email = str(r.body, "email");
        auth.deviceToken = str(r.body, "deviceToken");
        auth.stationId = st.stationId;
        auth.portId = port.id;
        auth.amount = dbl(r.body, "authorizeAmount");
        s.guestAuths.add(auth);
        return ok("Pre-authorized Successfully");
    }

    // ---- wallet, promo codes, payments ----

    private Object promoCodeHistory(Model.Account a) {
        List<Object> items = new ArrayList<>();
        for (Model.PromoUse use : a.promoUses) items.add(0, map("amount", use.amount, "promoCode", use.code, "date", use.date));
        return ok("Success", "items", items);
    }

    private Object addPromoCode(Req r, Model.Account a) {
        String code = str(r.body, "code").toUpperCase(Locale.ROOT);
        Double amount = s.promoCodes.get(code);
        if (amount == null) return fail(404, ResponseMessage.INVALID_PROMOCODE);
        for (Model.PromoUse use : a.promoUses) {
            if (use.code.equals(code)) return fail(409, ResponseMessage.PROMOCODE_ALREADY_USED);
        }
        Model.PromoUse use = new Model.PromoUse();
        use.code = code;
        use.amount = amount;
        use.date = now();
        a.promoUses.add(use);
        a.balance = StubServer.round2(a.balance + amount);
        return ok(ResponseMessage.ADDED_SUCCESSFULLY, "data", map("amount", amount));
    }

    /** Razorpay capture and Google Pay (Stripe): amounts in paise; unpaid unless setPaid(true). */
    private Object capture(Req r, Model.Account a) {
        String reference = str(r.body, r.body.has("token") ? "token" : "paymentId");
        double amount = num(r.body, "amount") / 100.0;
        if (!s.paid || reference.length() == 0 || amount <= 0) return fail(402, ResponseMessage.PAYMENT_FAILED);
        a.balance = StubServer.round2(a.balance + amount);
        return ok("success");
    }

    private Map<String, Object> cardJson(Model.SavedCard card) {
        return map("id", card.id, "cardNo", card.cardNo, "expiryMonth", card.expiryMonth, "expiryYear", card.expiryYear, "cardName", card.cardName,
                "cardType", card.cardType, "defaultCard", String.valueOf(card.defaultCard), "billingZipcode", card.billingZipcode,
                "billingAddress1", card.billingAddress1, "paymentAccountId", card.paymentAccountId,
                "networkTransactionId", card.networkTransactionId, "transactionId", card.transactionId);
    }

    private List<Object> cards(Model.Account a) {
        List<Object> items = new ArrayList<>();
        for (Model.SavedCard card : a.cards) items.add(cardJson(card));
        return items;
    }

    private Object cardList(Model.Account a) {
        return ok("Success", "items", cards(a));
    }

    private Model.SavedCard card(Model.Account a, String paymentAccountId) {
        for (Model.SavedCard card : a.cards) {
            if (card.paymentAccountId.equals(paymentAccountId)) return card;
        }
        return null;
    }

    private Model.SavedCard saveCard(Req r, Model.Account a) {
        String paymentAccountId = str(r.body, "paymentAccountId");
        if (paymentAccountId.length() == 0) return null;
        Model.SavedCard card = card(a, paymentAccountId);
        if (card == null) {
            card = new Model.SavedCard();
            card.id = s.nextId++;
            a.cards.add(card);
        }
        card.cardNo = str(r.body, "cardNo");
        card.expiryMonth = str(r.body, "expiryMonth");
        card.expiryYear = str(r.body, "expiryYear");
        card.cardName = str(r.body, "cardName");
        card.cardType = str(r.body, "cardType");
        card.billingAddress1 = str(r.body, "billingAddress1");
        card.billingZipcode = str(r.body, "billingZipcode");
        card.paymentAccountId = paymentAccountId;
        card.networkTransactionId = str(r.body, "networkTransactionId");
        card.transactionId = str(r.body, "transactionId");
        card.defaultCard = bool(r.body, "defaultCard") || a.cards.size() == 1;
        if (card.defaultCard) {
            for (Model.SavedCard other : a.cards) other.defaultCard = other == card;
        }
        return card;
    }

    private Object deleteCard(Req r, Model.Account a) {
        Model.SavedCard card = card(a, r.q("paymentId"));
        if (card == null) return fail(404, ResponseMessage.RECORD_NOT_FOUND);
        if (a.autoReload.flag && a.autoReload.paymentId.equals(card.paymentAccountId)) return fail(409, ResponseMessage.CARD_EXISTS_IN_AUTO_RELOAD);
        a.cards.remove(card);
        return ok("Deleted Successfully");
    }

    /** The card gateway's add-amount calls; unpaid unless setPaid(true). */
    private Object addAmount(Req r, Model.Account a, String kind) {
        double amount = dbl(r.body, "amount");
        if (amount <= 0) return fail(400, "Invalid parameter amount");
        if (kind.equals("addAmountWithExistingCard") && card(a, str(r.body, "paymentAccountId")) == null) return fail(404, ResponseMessage.INVALID_CARD);
        if (!s.paid) return fail(402, ResponseMessage.PAYMENT_FAILED);
        if (kind.equals("addAmountWithSavingCard") && saveCard(r, a) == null) return fail(400, ResponseMessage.INVALID_CARD);
        a.balance = StubServer.round2(a.balance + amount);
        return ok(ResponseMessage.ADDED_SUCCESSFULLY);
    }

    private Object autoReload(Model.Account a) {
        Model.AutoReload reload = a.autoReload;
        return ok("Success", "data", map("id", reload.id, "amount", reload.amount, "recurringAmount", reload.recurringAmount,
                "cardNo", reload.cardNo, "paymentId", reload.paymentId, "flag", reload.flag, "cardList", cards(a)));
    }

    private Object setAutoReload(Req r, Model.Account a) {
        boolean flag = bool(r.body, "flag");
        Model.SavedCard card = card(a, str(r.body, "paymentId"));
        if (flag && card == null) return fail(404, ResponseMessage.INVALID_CARD);
        if (flag && (dbl(r.body, "amount") < AppConfig.AUTO_RELOAD_MINIMUM_AMOUNT || dbl(r.body, "recurringAmount") <= 0)) {
            return fail(400, "Invalid parameter amount");
        }
        Model.AutoReload reload = a.autoReload;
        if (reload.id == 0) reload.id = s.nextId++;
        reload.flag = flag;
        if (flag) {
            reload.amount = dbl(r.body, "amount");
            reload.recurringAmount = dbl(r.body, "recurringAmount");
            reload.paymentId = card.paymentAccountId;
            reload.cardNo = card.cardNo;
        }
        return ok("Saved Successfully");
    }

    // ---- RFID cards and orders ----

    private Object rfidList(Req r, Model.Account a) {
        List<Model.RfidCard> all = new ArrayList<>();
        for (Model.RfidCard card : a.rfidCards) {
            if (card.status.equalsIgnoreCase(r.q("status"))) all.add(card);
        }
        List<Object> items = new ArrayList<>();
        for (Model.RfidCard card : page(all, r.qi("start"), r.limit())) {
            items.add(map("rfidHex", card.rfidHex, "cardType", card.cardType, "orgId", s.config.orgId));
        }
        return ok("Success", "data", map("limit", r.limit(), "total", all.size(), "items", items));
    }

    private Object changeRfid(Req r, Model.Account a, boolean activate) {
        for (Model.RfidCard card : a.rfidCards) {
            if (!card.rfidHex.equalsIgnoreCase(str(r.body, "cardId"))) continue;
            if (activate && card.status.equals(AppConfig.ACTIVATED)) return fail(409, ResponseMessage.CARD_ALREADY_ACTIVATED);
            if (activate && card.status.equals(AppConfig.NOT_ACTIVATED)) {
                card.status = AppConfig.ACTIVATED;
                return ok("Activated Successfully");
            }
            if (!activate && card.status.equals(AppConfig.ACTIVATED)) {
                card.status = AppConfig.DEACTIVATED;
                return ok("Deactivated Successfully");
            }
        }
        return fail(404, ResponseMessage.INVALID_CARD);
    }

    private Object rfidOrders(Model.Account a) {
        List<Object> items = new ArrayList<>();
        for (Model.RfidOrder order : a.rfidOrders) items.add(0, map("count", order.count, "date", order.date, "orderId", order.orderId));
        return ok("Success", "items", items);
    }

    /** An order is paid from the wallet at the configured prices; its cards arrive "Not Activated". */
    private Object requestRfid(Req r, Model.Account a) {
        int rfid = num(r.body, "noOfRFIDCards"), fob = num(r.body, "noOfFOBCards");
        if (rfid < 0 || fob < 0 || rfid + fob == 0 || rfid + fob > s.config.rfidLimitPerOrder) return fail(400, "Invalid parameter noOfRFIDCards");
        JsonObject address = obj(r.body, "address");
        Model.Address shipTo = null;
        for (Model.Address saved : a.shippingAddresses) {
            if (saved.addressId == num(address, "addressId")) shipTo = saved;
        }
        if (shipTo == null && num(address, "addressId") != 0) return fail(404, ResponseMessage.RECORD_NOT_FOUND);
        if (shipTo == null && str(address, "addressLine1").length() == 0) return fail(400, "Invalid parameter address");
        double cost = rfid * s.config.rfidPrice + fob * s.config.fobPrice;
        if (a.balance < cost) return fail(402, ResponseMessage.INSUFFICIENT_BALANCE);
        if (shipTo == null) {
            shipTo = new Model.Address();
            shipTo.addressId = s.nextId++;
            shipTo.addressLine1 = str(address, "addressLine1");
            shipTo.addressLine2 = str(address, "addressLine2");
            shipTo.city = str(address, "city");
            shipTo.state = str(address, "state");
            shipTo.country = str(address, "country");
            shipTo.zipCode = str(address, "zipCode");
            a.shippingAddresses.add(shipTo);
        }
        a.balance = StubServer.round2(a.balance - cost);
        Model.RfidOrder order = new Model.RfidOrder();
        order.orderId = "ORD" + (100000 + s.nextId++);
        order.count = rfid + fob;
        order.date = now();
        a.rfidOrders.add(order);
        for (int i = 0; i < rfid + fob; i++) {
            Model.RfidCard card = new Model.RfidCard();
            card.rfidHex = String.format("%08X", 0x5A000000 + s.nextId++);
            card.cardType = i < rfid ? "RFID" : "FOB";
            card.status = AppConfig.NOT_ACTIVATED;
            a.rfidCards.add(card);
        }
        return ok("Ordered Successfully", "data", map("orderId", order.orderId));
    }

    private Object addressList(Model.Account a) {
        List<Object> items = new ArrayList<>();
        for (Model.Address address : a.shippingAddresses) {
            items.add(map("addressId", address.addressId, "addressLine1", address.addressLine1, "addressLine2", address.addressLine2,
                    "city", address.city, "state", address.state, "country", address.country, "zipCode", address.zipCode));
        }
        return ok("Success", "items", items);
    }

    private Object removeShippingAddress(Req r, Model.Account a) {
        for (Model.Address address : a.shippingAddresses) {
            if (address.addressId == r.qi("addressId")) {
                a.shippingAddresses.remove(address);
                return ok("Deleted Successfully");
            }
        }
        return fail(404, ResponseMessage.RECORD_NOT_FOUND);
    }
}
