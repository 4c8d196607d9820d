// Backend stand-in (test code, not the app): answers the app's OCPP-like WebSocket calls
// [<type>,"<id>","<Action>",{payload}] with [3,"<id>",{"status":...}] from the port's state, then
// closes the socket (the app opens one socket per command).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortetix.Utils.AppConfig;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

class Ocpp extends WebSocketListener {

    private final StubServer s;

    Ocpp(StubServer server) {
        this.s = server;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        String reply;
        try {
            // Element 0, the message type, is never read, so a frame of any type is answered as if
            // it were a call; in OCPP-J only type 2 is a call, while 3 and 4 are replies to be
            // matched to an earlier call, not answered.
            JsonArray frame = JsonParser.parseString(text).getAsJsonArray();
            String id = frame.get(1).getAsString();
            String action = frame.get(2).getAsString();
            JsonObject payload = frame.get(3).getAsJsonObject();
            String status;
            synchronized (s) {
                status = answer(action, payload);
            }
            if (status == null) {
                reply = "[4,\"" + id + "\",\"NotImplemented\",\"" + action + "\",{}]";
            } else {
                reply = "[3,\"" + id + "\",{\"status\":\"" + status + "\"}]";
            }
        } catch (Exception e) {
            // Any exception here is answered with an empty id, even when the frame's id was
            // already read, whereas an OCPP-J CALLERROR carries the unique id of the call it
            // answers.
            reply = "[4,\"\",\"FormationViolation\",\"" + e + "\",{}]";
        }
        System.out.println("[stub-server] ws " + text + " -> " + reply);
        webSocket.send(reply);
        webSocket.close(1000, null);
    }

    private static String str(JsonObject payload, String key) {
        return payload.has(key) && !payload.get(key).isJsonNull() ? payload.get(key).getAsString() : "";
    }

    private static int num(JsonObject payload, String key) {
        try {
            return Integer.parseInt(str(payload, key));
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean outOfService(String status) {
        return !(status.equalsIgnoreCase(AppConfig.AVAILABLE) || status.equalsIgnoreCase(AppConfig.PREPARING)
                || status.equalsIgnoreCase(AppConfig.PLANNED) || status.equalsIgnoreCase(AppConfig.CHARGING)
                || status.equalsIgnoreCase(AppConfig.RESERVED));
    }

    private String answer(String action, JsonObject payload) {
        Model.Station station = s.stationByReferNo(str(payload, "StationID"));
        switch (action) {
            case "RemoteStartTransaction":
                return start(station, num(payload, "connectorId"), num(payload, "userId"), str(payload, "idTag"));
            case "RemoteStopTransaction":
                return stop(station, num(payload, "connectorId"), num(payload, "userId"), str(payload, "idTag"));
            case "ReserveNow":
                return reserve(station, num(payload, "ConnectorId"), num(payload, "UserId"), str(payload, "IdTag"),
                        str(payload, "ReservationId"), str(payload, "ExpiryDate"));
            case "CancelReservation":
                return cancel(station, str(payload, "ReservationId"));
            default:
                return null;
        }
    }

    private String start(Model.Station station, int portId, int userId, String idTag) {
        if (station == null) return AppConfig.REJECTED;
        if (!station.connected) return AppConfig.STATION_DISCONNECTED;
        Model.Port port = StubServer.port(station, portId);
        if (port == null) return AppConfig.REJECTED;
        String status = s.portStatus(port);
        if (status.equalsIgnoreCase(AppConfig.CHARGING)) return AppConfig.CHARGING;
        if (outOfService(status)) return AppConfig.UNAVAILABLE;
        Model.Reservation reservation = s.liveReservation(port);
        if (userId == 0) {
            // A guest starts with the pre-authorisation made for this phone number and port.
            for (Model.GuestAuth auth : s.guestAuths) {
                if (!auth.used && auth.phone.equals(idTag) && auth.stationId == station.stationId && auth.portId == port.id) {
                    if (reservation != null) return AppConfig.REJECTED;
                    auth.used = true;
                    s.startSession(station, port, 0, idTag, auth.deviceToken);
                    return AppConfig.ACCEPTED;
                }
            }
            return AppConfig.REJECTED;
        }
        Model.Account account = s.account(userId);
        if (account == null) return AppConfig.REJECTED;
        if (idTag.length() == 0 || !StubServer.digits(idTag).equals(StubServer.digits(account.mobile))) return AppConfig.INVALID_PHONE_NUMBER;
        if (reservation != null && reservation.userId != userId) return AppConfig.REJECTED;
        if (account.balance < AppConfig.MINIMUM_BALANCE) return AppConfig.LOWBALANCE;
        s.reservations.remove(reservation);
        s.startSession(station, port, userId, idTag, "");
        return AppConfig.ACCEPTED;
    }

    private String stop(Model.Station station, int portId, int userId, String idTag) {
        if (station == null) return AppConfig.REJECTED;
        if (!station.connected) return AppConfig.STATION_DISCONNECTED;
        Model.Port port = StubServer.port(station, portId);
        Model.Session session = port == null ? null : s.activeSession(port);
        if (session == null || session.userId != userId || (userId == 0 && !session.idTag.equals(idTag))) return AppConfig.REJECTED;
        s.stopSession(session);
        return AppConfig.ACCEPTED;
    }

    private String reserve(Model.Station station, int portId, int userId, String idTag, String reservationId, String expiryDate) {
        if (station == null || !station.reservation) return AppConfig.REJECTED;
        if (!station.connected) return AppConfig.STATION_DISCONNECTED;
        Model.Port port = StubServer.port(station, portId);
        Model.Account account = s.account(userId);
        if (port == null || account == null) return AppConfig.REJECTED;
        String status = s.portStatus(port);
        if (status.equalsIgnoreCase(AppConfig.FAULTED)) return AppConfig.FAULTED;
        if (status.equalsIgnoreCase(AppConfig.CHARGING) || status.equalsIgnoreCase(AppConfig.RESERVED)) return AppConfig.OCCUPIED;
        if (!status.equalsIgnoreCase(AppConfig.AVAILABLE)) return AppConfig.UNAVAILABLE;
        if (account.balance < AppConfig.MINIMUM_BALANCE) return AppConfig.LOWBALANCE;
        if (account.balance < station.reservationFee) return AppConfig.INSUFFICIENT_FUNDS;
        Model.Reservation reservation = new Model.Reservation();
        reservation.reservationId = reservationId.length() > 0 ? reservationId : String.valueOf(s.now());
        reservation.userId = userId;
        reservation.idTag = idTag;
        reservation.station = station;
        reservation.port = port;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            reservation.expiry = format.parse(expiryDate).getTime();
        } catch (Exception e) {
            reservation.expiry = s.now() + 3600000;
        }
        if (reservation.expiry <= s.now()) return AppConfig.REJECTED;
        s.reservations.add(reservation);
        account.balance = StubServer.round2(account.balance - station.reservationFee);
        return AppConfig.ACCEPTED;
    }

    private String cancel(Model.Station station, String reservationId) {
        for (Model.Reservation reservation : s.reservations) {
            if (reservation.reservationId.equals(reservationId) && reservation.station == station && reservation.expiry > s.now()) {
                s.reservations.remove(reservation);
                return AppConfig.ACCEPTED;
            }
        }
        return AppConfig.REJECTED;
    }
}
