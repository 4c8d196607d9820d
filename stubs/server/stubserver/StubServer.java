// Backend stand-in (test code, not the app): the charging network's central system commands real
// chargers, so it is not rebuilt; this plain in-memory server answers the app's REST calls
// (Api), its OCPP-like WebSocket frames (Ocpp) and the card gateway's XML setup and hosted page
// (CardGateway) on 127.0.0.1, computing every answer from the requests and its state.
package stubserver;

import com.google.gson.Gson;
import com.nortetix.PaymentConfig;
import com.nortetix.Utils.AppConfig;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockWebServer;

public class StubServer {

    final Gson gson = new Gson();
    final Random random = new Random();
    final MockWebServer web = new MockWebServer();
    final CardGateway gateway = new CardGateway(this);

    Model.Config config;
    final List<Model.Site> sites = new ArrayList<>();
    final List<Model.Station> stations = new ArrayList<>();
    final Map<String, Double> promoCodes = new LinkedHashMap<>();
    final List<Model.Account> accounts = new ArrayList<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final List<Model.Review> reviews = new ArrayList<>();
    final List<Model.Reservation> reservations = new ArrayList<>();
    final List<Model.Session> sessions = new ArrayList<>();
    final List<Model.GuestAuth> guestAuths = new ArrayList<>();
    final Map<Integer, Set<Integer>> notifyMe = new HashMap<>();
    final List<String> chargerIssues = new ArrayList<>();
    final List<String> mails = new ArrayList<>();
    boolean paid = false;
    long clockOffset = 0;
    int nextId = 1;

    private static StubServer shared;

    /** One stand-in per class loader, with the app pointed at it: the app's Retrofit clients keep the first address. */
    public static synchronized StubServer shared() {
        if (shared == null) shared = start().pointAppHere();
        return shared;
    }

    /** Starts the stand-in on 127.0.0.1 at a free port, with the stations of stations.json. */
    public static StubServer start() {
        try {
            StubServer server = new StubServer();
            server.load();
            server.web.setDispatcher(new Api(server));
            server.web.start(InetAddress.getByName("127.0.0.1"), 0);
            return server;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        try {
            web.shutdown();
        } catch (Exception ignore) {
        }
    }

    /** For AppConfig.API_URL; ends with "/". */
    public String apiUrl() {
        return url("/api/v2/");
    }

    /** For AppConfig.WS_URL. */
    public String wsUrl() {
        return "ws://127.0.0.1:" + web.getPort() + "/ocpp/Android";
    }

    /** Card gateway transaction host (PaymentConfig.WorldPay.API_URL): AddCardActivity posts the TransactionSetup XML here. */
    public String cardGatewayUrl() {
        return url("/express");
    }

    /** Card gateway services host (PaymentConfig.WorldPay.SERVICE_API_URL): same XML answers. */
    public String cardServicesUrl() {
        return url("/express-services");
    }

    /** Card gateway hosted payment page (PaymentConfig.WorldPay.HOSTED_PAYMENT_URL); ends with "/". */
    public String hostedPaymentUrl() {
        return url("/hosted/mobile/");
    }

    /** For AppConfig.NETWORK_SPEED_TEST_URL: a download to time, as the app's network check expects. */
    public String speedTestUrl() {
        return url("/speed-test?");
    }

    /** Points the app's settings (AppConfig, PaymentConfig.WorldPay) at this stand-in. */
    public StubServer pointAppHere() {
        AppConfig.API_URL = apiUrl();
        AppConfig.WS_URL = wsUrl();
        AppConfig.NETWORK_SPEED_TEST_URL = speedTestUrl();
        PaymentConfig.WorldPay.LIVE_API_URL = PaymentConfig.WorldPay.TEST_API_URL = cardGatewayUrl();
        PaymentConfig.WorldPay.LIVE_SERVICE_API_URL = PaymentConfig.WorldPay.TEST_SERVICE_API_URL = cardServicesUrl();
        PaymentConfig.WorldPay.LIVE_HOSTED_PAYMENT_URL = PaymentConfig.WorldPay.TEST_HOSTED_PAYMENT_URL = hostedPaymentUrl();
        return this;
    }

    /** The last OTP issued to the account with this email or mobile, or null. */
    public synchronized String lastOtp(String emailOrMobile) {
        Model.Account account = accountByLogin(emailOrMobile);
        return account == null || account.otp.length() == 0 ? null : account.otp;
    }

    /** Payments (captures, pre-authorisations, the card gateway) answer unpaid/declined until this is set. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** Adds a Driver account with an Indian mobile number; returns its user id. */
    public synchronized int addUser(String email, String mobile, String password, boolean verified) {
        Model.Account account = newAccount("Test", "Driver", email, "+91", mobile, password);
        account.verified = verified;
        return account.userId;
    }

    /** Disables the account with this email or mobile, or gives it another role, as the network's admins would. */
    public synchronized void setAccount(String emailOrMobile, boolean enabled, String role) {
        Model.Account account = accountByLogin(emailOrMobile);
        account.enabled = enabled;
        account.role = role;
    }

    /** The mails the contact form had the network send, oldest first: "support: ..." and, if asked, "<user email>: ..." (subject | vehicle | message). */
    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    /** Whether a sign-in token is still accepted (POST logout revokes it). */
    public synchronized boolean tokenValid(String token) {
        return tokens.containsKey(token);
    }

    /** The app version the config asks for at least (the seed's is the installed version code, 1). */
    public synchronized void setAppVersion(String appVersion) {
        config.appVersion = appVersion;
    }

    public synchronized double balance(int userId) {
        return account(userId).balance;
    }

    public synchronized void setBalance(int userId, double balance) {
        account(userId).balance = balance;
    }

    /** The charger reports a new status for the port (as a real charger does), e.g. "Faulted"; returns the old one. */
    public synchronized String setPortStatus(int portId, String status) {
        for (Model.Station station : stations) {
            Model.Port port = port(station, portId);
            if (port != null) {
                String old = port.status;
                port.status = status;
                return old;
            }
        }
        return null;
    }

    /** A review of the station by the user, as if posted from their phone. */
    public synchronized void addReview(int userId, int stationId, int rating, String text) {
        Model.Review review = new Model.Review();
        review.id = nextId++;
        review.userId = userId;
        review.stationId = stationId;
        review.rating = rating;
        review.review = text;
        review.date = utc(now());
        reviews.add(review);
    }

    /** The charger issue reports (POST info/reportChargerIssue bodies, JSON) received so far. */
    public synchronized List<String> chargerIssues() {
        return new ArrayList<>(chargerIssues);
    }

    /** Adds a finished session of the account (email or mobile) on the station's port, started daysAgo days ago and lasting
     *  the minutes, charged as a stop charges; returns its id. */
    public synchronized String addFinishedSession(String login, String referNo, int portIndex, double daysAgo, double minutes) {
        Model.Account account = accountByLogin(login);
        Model.Station station = stationByReferNo(referNo);
        long offset = clockOffset;
        clockOffset -= (long) (daysAgo * 86400000);
        Model.Session session = startSession(station, station.ports.get(portIndex), account.userId, account.mobile, "");
        clockOffset += (long) (minutes * 60000);
        stopSession(session);
        clockOffset = offset;
        return session.sessionId;
    }

    /** Moves the stand-in's clock on, so that sessions accrue and reservations expire without waiting. */
    public synchronized void advanceMinutes(double minutes) {
        clockOffset += (long) (minutes * 60000);
    }

    // ---- state helpers used by Api, Ocpp and CardGateway (callers hold the lock) ----

    String url(String path) {
        return "http://127.0.0.1:" + web.getPort() + path;
    }

    private void load() throws Exception {
        Reader reader;
        InputStream in = StubServer.class.getResourceAsStream("/stations.json");
        if (in != null) {
            reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        } else {
            reader = Files.newBufferedReader(new File("stubs/server/stations.json").toPath(), StandardCharsets.UTF_8);
        }
        Model.Seed seed = gson.fromJson(reader, Model.Seed.class);
        reader.close();
        config = seed.config;
        sites.addAll(seed.sites);
        for (Model.Site site : sites) {
            for (Model.Station station : site.stations) {
                station.site = site;
                stations.add(station);
            }
        }
        for (Model.Promo promo : seed.promoCodes) {
            promoCodes.put(promo.code.toUpperCase(), promo.amount);
        }
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    Model.Account newAccount(String firstName, String lastName, String email, String countryCode, String mobile, String password) {
        Model.Account account = new Model.Account();
        account.userId = nextId++;
        account.accountId = nextId++;
        account.firstName = firstName;
        account.lastName = lastName;
        account.email = email;
        account.countryCode = countryCode;
        account.mobile = mobile;
        account.password = password;
        accounts.add(account);
        return account;
    }

    Model.Account account(int userId) {
        for (Model.Account account : accounts) {
            if (account.userId == userId) return account;
        }
        return null;
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /** Login names are an email or a mobile number, with or without the country code. */
    Model.Account accountByLogin(String login) {
        if (login == null || login.trim().length() == 0) return null;
        String name = login.trim();
        for (Model.Account account : accounts) {
            if (account.email.equalsIgnoreCase(name)) return account;
            String typed = digits(name);
            if (typed.length() > 0 && !name.contains("@")
                    && (typed.equals(digits(account.mobile)) || typed.equals(digits(account.countryCode) + digits(account.mobile)))) {
                return account;
            }
        }
        return null;
    }

    Model.Account accountByMobile(String mobile) {
        for (Model.Account account : accounts) {
            if (digits(mobile).length() > 0 && digits(account.mobile).equals(digits(mobile))) return account;
        }
        return null;
    }

    String issueOtp(Model.Account account) {
        account.otp = String.format("%06d", random.nextInt(1000000));
        System.out.println("[stub-server] OTP for " + account.email + " / " + account.countryCode + account.mobile + ": " + account.otp);
        return account.otp;
    }

    String issueToken(Model.Account account) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, account.userId);
        return token;
    }

    Model.Station station(int stationId) {
        for (Model.Station station : stations) {
            if (station.stationId == stationId) return station;
        }
        return null;
    }

    Model.Station stationByReferNo(String referNo) {
        for (Model.Station station : stations) {
            if (station.referNo.equalsIgnoreCase(referNo.trim()) || station.stationName.equalsIgnoreCase(referNo.trim())) return station;
        }
        return null;
    }

    static Model.Port port(Model.Station station, int portId) {
        for (Model.Port port : station.ports) {
            if (port.id == portId) return port;
        }
        return null;
    }

    Model.Session activeSession(Model.Port port) {
        for (Model.Session session : sessions) {
            if (session.port == port && session.end == 0) return session;
        }
        return null;
    }

    Model.Reservation liveReservation(Model.Port port) {
        for (Model.Reservation reservation : reservations) {
            if (reservation.port == port && reservation.expiry > now()) return reservation;
        }
        return null;
    }

    /** The port's status as the app sees it: our sessions and reservations over the charger's own report. */
    String portStatus(Model.Port port) {
        if (activeSession(port) != null) return AppConfig.CHARGING;
        if (liveReservation(port) != null) return AppConfig.RESERVED;
        return port.status;
    }

    static double powerKw(Model.Station station) {
        try {
            return Double.parseDouble(station.capacity);
        } catch (Exception e) {
            return 7.4;
        }
    }

    double minutes(Model.Session session) {
        return ((session.end > 0 ? session.end : now()) - session.start) / 60000.0;
    }

    double kWh(Model.Session session) {
        return powerKw(session.station) * minutes(session) / 60;
    }

    /** Energy cost from the port's price: per kWh, or per hour when the unit says so. */
    double cost(Model.Session session) {
        String unit = session.port.portPriceUnit.toLowerCase();
        if (unit.startsWith("h") || unit.startsWith("min")) {
            return session.port.portPrice * (unit.startsWith("h") ? minutes(session) / 60 : minutes(session));
        }
        return session.port.portPrice * kWh(session);
    }

    double fee(Model.Session session) {
        return session.userId == 0 ? config.payAsYouGoProcessingFee : session.station.transactionFee;
    }

    Model.Session startSession(Model.Station station, Model.Port port, int userId, String idTag, String deviceToken) {
        Model.Session session = new Model.Session();
        session.sessionId = String.valueOf(50000 + nextId++);
        session.station = station;
        session.port = port;
        session.portIndex = station.ports.indexOf(port);
        session.userId = userId;
        session.idTag = idTag;
        session.deviceToken = deviceToken;
        session.start = now();
        sessions.add(session);
        System.out.println("[stub-server] session " + session.sessionId + " started on " + station.referNo + " port " + port.id);
        return session;
    }

    /** Ends the session; a driver's account is charged the energy cost plus the station's transaction fee. */
    void stopSession(Model.Session session) {
        session.end = now();
        double total = round2(cost(session)) + fee(session);
        if (session.userId != 0) {
            Model.Account account = account(session.userId);
            account.balance = round2(account.balance - total);
            autoReload(account);
        }
        System.out.println("[stub-server] session " + session.sessionId + " stopped: " + round2(kWh(session)) + " kWh, total " + round2(total));
        Set<Integer> waiting = notifyMe.remove(session.station.stationId);
        if (waiting != null && waiting.size() > 0) {
            System.out.println("[stub-server] notify-me: station " + session.station.referNo + " has a free port for users " + waiting);
        }
    }

    /** Auto reload tops the wallet up from the saved card when it falls below the set amount (a payment: only when paid). */
    void autoReload(Model.Account account) {
        Model.AutoReload reload = account.autoReload;
        if (reload.flag && account.balance < reload.amount && paid) {
            account.balance = round2(account.balance + reload.recurringAmount);
            System.out.println("[stub-server] auto reload of " + reload.recurringAmount + " for user " + account.userId);
        }
    }

    Set<Integer> notifySet(int stationId) {
        Set<Integer> set = notifyMe.get(stationId);
        if (set == null) {
            set = new LinkedHashSet<>();
            notifyMe.put(stationId, set);
        }
        return set;
    }
}
