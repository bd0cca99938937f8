/*
 * Replacement for the app's backend (ApiVariables.API_URL) and for the Yandex HTTP geocoder (1.x), written
 * for running and testing the app here; not the real service. It answers every request of ApiUtils and the
 * three web pages from in-memory state over the small data set in StubData, on localhost only.
 *
 *   API:      http://localhost:PORT/api/        (envelope {"status", "result", "messages"}; 200 = success)
 *   web:      http://localhost:PORT/client-app/ (add card, subscriptions, referral cashback)
 *   geocoder: http://localhost:PORT/1.x
 *
 * Port: main's first argument, else -Dstubserver.port, else 8089. Request signature secret:
 * -Dstubserver.secret (default "dev-secret"). SMS codes are printed to stdout.
 */
package ru.gardador.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import ru.gardador.stubserver.StubData.Address;
import ru.gardador.stubserver.StubData.CarInfo;
import ru.gardador.stubserver.StubData.Field;
import ru.gardador.stubserver.StubData.Partner;
import ru.gardador.stubserver.StubData.Plan;
import ru.gardador.stubserver.StubData.Tariff;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long PLANNED_LEAD_MS = 15 * 60 * 1000L;
    private static final int WELCOME_BONUS = 300;
    private static final int INVITE_BONUS = 300;

    private final HttpServer http;
    private final ExecutorService pool;
    private final String secret;

    // In-memory state; every access holds the lock of this object.
    private final Map<String, String> codes = new HashMap<>();        // phone -> last code issued
    private final Map<String, User> users = new HashMap<>();          // phone -> user
    private final Map<String, User> tokens = new HashMap<>();         // token -> user
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<Car> cars = new ArrayList<>();
    private final List<SupportMessage> supportMessages = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    private int nextOrderId = 75001;
    private int nextCardId = 101;
    private int nextFavouriteId = 16301;

    private StubServer(int port, String secret) throws IOException {
        this.secret = secret;
        for (CarInfo info : StubData.CARS) cars.add(new Car(info));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---------------------------------------------------------------------------------------------
    // Public API for tests and main

    /** Starts a server on localhost; port 0 takes any free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port, System.getProperty("stubserver.secret", "dev-secret"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stub server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The API base, as ApiVariables.API_URL takes it (ends with "/"). */
    public String baseUrl() {
        return "http://localhost:" + port() + "/api/";
    }

    /** The geocoder address that replaces https://geocode-maps.yandex.ru/1.x. */
    public String geocoderUrl() {
        return "http://localhost:" + port() + "/1.x";
    }

    /** The web pages' base: baseUrl() with "/api" removed, as the app builds it. */
    public String webUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code issued for a 10-digit phone (login or phone change), or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /**
     * Moves every order one step, as a sync call does for the caller's orders; planned orders start
     * at once. The next sync then reports the new state without moving it again.
     */
    public synchronized void tick() {
        for (Order o : orders.values()) {
            step(o, true);
            o.seen = false;
        }
    }

    /** Support messages received so far, oldest first. */
    public synchronized List<SupportMessage> supportMessages() {
        return new ArrayList<>(supportMessages);
    }

    /** The push token last saved for a 10-digit phone (client/register saveRegistrationId), or null. */
    public synchronized String pushToken(String phone) {
        User u = users.get(phone);
        return u == null ? null : u.pushToken;
    }

    /** Notification ids a 10-digit phone's user acknowledged (client/messages notificationReceived), oldest first. */
    public synchronized List<String> notificationsReceived(String phone) {
        User u = users.get(phone);
        return u == null ? List.of() : new ArrayList<>(u.notificationsReceived);
    }

    /** Mails "sent" so far (e-mail activation), oldest first. */
    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 8089);
        StubServer server = start(port);
        System.out.println("[stub-server] API " + server.baseUrl() + " , geocoder " + server.geocoderUrl()
                + " , web " + server.webUrl() + "client-app/");
    }

    /** A message received by client/messages/?action=sendMessage. */
    public static final class SupportMessage {
        public final String phone;
        public final String message;
        public final String problemId;
        public final String orderId;
        public final String fileName;
        public final byte[] file;

        SupportMessage(String phone, String message, String problemId, String orderId, String fileName, byte[] file) {
            this.phone = phone;
            this.message = message;
            this.problemId = problemId;
            this.orderId = orderId;
            this.fileName = fileName;
            this.file = file;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // State

    private static final class User {
        String phone;
        String name = "";
        String email = "";
        boolean emailConfirmed;
        String emailKey = "";
        String promoCode;
        boolean welcomeUsed;
        boolean inviteUsed;
        int bonus;
        boolean useCashback;
        String subscription = "";
        String subscriptionDate = "";
        String pushToken = "";
        String analyticsId = "";
        Double lat;
        Double lon;
        String pendingPhone = "";
        String lastCalculation = "1";
        final List<Card> cards = new ArrayList<>();
        final List<Favourite> favourites = new ArrayList<>();
        final Set<String> notificationsReceived = new LinkedHashSet<>();
    }

    private record Card(int id, String first6, String last4, String system) {
        String calculationId() {
            return "3_" + id;
        }

        String label() {
            return "•••• " + last4;
        }
    }

    private static final class Favourite {
        String id;
        String name;
        String address;
        String cityName;
        String cityId;
        String comment;
        String entrance;
        double lat;
        double lon;
    }

    private static final class Car {
        final CarInfo info;
        double lat;
        double lon;
        boolean busy;

        Car(CarInfo info) {
            this.info = info;
            this.lat = info.lat();
            this.lon = info.lon();
        }
    }

    private record Place(String address, String city, double lat, double lon) {
    }

    private enum State {
        PLANNED(21), AGGREGATOR(31), SEARCH(1), ASSIGNED(3), ARRIVING(3), WAITING(4), RIDE(5),
        FINISHED(30), RATED(7), CANCELLED(8);

        final int code;

        State(int code) {
            this.code = code;
        }

        boolean active() {
            return this == AGGREGATOR || this == SEARCH || this == ASSIGNED || this == ARRIVING
                    || this == WAITING || this == RIDE;
        }
    }

    private static final class Order {
        int id;
        User user;
        State state;
        boolean seen;
        Place from;
        String fromComment;
        List<Place> to;
        String calculationId;
        int classAuto;
        long createdMs;
        long whenMs;
        long startMs;
        long endMs;
        double km;
        int minutes;
        int price;
        int priceClient;
        String rated = "";
        Car car;
        final Map<String, String> partners = new LinkedHashMap<>();  // partner id -> "0" creating, "1" searching
        final Map<String, String> fields = new LinkedHashMap<>();
        String cancelCode = "";
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private static final class Req {
        String method;
        String path;
        Map<String, String> query;
        byte[] body;
        String contentType;
        String auth;

        String action() {
            return query.getOrDefault("action", "");
        }
    }

    private record Resp(int code, String contentType, byte[] body, String location) {
        static Resp json(Object value) {
            return new Resp(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8), null);
        }

        static Resp html(String html) {
            return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
        }

        static Resp redirect(String location) {
            return new Resp(303, "text/html; charset=utf-8", new byte[0], location);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getRawPath();
            req.query = parseForm(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                req.body = in.readAllBytes();
            }
            req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            req.auth = ex.getRequestHeaders().getFirst("Authorization");
            System.out.println("[stub-server] " + req.method + " " + ex.getRequestURI());
            synchronized (this) {
                if (req.path.startsWith("/api/")) {
                    resp = api(req);
                } else if (req.path.equals("/1.x") || req.path.equals("/1.x/")) {
                    resp = Resp.json(geocode(req.query));
                } else if (req.path.startsWith("/client-app/")) {
                    resp = web(req);
                } else {
                    resp = new Resp(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8), null);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = Resp.json(envelope(500, null, "Внутренняя ошибка сервера"));
        }
        ex.getResponseHeaders().set("Content-Type", resp.contentType());
        if (resp.location() != null) ex.getResponseHeaders().set("Location", resp.location());
        ex.sendResponseHeaders(resp.code(), resp.body().length == 0 ? -1 : resp.body().length);
        if (resp.body().length > 0) ex.getResponseBody().write(resp.body());
        ex.close();
    }

    private static Map<String, Object> envelope(int status, Object result, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("result", result);
        m.put("messages", message == null ? List.of() : List.of(message));
        return m;
    }

    private static Resp ok(Object result) {
        return Resp.json(envelope(200, result, null));
    }

    private static Resp fail(int status, String message) {
        return Resp.json(envelope(status, null, message));
    }

    // ---------------------------------------------------------------------------------------------
    // API routing: path + action

    private Resp api(Req req) {
        String rest = req.path.substring("/api/".length());
        while (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
        String[] seg = rest.split("/");
        String action = req.action();

        if (seg[0].equals("user") && seg.length == 2) {
            String phone = decode(seg[1]);
            if (action.equals("preregister")) return preregister(phone, json(req));
            if (action.equals("register")) return register(phone, json(req));
            return notFound(req);
        }

        User u = req.auth == null ? null : tokens.get(req.auth.trim());
        if (u == null) return fail(401, "Необходимо войти заново");

        if (seg[0].equals("client")) {
            if (seg.length == 1) return ok(userInfo(u));
            switch (seg[1]) {
                case "sync":
                    return ok(sync(u));
                case "promocodes":
                    if (action.isEmpty()) return ok(obj("code", u.promoCode));
                    if (action.equals("enterCode")) return enterCode(u, str(json(req), "code"));
                    if (action.equals("getInviteText")) return ok(obj("invite", obj("message",
                            "Дарю " + INVITE_BONUS + " баллов на поездки в такси! Введите мой промокод при входе:")));
                    break;
                case "address":
                    return address(u, req, action);
                case "register":
                    return profile(u, req, action);
                case "cards":
                    return cards(u, req, action);
                case "messages":
                    return messages(u, req, action);
                case "options":
                    return ok(clientOptions(u));
                case "analytics":
                    u.analyticsId = str(json(req), "app_metrica_device_id");
                    return ok("Сохранено");
                case "drivers":
                    if (action.equals("addRate")) return rate(u, json(req));
                    break;
                default:
                    break;
            }
            return notFound(req);
        }

        if (seg[0].equals("order")) {
            if (seg.length == 1) {
                switch (action) {
                    case "":
                        if (req.method.equals("POST")) return createOrder(u, json(req));
                        break;
                    case "getEstimationPrices":
                        return estimate(u, json(req));
                    case "getOrders":
                        return ok(obj("orders", history(u)));
                    case "getDelayedOrders":
                        return ok(obj("orders", planned(u)));
                    case "getPartnersEstimationPrices":
                        return partners(u, req.query.getOrDefault("order_id", ""));
                    case "createPartnerOrder":
                        return partnerOrder(u, json(req), true);
                    case "cancelPartnerOrder":
                        return partnerOrder(u, json(req), false);
                    default:
                        break;
                }
                return notFound(req);
            }
            Order o = order(u, seg[1]);
            if (o == null) return fail(404, "Заказ не найден");
            if (action.isEmpty()) return ok(fullInfo(o));
            if (action.equals("cancelOrder")) {
                JsonObject data = obj(json(req), "data");
                return cancel(o, str(data, "code"));
            }
        }
        return notFound(req);
    }

    private static Resp notFound(Req req) {
        return fail(404, "Неизвестный запрос: " + req.method + " " + req.path + " " + req.action());
    }

    // ---------------------------------------------------------------------------------------------
    // Login

    private Resp preregister(String phone, JsonObject body) {
        if (!phone.matches("\\d{10}")) return fail(400, "Неверный номер телефона");
        String timestamp = str(body, "timestamp");
        if (!md5(phone + timestamp + secret).equalsIgnoreCase(str(body, "sign"))) {
            return fail(403, "Неверная подпись запроса");
        }
        issueCode(phone);
        User u = users.get(phone);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("has_card", u != null && !u.cards.isEmpty());
        r.put("show_subscription_banner", u == null || u.subscription.isEmpty());
        r.put("subscription_button_text", "Оформить подписку");
        r.put("can_show_cashback", u != null && u.bonus > 0);
        return ok(r);
    }

    private void issueCode(String phone) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        codes.put(phone, code);
        System.out.println("[stub-server] SMS code for " + phone + ": " + code);
    }

    private Resp register(String phone, JsonObject body) {
        String code = codes.get(phone);
        if (code == null || !code.equals(str(body, "code"))) return fail(400, "Неверный код из СМС");
        codes.remove(phone);
        User u = users.get(phone);
        if (u == null) {
            u = new User();
            u.phone = phone;
            u.promoCode = newPromoCode();
            users.put(phone, u);
        }
        String token = randomHex(16);
        tokens.put(token, u);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("login", u.phone);
        r.put("name", u.name);
        r.put("email", u.email);
        r.put("promo_code", u.promoCode);
        r.put("token", token);
        return ok(r);
    }

    private String newPromoCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(letters.charAt(RANDOM.nextInt(letters.length())));
            String code = sb.toString();
            if (users.values().stream().noneMatch(x -> code.equals(x.promoCode))) return code;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Profile: client, client/register, client/messages notificationReceived

    private static Map<String, Object> userInfo(User u) {
        return obj("email", u.email, "name", u.name, "login", u.phone);
    }

    private Resp profile(User u, Req req, String action) {
        JsonObject body = json(req);
        switch (action) {
            case "changeName": {
                String name = str(body, "name").trim();
                if (name.isEmpty()) return fail(400, "Введите имя");
                u.name = name;
                return ok("Имя изменено");
            }
            case "changeEmail": {
                String email = str(body, "email").trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(400, "Неверный адрес e-mail");
                u.email = email;
                u.emailConfirmed = false;
                return ok("E-mail изменён");
            }
            case "activateEmail": {
                if (u.email.isEmpty()) return fail(400, "Не указан e-mail");
                u.emailKey = randomHex(8);
                String mail = "To: " + u.email + "\nSubject: Подтверждение e-mail\n\nПодтвердите адрес по ссылке: "
                        + webUrl() + "client-app/email/confirm?key=" + u.emailKey;
                mails.add(mail);
                System.out.println("[stub-server] mail:\n" + mail);
                return ok("Письмо отправлено на " + u.email);
            }
            case "changePhone": {
                String phone = str(body, "phone");
                if (!phone.matches("\\d{10}")) return fail(400, "Неверный номер телефона");
                if (!md5(phone + str(body, "timestamp") + secret).equalsIgnoreCase(str(body, "sign"))) {
                    return fail(403, "Неверная подпись запроса");
                }
                if (users.containsKey(phone)) return fail(400, "Этот номер уже используется");
                u.pendingPhone = phone;
                issueCode(phone);
                return ok("Код отправлен");
            }
            case "confirmChangePhone": {
                String phone = str(body, "phone");
                String code = codes.get(phone);
                if (!phone.equals(u.pendingPhone) || code == null || !code.equals(str(body, "code"))) {
                    return fail(400, "Неверный код из СМС");
                }
                if (users.containsKey(phone)) return fail(400, "Этот номер уже используется");
                codes.remove(phone);
                users.remove(u.phone);
                u.phone = phone;
                u.pendingPhone = "";
                users.put(phone, u);
                return ok("Номер изменён");
            }
            case "deleteAccount": {
                for (Order o : orders.values()) {
                    if (o.user == u && o.car != null && o.state.active()) o.car.busy = false;
                }
                orders.values().removeIf(o -> o.user == u);
                users.remove(u.phone);
                tokens.values().removeIf(x -> x == u);
                return ok("Аккаунт удалён");
            }
            case "saveRegistrationId":
                u.pushToken = str(body, "registration_id");
                return ok("Сохранено");
            default:
                return fail(404, "Неизвестный запрос: register " + action);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Promo codes

    private Resp enterCode(User u, String raw) {
        String code = raw.trim().toUpperCase(Locale.ROOT);
        if (code.equals("WELCOME")) {
            if (u.welcomeUsed) return fail(400, "Промокод уже использован");
            u.welcomeUsed = true;
            u.bonus += WELCOME_BONUS;
            return ok(obj("message", "Промокод активирован: начислено " + WELCOME_BONUS + " баллов"));
        }
        User inviter = users.values().stream().filter(x -> code.equals(x.promoCode)).findFirst().orElse(null);
        if (inviter == null || inviter == u) return fail(400, "Промокод не найден");
        if (u.inviteUsed) return fail(400, "Вы уже активировали промокод друга");
        u.inviteUsed = true;
        u.bonus += INVITE_BONUS;
        inviter.bonus += INVITE_BONUS;
        return ok(obj("message", "Промокод друга активирован: начислено " + INVITE_BONUS + " баллов"));
    }

    // ---------------------------------------------------------------------------------------------
    // Cards and cashback

    private Resp cards(User u, Req req, String action) {
        switch (action) {
            case "deleteCard": {
                String id = str(json(req), "card_id");
                boolean removed = u.cards.removeIf(c -> String.valueOf(c.id()).equals(id));
                if (!removed) return fail(404, "Карта не найдена");
                if (u.lastCalculation.equals("3_" + id)) u.lastCalculation = "1";
                return ok("Карта удалена");
            }
            case "getUseCashbackFunds":
                return ok(obj("use_cashback_funds", u.useCashback));
            case "setUseCashbackFunds": {
                JsonElement v = json(req).get("use_cashback_funds");
                if (v == null || !v.isJsonPrimitive()) return fail(400, "Не указан use_cashback_funds");
                u.useCashback = v.getAsBoolean();
                return ok(u.useCashback ? "Баллы будут списываться" : "Баллы копятся");
            }
            default:
                return fail(404, "Неизвестный запрос: cards " + action);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Client options, payment methods

    private Map<String, Object> clientOptions(User u) {
        List<Object> calc = new ArrayList<>();
        calc.add(obj("additional_fields", List.of(), "id", "1", "name", "Наличными",
                "order_button_text", "Заказать такси", "type", "cash"));
        for (Card c : u.cards) {
            calc.add(obj("additional_fields", List.of(), "id", c.calculationId(), "name", c.label(),
                    "order_button_text", "Заказать такси", "type", c.system()));
        }
        List<Object> fields = new ArrayList<>();
        for (Field f : StubData.CORP_FIELDS) {
            fields.add(obj("field_name", f.name(), "field_select_values", f.values(), "id", f.id(),
                    "is_obligatory", f.obligatory() ? "1" : "0", "max_length", String.valueOf(f.max()),
                    "min_length", String.valueOf(f.min()), "regex_name", f.regexName(), "regex_validator", f.regex()));
        }
        calc.add(obj("additional_fields", fields, "id", StubData.CORP_ID, "name", StubData.CORP_NAME,
                "order_button_text", "Заказать за счёт компании", "type", "corp"));
        List<Object> tariffs = new ArrayList<>();
        for (Tariff t : StubData.TARIFFS) {
            tariffs.add(obj("class_auto", String.valueOf(t.classAuto()), "description", t.description(),
                    "display_name", t.name()));
        }
        return obj("available_calculation", calc, "available_tariffs", tariffs, "last_calculation", u.lastCalculation);
    }

    private static boolean validCalculation(User u, String id) {
        if (id.equals("1") || id.equals(StubData.CORP_ID)) return true;
        return u.cards.stream().anyMatch(c -> c.calculationId().equals(id));
    }

    private static String calculationName(User u, String id) {
        if (id.equals("1")) return "Наличными";
        if (id.equals(StubData.CORP_ID)) return StubData.CORP_NAME;
        return u.cards.stream().filter(c -> c.calculationId().equals(id)).map(Card::label).findFirst().orElse("Карта");
    }

    private static String calculationType(String id) {
        if (id.equals("1")) return "cash";
        if (id.startsWith("5_")) return "corp";
        return "card";
    }

    // ---------------------------------------------------------------------------------------------
    // Prices, cars

    private static int discountPercent(User u) {
        for (Plan p : StubData.PLANS) {
            if (p.name().equals(u.subscription)) return p.discountPercent();
        }
        return 0;
    }

    private static int basePrice(Tariff t, double km, int minutes) {
        double raw = Math.max(t.minimum(), t.base() + t.perKm() * km + t.perMin() * minutes);
        return (int) (Math.ceil(raw / 10.0) * 10);
    }

    private static int discounted(int price, int percent) {
        return (int) (Math.ceil(price * (100 - percent) / 1000.0) * 10);
    }

    private static double routeKm(Place from, List<Place> to) {
        double km = 0;
        Place prev = from;
        for (Place p : to) {
            km += distanceKm(prev.lat(), prev.lon(), p.lat(), p.lon()) * 1.3;
            prev = p;
        }
        return km;
    }

    private static int driveMinutes(double roadKm) {
        return roadKm <= 0 ? 0 : Math.max(1, (int) Math.round(roadKm / 25.0 * 60));
    }

    private Car nearestFreeCar(Integer classAuto, double lat, double lon) {
        Car best = null;
        for (Car c : cars) {
            if (c.busy || (classAuto != null && !c.info.classes().contains(classAuto))) continue;
            if (best == null || distanceKm(c.lat, c.lon, lat, lon) < distanceKm(best.lat, best.lon, lat, lon)) best = c;
        }
        return best;
    }

    /** Minutes for the nearest free car (of the class, if given) to reach the point; -1 if none is free. */
    private int arrivalMinutes(Integer classAuto, double lat, double lon) {
        Car c = nearestFreeCar(classAuto, lat, lon);
        if (c == null) return -1;
        return Math.max(1, driveMinutes(distanceKm(c.lat, c.lon, lat, lon) * 1.3));
    }

    private Resp estimate(User u, JsonObject body) {
        JsonObject data = obj(body, "data");
        Place from = place(obj(data, "address_from"));
        if (from == null) return fail(400, "Не указан адрес подачи");
        List<Place> to = places(data.get("address_to"));
        String calculationId = str(data, "calculation_id");
        double km = routeKm(from, to);
        int minutes = driveMinutes(km);
        int discount = discountPercent(u);
        boolean card = calculationId.startsWith("3_");
        List<Object> prices = new ArrayList<>();
        for (Tariff t : StubData.TARIFFS) {
            int full = basePrice(t, km, minutes);
            int price = discounted(full, discount);
            int eta = arrivalMinutes(t.classAuto(), from.lat(), from.lon());
            int bonus = card && u.useCashback ? Math.min(u.bonus, price - 1) : 0;
            int cashback = card ? price * 5 / 100 : 0;
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("class_auto", t.classAuto());
            p.put("price", String.valueOf(price));
            p.put("price_text", price + " ₽");
            p.put("old_price", discount > 0 ? String.valueOf(full) : "");
            p.put("arrival_time", Math.max(eta, 0));
            p.put("discount_percent", discount);
            p.put("price_bonus", String.valueOf(bonus));
            p.put("cashback", String.valueOf(cashback));
            // Left empty: the app then shows min(price - 1, balance), the points it would spend.
            p.put("cashback_text", "");
            prices.add(p);
        }
        List<Object> route = new ArrayList<>();
        route.add(List.of(from.lat(), from.lon()));
        for (Place p : to) route.add(List.of(p.lat(), p.lon()));
        return ok(obj("runtime", String.valueOf(minutes), "prices", prices, "route", route));
    }

    // ---------------------------------------------------------------------------------------------
    // Orders

    private Order order(User u, String id) {
        try {
            Order o = orders.get(Integer.parseInt(id.trim()));
            return o != null && o.user == u ? o : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Resp createOrder(User u, JsonObject body) {
        JsonObject data = obj(body, "data");
        Place from = place(obj(data, "address_from"));
        if (from == null) return fail(400, "Не указан адрес подачи");
        String calculationId = str(data, "calculation_id");
        if (!validCalculation(u, calculationId)) return fail(400, "Способ оплаты недоступен");
        int classAuto;
        try {
            classAuto = Integer.parseInt(str(obj(data, "options"), "class_auto"));
        } catch (NumberFormatException e) {
            classAuto = 1;
        }
        Tariff tariff = StubData.tariff(classAuto);
        if (tariff == null) return fail(400, "Тариф недоступен");

        Map<String, String> fields = new LinkedHashMap<>();
        JsonElement af = data.get("additional_fields");
        if (af != null && af.isJsonArray()) {
            for (JsonElement e : af.getAsJsonArray()) {
                if (e.isJsonObject()) fields.put(str(e.getAsJsonObject(), "field_id"), str(e.getAsJsonObject(), "value"));
            }
        }
        if (calculationId.equals(StubData.CORP_ID)) {
            for (Field f : StubData.CORP_FIELDS) {
                String v = fields.getOrDefault(f.id(), "").trim();
                if (v.isEmpty()) {
                    if (f.obligatory()) return fail(400, "Заполните поле «" + f.name() + "»");
                    continue;
                }
                if ((!f.values().isEmpty() && !f.values().contains(v)) || (!f.regex().isEmpty() && !v.matches(f.regex()))
                        || v.length() < f.min() || v.length() > f.max()) {
                    return fail(400, "Неверное значение поля «" + f.name() + "»");
                }
            }
        }

        Order o = new Order();
        o.id = nextOrderId++;
        o.user = u;
        o.from = from;
        o.fromComment = str(obj(data, "address_from"), "comment");
        o.to = places(data.get("address_to"));
        o.calculationId = calculationId;
        o.classAuto = classAuto;
        o.fields.putAll(fields);
        o.createdMs = System.currentTimeMillis();
        o.km = routeKm(from, o.to);
        o.minutes = driveMinutes(o.km);
        o.price = discounted(basePrice(tariff, o.km, o.minutes), discountPercent(u));
        o.priceClient = o.price;
        long when = 0;
        try {
            when = Long.parseLong(str(data, "time_when"));
        } catch (NumberFormatException ignored) {
            // immediate order
        }
        if (when >= 1) {
            o.whenMs = when < 100_000_000_000L ? when * 1000 : when;
            o.state = State.PLANNED;
        } else {
            o.whenMs = o.createdMs;
            o.state = nearestFreeCar(classAuto, from.lat(), from.lon()) != null ? State.SEARCH : State.AGGREGATOR;
        }
        u.lastCalculation = calculationId;
        orders.put(o.id, o);

        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", String.valueOf(o.id));
        r.put("date_created", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(o.createdMs)));
        r.put("super_aggregator", o.state == State.AGGREGATOR);
        return ok(r);
    }

    /** One step of an order's life; planned orders start 15 minutes ahead of their time, or at once if forced. */
    private void step(Order o, boolean force) {
        long now = System.currentTimeMillis();
        Place dest = o.to.isEmpty() ? o.from : o.to.get(o.to.size() - 1);
        switch (o.state) {
            case PLANNED:
                if (force || now >= o.whenMs - PLANNED_LEAD_MS) {
                    o.state = nearestFreeCar(o.classAuto, o.from.lat(), o.from.lon()) != null ? State.SEARCH : State.AGGREGATOR;
                }
                break;
            case AGGREGATOR:
                if (nearestFreeCar(o.classAuto, o.from.lat(), o.from.lon()) != null) o.state = State.SEARCH;
                break;
            case SEARCH: {
                Car c = nearestFreeCar(o.classAuto, o.from.lat(), o.from.lon());
                if (c != null) {
                    c.busy = true;
                    o.car = c;
                    o.partners.clear();
                    o.state = State.ASSIGNED;
                }
                break;
            }
            case ASSIGNED:
                o.car.lat = (o.car.lat + o.from.lat()) / 2;
                o.car.lon = (o.car.lon + o.from.lon()) / 2;
                o.state = State.ARRIVING;
                break;
            case ARRIVING:
                o.car.lat = o.from.lat();
                o.car.lon = o.from.lon();
                o.state = State.WAITING;
                break;
            case WAITING:
                o.car.lat = (o.from.lat() + dest.lat()) / 2;
                o.car.lon = (o.from.lon() + dest.lon()) / 2;
                o.startMs = now;
                o.state = State.RIDE;
                break;
            case RIDE: {
                o.car.lat = dest.lat();
                o.car.lon = dest.lon();
                o.car.busy = false;
                o.endMs = now;
                User u = o.user;
                if (o.calculationId.startsWith("3_")) {
                    int spent = u.useCashback ? Math.max(0, Math.min(u.bonus, o.price - 1)) : 0;
                    u.bonus -= spent;
                    o.priceClient = o.price - spent;
                    u.bonus += o.price * 5 / 100;
                }
                o.state = State.FINISHED;
                break;
            }
            default:
                break;
        }
    }

    private Map<String, Object> sync(User u) {
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.user != u) continue;
            mine.add(o);
            if (o.state == State.PLANNED) step(o, false);
            else if (o.state.active() && o.seen) step(o, false);
        }
        List<Object> active = new ArrayList<>();
        Order top = null;
        Order awaitingRate = null;
        for (Order o : mine) {
            if (o.state == State.FINISHED && awaitingRate == null) awaitingRate = o;
            if (!o.state.active()) continue;
            o.seen = true;
            top = o;
            active.add(obj("order_status", String.valueOf(o.state.code), "order_id", String.valueOf(o.id),
                    "driver_geopoint", o.car == null ? obj("latitude", 0.0, "longitude", 0.0)
                            : obj("latitude", o.car.lat, "longitude", o.car.lon)));
        }
        String arrival = top == null ? "" : arrivalText(top);
        if (awaitingRate != null) top = awaitingRate;

        Map<String, Object> r = new LinkedHashMap<>();
        r.put("arrival_time_min", arrival);
        r.put("order_status", top == null ? 0 : top.state.code);
        r.put("order_id", top == null ? "" : String.valueOf(top.id));
        r.put("active_orders", active);
        r.put("bonus_balance", String.valueOf(u.bonus));
        r.put("subscription", obj("name", u.subscription, "date", u.subscriptionDate));
        r.put("info_message", "");
        r.put("bonus_balance_text", u.bonus + " " + points(u.bonus));
        r.put("bonus_support_balance", "0");
        return r;
    }

    private static String arrivalText(Order o) {
        switch (o.state) {
            case ASSIGNED:
            case ARRIVING:
                return String.valueOf(Math.max(1, driveMinutes(distanceKm(o.car.lat, o.car.lon, o.from.lat(), o.from.lon()) * 1.3)));
            case WAITING:
                return "0";
            case RIDE: {
                Place dest = o.to.isEmpty() ? o.from : o.to.get(o.to.size() - 1);
                return String.valueOf(driveMinutes(distanceKm(o.car.lat, o.car.lon, dest.lat(), dest.lon()) * 1.3));
            }
            default:
                return "";
        }
    }

    private Resp cancel(Order o, String code) {
        if (o.state != State.PLANNED && o.state != State.AGGREGATOR && o.state != State.SEARCH
                && o.state != State.ASSIGNED && o.state != State.ARRIVING && o.state != State.WAITING) {
            return fail(400, "Заказ нельзя отменить");
        }
        if (o.car != null) o.car.busy = false;
        o.partners.clear();
        o.cancelCode = code;
        o.endMs = System.currentTimeMillis();
        o.priceClient = 0;
        o.state = State.CANCELLED;
        return ok("Заказ отменён");
    }

    private Resp rate(User u, JsonObject body) {
        Order o = order(u, str(body, "order_id"));
        if (o == null) return fail(404, "Заказ не найден");
        if (o.state != State.FINISHED) return fail(400, "Заказ нельзя оценить");
        int rate;
        try {
            rate = (int) Math.round(Double.parseDouble(str(body, "rate")));
        } catch (NumberFormatException e) {
            rate = 0;
        }
        if (rate < 1 || rate > 5) return fail(400, "Оценка должна быть от 1 до 5");
        o.rated = String.valueOf(rate);
        o.state = State.RATED;
        return ok("Спасибо за оценку");
    }

    private Map<String, Object> fullInfo(Order o) {
        Map<String, Object> from = addressJson(1, o.from, "");
        from.put("comment", o.fromComment);
        List<Object> to = new ArrayList<>();
        for (Place p : o.to) to.add(addressJson(2, p, ""));
        Tariff t = StubData.tariff(o.classAuto);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("address_to", to);
        r.put("address_from", from);
        r.put("calculation", calculationName(o.user, o.calculationId));
        r.put("calculation_id", o.calculationId);
        r.put("calculation_type", calculationType(o.calculationId));
        r.put("change_address_available", false);
        r.put("class_auto_name", t == null ? "" : t.name());
        r.put("driver", driverJson(o.car));
        r.put("id", o.id);
        r.put("km", String.format(Locale.ROOT, "%.1f", o.km));
        r.put("options", obj("class_auto", String.valueOf(o.classAuto)));
        r.put("pay_time_wait", "0");
        r.put("price_client", String.valueOf(o.priceClient));
        r.put("rating", obj("rated", o.rated));
        r.put("runtime", String.valueOf(o.minutes));
        r.put("status_id", String.valueOf(o.state == State.FINISHED ? 7 : o.state.code));
        r.put("time_end_local", localTime(o.endMs));
        r.put("time_start_local", localTime(o.startMs));
        r.put("time_when", String.valueOf(o.whenMs / 1000));
        r.put("time_when_local", localTime(o.whenMs));
        r.put("receipts", List.of());
        r.put("price", String.valueOf(o.price));
        return r;
    }

    private static Map<String, Object> driverJson(Car c) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("add_number", c == null ? "" : String.valueOf(c.info.id()));
        d.put("auto_color", c == null ? "" : c.info.color());
        d.put("auto_name", c == null ? "" : c.info.autoName());
        d.put("auto_number", c == null ? "" : c.info.number());
        d.put("autopark_name", c == null ? "" : c.info.park());
        d.put("geopoint", c == null ? obj("latitude", 0.0, "longitude", 0.0) : obj("latitude", c.lat, "longitude", c.lon));
        d.put("last_name", c == null ? "" : c.info.lastName());
        d.put("login", c == null ? "" : "+" + c.info.phone());
        d.put("name", c == null ? "" : c.info.name());
        d.put("personal_photo", "");
        d.put("phone", c == null ? "" : c.info.phone());
        d.put("rating", c == null ? 0.0 : c.info.rating());
        return d;
    }

    private List<Object> history(User u) {
        List<Object> list = new ArrayList<>();
        List<Order> done = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.user == u && (o.state == State.FINISHED || o.state == State.RATED || o.state == State.CANCELLED)) done.add(o);
        }
        done.sort(Comparator.comparingInt((Order o) -> o.id).reversed());
        for (Order o : done) {
            Tariff t = StubData.tariff(o.classAuto);
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("address_from", o.from.address());
            h.put("address_to", o.to.isEmpty() ? "" : o.to.get(o.to.size() - 1).address());
            h.put("calculation", calculationName(u, o.calculationId));
            h.put("calculation_id", o.calculationId);
            h.put("class_auto_name", t == null ? "" : t.name());
            h.put("id", o.id);
            h.put("price_client", String.valueOf(o.priceClient));
            h.put("rating", o.rated);
            h.put("time_end", localTime(o.endMs));
            h.put("time_start", localTime(o.startMs));
            h.put("time_when", localTime(o.whenMs));
            list.add(h);
        }
        return list;
    }

    private List<Object> planned(User u) {
        List<Object> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.user != u || o.state != State.PLANNED) continue;
            list.add(obj("address_from", o.from.address(), "address_to", o.to.isEmpty() ? "" : o.to.get(o.to.size() - 1).address(),
                    "calculation", calculationName(u, o.calculationId), "id", String.valueOf(o.id),
                    "time_when", localTime(o.whenMs)));
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // Aggregators (partner services)

    private Resp partners(User u, String orderId) {
        Order o = order(u, orderId);
        if (o == null) return fail(404, "Заказ не найден");
        if (!o.state.active()) return fail(400, "Заказ не активен");
        List<Object> list = new ArrayList<>();
        for (Partner p : StubData.PARTNERS) {
            int price = (int) (Math.round(o.price * p.factor() / 10.0) * 10);
            int eta = arrivalMinutes(null, o.from.lat(), o.from.lon());
            // "0": no partner order yet (not called, or called and being created); "1": the partner searches.
            String status = o.partners.getOrDefault(p.id(), "0");
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("multiplier", p.factor() > 1.0);
            a.put("arrival_time", String.valueOf(Math.max(eta, 0) + p.extraMinutes()));
            a.put("cash_available", p.cashAvailable());
            a.put("logo", "");
            a.put("name", p.name());
            a.put("old_price", String.valueOf(Math.max(price, o.price)));
            a.put("order_status_id", status);
            a.put("order_status_name", !o.partners.containsKey(p.id()) ? "" : status.equals("0") ? "Отправляем запрос" : "Поиск автомобиля");
            a.put("partner_id", p.id());
            a.put("price", String.valueOf(price));
            list.add(a);
        }
        // A partner order reported as being created is searching by the next poll.
        o.partners.replaceAll((k, v) -> "1");
        int cheapest = StubData.PARTNERS.stream().mapToInt(p -> (int) (Math.round(o.price * p.factor() / 10.0) * 10)).min().orElse(o.price);
        String message = cheapest < o.price ? "Партнёры отвезут дешевле: от " + cheapest + " ₽" : "";
        return ok(obj("partners", list, "discount_message", message));
    }

    private Resp partnerOrder(User u, JsonObject body, boolean create) {
        Order o = order(u, str(body, "order_id"));
        if (o == null) return fail(404, "Заказ не найден");
        String partnerId = str(body, "partner_id");
        if (StubData.PARTNERS.stream().noneMatch(p -> p.id().equals(partnerId))) return fail(404, "Партнёр не найден");
        if (create) {
            if (o.state != State.SEARCH && o.state != State.AGGREGATOR) return fail(400, "Заказ уже выполняется");
            if (o.partners.containsKey(partnerId)) return fail(400, "Заказ уже отправлен партнёру");
            o.partners.put(partnerId, "0");
            return ok("Заказ отправлен партнёру");
        }
        if (o.partners.remove(partnerId) == null) return fail(400, "Заказ у партнёра не найден");
        return ok("Заказ у партнёра отменён");
    }

    // ---------------------------------------------------------------------------------------------
    // Addresses

    private Resp address(User u, Req req, String action) {
        Map<String, String> q = req.query;
        switch (action) {
            case "getFavoriteAddress": {
                List<Object> list = new ArrayList<>();
                for (Favourite f : u.favourites) list.add(favouriteJson(f));
                return ok(list);
            }
            case "addFavoriteAddress": {
                Favourite f = new Favourite();
                f.id = String.valueOf(nextFavouriteId++);
                if (!fillFavourite(f, obj(json(req), "data"))) return fail(400, "Не указан адрес");
                u.favourites.add(f);
                return ok(favouriteJson(f));
            }
            case "updateFavoriteAddress": {
                JsonObject body = json(req);
                String id = str(body, "address_id");
                Favourite f = u.favourites.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
                if (f == null) return fail(404, "Адрес не найден");
                if (!fillFavourite(f, obj(body, "data"))) return fail(400, "Не указан адрес");
                return ok(favouriteJson(f));
            }
            case "deleteFavoriteAddress": {
                String id = str(json(req), "address_id");
                if (!u.favourites.removeIf(x -> x.id.equals(id))) return fail(404, "Адрес не найден");
                return ok("Адрес удалён");
            }
            case "getPopularAddressTo":
                return ok(popular(u, dbl(q.get("latitude")), dbl(q.get("longitude"))));
            case "searchAddress":
                return ok(search(u, q.getOrDefault("query", "")));
            case "getAddress": {
                double lat = dbl(q.get("latitude"));
                double lon = dbl(q.get("longitude"));
                List<Address> near = byDistance(lat, lon);
                int limit = "1".equals(q.get("exact")) ? 1 : 5;
                List<Object> list = new ArrayList<>();
                for (Address a : near.subList(0, Math.min(limit, near.size()))) list.add(addressData(a));
                return ok(list);
            }
            case "getAddressComments":
                return ok(comments(u, q.getOrDefault("address", "")));
            case "setLocation": {
                JsonObject body = json(req);
                u.lat = dbl(str(body, "latitude"));
                u.lon = dbl(str(body, "longitude"));
                return ok("Сохранено");
            }
            case "getArrivalTime": {
                int eta = arrivalMinutes(null, dbl(q.get("latitude")), dbl(q.get("longitude")));
                return ok(obj("arrival_time", eta < 0 ? "" : String.valueOf(eta)));
            }
            default:
                return fail(404, "Неизвестный запрос: address " + action);
        }
    }

    private static boolean fillFavourite(Favourite f, JsonObject data) {
        Place p = place(data);
        if (p == null || p.address().isBlank()) return false;
        f.address = p.address();
        f.cityName = p.city();
        f.cityId = str(data, "city_id");
        f.name = str(data, "name");
        f.comment = str(data, "comment");
        f.entrance = str(data, "entrance");
        f.lat = p.lat();
        f.lon = p.lon();
        return true;
    }

    private static Map<String, Object> favouriteJson(Favourite f) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("unused_param_name_idef", 4);
        m.put("geopoint", obj("latitude", f.lat, "longitude", f.lon));
        m.put("address", f.address);
        m.put("city_name", f.cityName);
        m.put("city_id", f.cityId);
        m.put("name", f.name);
        m.put("comment", f.comment);
        m.put("entrance", f.entrance);
        m.put("id", f.id);
        return m;
    }

    private static Map<String, Object> addressJson(int type, Place p, String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("unused_param_name_idef", type);
        m.put("geopoint", obj("latitude", p.lat(), "longitude", p.lon()));
        m.put("address", p.address());
        m.put("city_name", p.city());
        m.put("city_id", StubData.CITY_ID);
        m.put("name", name);
        return m;
    }

    private static Map<String, Object> addressData(Address a) {
        Map<String, Object> m = addressJson(3, new Place(a.text(), StubData.CITY, a.lat(), a.lon()), a.name());
        m.put("comments", a.comments());
        return m;
    }

    private static List<Address> byDistance(double lat, double lon) {
        List<Address> list = new ArrayList<>(StubData.ADDRESSES);
        list.sort(Comparator.comparingDouble(a -> distanceKm(a.lat(), a.lon(), lat, lon)));
        return list;
    }

    /** The user's favourites, then past destinations (most frequent first), then the shipped popular places; none next to the point. */
    private List<Object> popular(User u, double lat, double lon) {
        Map<String, Place> places = new LinkedHashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (Order o : orders.values()) {
            if (o.user != u) continue;
            for (Place p : o.to) {
                places.putIfAbsent(p.address(), p);
                counts.merge(p.address(), 1, Integer::sum);
            }
        }
        List<String> keys = new ArrayList<>(places.keySet());
        keys.sort(Comparator.comparingInt((String k) -> counts.get(k)).reversed());
        List<Object> list = new ArrayList<>();
        Set<String> added = new LinkedHashSet<>();
        for (Favourite f : u.favourites) {
            Map<String, Object> m = favouriteJson(f);
            m.put("comments", List.of());
            list.add(m);
            added.add(f.address);
        }
        for (String k : keys) {
            if (added.contains(k)) continue;
            Place p = places.get(k);
            if (distanceKm(p.lat(), p.lon(), lat, lon) < 0.2) continue;
            Map<String, Object> m = addressJson(3, p, "");
            m.put("comments", List.of());
            list.add(m);
            added.add(k);
        }
        for (Address a : StubData.ADDRESSES) {
            if (list.size() >= 10) break;
            if (!a.popular() || added.contains(a.text()) || distanceKm(a.lat(), a.lon(), lat, lon) < 0.2) continue;
            list.add(addressData(a));
        }
        return list.size() > 10 ? list.subList(0, 10) : list;
    }

    /** Addresses whose text holds every word of the query; an empty query gives the user's favourites and the popular places. */
    private List<Object> search(User u, String query) {
        double lat = u.lat != null ? u.lat : 55.755814;
        double lon = u.lon != null ? u.lon : 37.617635;
        List<Object> list = new ArrayList<>();
        if (query.isBlank()) for (Favourite f : u.favourites) {
            Map<String, Object> m = addressJson(4, new Place(f.address, f.cityName, f.lat, f.lon), f.name);
            m.put("distance", String.valueOf(Math.round(distanceKm(f.lat, f.lon, lat, lon) * 1000)));
            m.put("value", f.cityName + ", " + f.address);
            list.add(m);
        }
        for (Address a : byDistance(lat, lon)) {
            if (query.isBlank() ? !a.popular() : !matches(a, query)) continue;
            Map<String, Object> m = addressJson(5, new Place(a.text(), StubData.CITY, a.lat(), a.lon()), a.name());
            m.put("distance", String.valueOf(Math.round(distanceKm(a.lat(), a.lon(), lat, lon) * 1000)));
            m.put("value", StubData.CITY + ", " + a.text());
            list.add(m);
        }
        return list;
    }

    private static boolean matches(Address a, String query) {
        String hay = (a.name() + " " + a.street() + " " + a.house() + " " + StubData.CITY).toLowerCase(Locale.ROOT).replace('ё', 'е');
        for (String word : query.toLowerCase(Locale.ROOT).replace('ё', 'е').split("[\\s,.]+")) {
            if (!word.isEmpty() && !hay.contains(word)) return false;
        }
        return true;
    }

    private List<String> comments(User u, String address) {
        String wanted = address.trim().toLowerCase(Locale.ROOT);
        Set<String> result = new LinkedHashSet<>();
        if (wanted.isEmpty()) return new ArrayList<>(result);
        for (Order o : orders.values()) {
            if (o.user == u && o.from.address().trim().toLowerCase(Locale.ROOT).equals(wanted) && !o.fromComment.isBlank()) {
                result.add(o.fromComment);
            }
        }
        for (Address a : StubData.ADDRESSES) {
            String text = a.text().toLowerCase(Locale.ROOT);
            if (wanted.equals(text) || wanted.endsWith(", " + text)) result.addAll(a.comments());
        }
        return new ArrayList<>(result);
    }

    // ---------------------------------------------------------------------------------------------
    // Support: client/messages

    private Resp messages(User u, Req req, String action) {
        switch (action) {
            case "getFaq": {
                List<Object> list = new ArrayList<>();
                for (StubData.Faq f : StubData.FAQ) list.add(obj("id", f.id(), "question", f.question(), "answer", f.answer()));
                return ok(list);
            }
            case "getProblems": {
                List<Object> list = new ArrayList<>();
                for (StubData.Problem p : StubData.PROBLEMS) list.add(obj("id", p.id(), "subject", p.subject(), "text", p.text()));
                return ok(list);
            }
            case "getSupportPhone":
                return ok(obj("phone", StubData.SUPPORT_PHONE));
            case "notificationReceived":
                u.notificationsReceived.add(str(json(req), "notification_id"));
                return ok("Получено");
            case "sendMessage": {
                Map<String, Part> parts = parts(req);
                String message = parts.containsKey("message") ? parts.get("message").text() : "";
                Part upload = parts.get("upload");
                if (message.isBlank() && upload == null) return fail(400, "Введите сообщение");
                supportMessages.add(new SupportMessage(u.phone, message,
                        parts.containsKey("problem_id") ? parts.get("problem_id").text() : "",
                        parts.containsKey("order_id") ? parts.get("order_id").text() : "",
                        upload == null ? "" : upload.fileName(), upload == null ? new byte[0] : upload.data()));
                System.out.println("[stub-server] support message from " + u.phone + ": " + message
                        + (upload == null ? "" : " (+" + upload.fileName() + ", " + upload.data().length + " bytes)"));
                return ok("Сообщение отправлено");
            }
            default:
                return fail(404, "Неизвестный запрос: messages " + action);
        }
    }

    private record Part(String name, String fileName, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Form fields of a body: multipart (boundary from Content-Type or the first line), JSON or urlencoded. */
    private static Map<String, Part> parts(Req req) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String s = new String(req.body, StandardCharsets.ISO_8859_1);
        String boundary = null;
        if (req.contentType != null && req.contentType.contains("boundary=")) {
            boundary = req.contentType.substring(req.contentType.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        } else if (s.startsWith("--") && s.indexOf("\r\n") > 2) {
            boundary = s.substring(2, s.indexOf("\r\n"));
        }
        if (boundary != null) {
            String delim = "--" + boundary;
            int pos = s.indexOf(delim);
            while (pos >= 0) {
                int start = pos + delim.length();
                if (s.startsWith("--", start)) break;
                start += 2;
                int next = s.indexOf("\r\n" + delim, start);
                if (next < 0) break;
                String part = s.substring(start, next);
                int split = part.indexOf("\r\n\r\n");
                if (split >= 0) {
                    String headers = part.substring(0, split);
                    String name = headerParam(headers, "name");
                    if (name != null) {
                        parts.put(name, new Part(name, headerParam(headers, "filename"),
                                part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1)));
                    }
                }
                pos = next + 2;
            }
            return parts;
        }
        String text = new String(req.body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JsonObject o = json(req);
            for (String k : o.keySet()) parts.put(k, new Part(k, null, str(o, k).getBytes(StandardCharsets.UTF_8)));
        } else {
            parseForm(text).forEach((k, v) -> parts.put(k, new Part(k, null, v.getBytes(StandardCharsets.UTF_8))));
        }
        return parts;
    }

    private static String headerParam(String headers, String param) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    // ---------------------------------------------------------------------------------------------
    // Geocoder: 1.x?geocode=lon,lat | text &kind=house &results=n &format=json

    private Map<String, Object> geocode(Map<String, String> q) {
        // Only the geocode, results and kind parameters are read here; the public Yandex HTTP
        // Geocoder also requires an apikey parameter and refuses requests without a valid one, and
        // it takes further parameters such as lang and skip, which this stub ignores.
        String geocode = q.getOrDefault("geocode", "").trim();
        int results = 10;
        try {
            results = Math.max(1, Integer.parseInt(q.getOrDefault("results", "10")));
        } catch (NumberFormatException ignored) {
            // default
        }
        boolean houseOnly = "house".equals(q.get("kind"));
        List<Object> members = new ArrayList<>();
        int found = 0;
        java.util.regex.Matcher point = java.util.regex.Pattern
                .compile("^(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)$").matcher(geocode);
        if (point.matches()) {
            double lon = Double.parseDouble(point.group(1));
            double lat = Double.parseDouble(point.group(2));
            // kind=house: buildings within 300 m; otherwise the nearest street within 3 km.
            double radius = houseOnly ? 0.3 : 3.0;
            for (Address a : byDistance(lat, lon)) {
                if (distanceKm(a.lat(), a.lon(), lat, lon) > radius) break;
                found++;
                if (members.size() < results) members.add(obj("GeoObject", geoObject(a, houseOnly)));
                // Without kind=house the stub returns at most one object, the nearest street
                // within 3 km. The public geocoder's reverse lookup lists several toponyms around
                // the point, from the house up to the country.
                if (!houseOnly) break;
            }
        } else if (!geocode.isEmpty()) {
            // Text search only looks through the fixed address list in StubData, matched word by
            // word, whereas the public geocoder searches its whole map data.
            for (Address a : StubData.ADDRESSES) {
                if (!matches(a, geocode)) continue;
                found++;
                if (members.size() < results) members.add(obj("GeoObject", geoObject(a, true)));
            }
        }
        Map<String, Object> meta = obj("GeocoderResponseMetaData",
                obj("request", geocode, "results", String.valueOf(results), "found", String.valueOf(found)));
        return obj("response", obj("GeoObjectCollection", obj("metaDataProperty", meta, "featureMember", members)));
    }

    private static Map<String, Object> geoObject(Address a, boolean withHouse) {
        List<Object> components = new ArrayList<>();
        components.add(obj("kind", "country", "name", "Россия"));
        components.add(obj("kind", "province", "name", "Центральный федеральный округ"));
        components.add(obj("kind", "province", "name", StubData.CITY));
        components.add(obj("kind", "locality", "name", StubData.CITY));
        components.add(obj("kind", "street", "name", a.street()));
        if (withHouse) components.add(obj("kind", "house", "name", a.house()));
        String name = withHouse ? a.text() : a.street();
        String formatted = "Россия, " + StubData.CITY + ", " + name;
        Map<String, Object> meta = obj("GeocoderMetaData", obj("precision", withHouse ? "exact" : "street",
                "text", formatted, "kind", withHouse ? "house" : "street",
                "Address", obj("country_code", "RU", "formatted", formatted, "Components", components)));
        return obj("metaDataProperty", meta, "name", name, "description", StubData.CITY + ", Россия",
                "Point", obj("pos", String.format(Locale.ROOT, "%.6f %.6f", a.lon(), a.lat())));
    }

    // ---------------------------------------------------------------------------------------------
    // Web pages: <web base>client-app/...

    private static final String SUCCESS_PATH = "/client-app/cards/v2/success";

    private Resp web(Req req) {
        String path = req.path.endsWith("/") ? req.path.substring(0, req.path.length() - 1) : req.path;
        if (path.equals("/client-app/email/confirm")) {
            String key = req.query.getOrDefault("key", "");
            User u = users.values().stream().filter(x -> !key.isEmpty() && key.equals(x.emailKey)).findFirst().orElse(null);
            if (u == null) return page("Ссылка устарела", "<p>Ссылка недействительна.</p>");
            u.emailConfirmed = true;
            u.emailKey = "";
            return page("E-mail подтверждён", "<p>Адрес " + esc(u.email) + " подтверждён.</p>");
        }
        if (path.equals("/client-app/terms")) {
            return page("Пользовательское соглашение", "<p>Заказывая поездку, вы соглашаетесь с условиями сервиса.</p>");
        }
        if (path.equals(SUCCESS_PATH)) {
            return page("Карта добавлена", "<p>Карта успешно привязана. Можно вернуться в приложение.</p>");
        }
        String token = req.query.getOrDefault("token", "");
        User u = tokens.get(token);
        if (u == null) return page("Нужен вход", "<p>Войдите в приложение заново.</p>");
        String t = esc(token);
        switch (path) {
            case "/client-app/cards/add":
                if (req.method.equals("POST")) {
                    Map<String, String> f = parseForm(new String(req.body, StandardCharsets.UTF_8));
                    String number = f.getOrDefault("number", "").replaceAll("[\\s-]", "");
                    String error = null;
                    if (!number.matches("\\d{16,19}") || !luhn(number)) error = "Неверный номер карты";
                    else if (!f.getOrDefault("exp", "").trim().matches("(0[1-9]|1[0-2])/\\d{2}")) error = "Неверный срок действия";
                    else if (!f.getOrDefault("cvc", "").trim().matches("\\d{3}")) error = "Неверный CVC";
                    if (error != null) return cardForm(t, error);
                    Card c = new Card(nextCardId++, number.substring(0, 6), number.substring(number.length() - 4), cardSystem(number));
                    u.cards.add(c);
                    return Resp.redirect(SUCCESS_PATH + "?card_id=" + c.id());
                }
                return cardForm(t, null);
            case "/client-app/subscriptions": {
                if (req.method.equals("POST")) {
                    String plan = parseForm(new String(req.body, StandardCharsets.UTF_8)).getOrDefault("plan", "");
                    if (StubData.PLANS.stream().anyMatch(p -> p.name().equals(plan))) {
                        u.subscription = plan;
                        u.subscriptionDate = new SimpleDateFormat("dd.MM.yyyy")
                                .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
                    } else if (plan.equals("none")) {
                        u.subscription = "";
                        u.subscriptionDate = "";
                    }
                    return Resp.redirect("/client-app/subscriptions?token=" + t);
                }
                StringBuilder sb = new StringBuilder();
                sb.append(u.subscription.isEmpty() ? "<p>Подписки нет.</p>"
                        : "<p>Ваша подписка: <b>" + esc(u.subscription) + "</b> до " + esc(u.subscriptionDate) + "</p>");
                for (Plan p : StubData.PLANS) {
                    sb.append("<form method=\"post\" action=\"/client-app/subscriptions?token=").append(t).append("\">")
                            .append("<input type=\"hidden\" name=\"plan\" value=\"").append(p.name()).append("\">")
                            .append("<p><b>").append(p.name()).append("</b>: ").append(p.price()).append(" ₽ в месяц, скидка ")
                            .append(p.discountPercent()).append("% на поездки <button type=\"submit\">Оформить</button></p></form>");
                }
                if (!u.subscription.isEmpty()) {
                    sb.append("<form method=\"post\" action=\"/client-app/subscriptions?token=").append(t)
                            .append("\"><input type=\"hidden\" name=\"plan\" value=\"none\"><button type=\"submit\">Отменить подписку</button></form>");
                }
                return page("Подписка", sb.toString());
            }
            case "/client-app/referral-cashback":
                return page("Кешбэк за друзей", "<p>Ваш баланс: " + u.bonus + " " + points(u.bonus) + ".</p>"
                        + "<p>Ваш промокод: <b>" + esc(u.promoCode) + "</b>. Друг получит " + INVITE_BONUS + " баллов, и вы тоже.</p>"
                        + "<p><a href=\"/client-app/referral-cashback/invite?token=" + t + "\">Пригласить друга</a></p>");
            case "/client-app/referral-cashback/invite":
                return page("Пригласить друга", "<p>Поделитесь промокодом <b>" + esc(u.promoCode) + "</b>.</p>");
            default:
                return page("Нет такой страницы", "<p>Страница не найдена.</p>");
        }
    }

    private static Resp cardForm(String token, String error) {
        return page("Новая карта", (error == null ? "" : "<p style=\"color:#c00\">" + esc(error) + "</p>")
                + "<form method=\"post\" action=\"/client-app/cards/add/?token=" + token + "\">"
                + "<p><input name=\"number\" inputmode=\"numeric\" placeholder=\"Номер карты\"></p>"
                + "<p><input name=\"exp\" placeholder=\"ММ/ГГ\"> <input name=\"cvc\" inputmode=\"numeric\" placeholder=\"CVC\"></p>"
                + "<p><button type=\"submit\">Привязать карту</button></p></form>");
    }

    private static Resp page(String title, String body) {
        return Resp.html("<!DOCTYPE html><html lang=\"ru\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title></head>"
                + "<body style=\"font-family:sans-serif;margin:16px\"><h2>" + esc(title) + "</h2>" + body + "</body></html>");
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static String cardSystem(String number) {
        int four = Integer.parseInt(number.substring(0, 4));
        int two = four / 100;
        if (four >= 2200 && four <= 2204) return "mir";
        if (number.startsWith("4")) return "visa";
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return "mastercard";
        return "card";
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static JsonObject json(Req req) {
        try {
            JsonElement e = JsonParser.parseString(new String(req.body, StandardCharsets.UTF_8));
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static double dbl(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An address object with "geopoint"; null without coordinates. */
    private static Place place(JsonObject o) {
        JsonObject g = obj(o, "geopoint");
        if (!g.has("latitude") || !g.has("longitude")) return null;
        double lat = dbl(str(g, "latitude"));
        double lon = dbl(str(g, "longitude"));
        if (lat == 0 && lon == 0) return null;
        String city = str(o, "city_name");
        return new Place(str(o, "address"), city.isBlank() ? StubData.CITY : city, lat, lon);
    }

    private static List<Place> places(JsonElement array) {
        List<Place> list = new ArrayList<>();
        if (array == null || !array.isJsonArray()) return list;
        for (JsonElement e : (JsonArray) array) {
            Place p = e.isJsonObject() ? place(e.getAsJsonObject()) : null;
            if (p != null) list.add(p);
        }
        return list;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            m.put(decode(k), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String localTime(long ms) {
        return ms <= 0 ? "" : new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(ms));
    }

    private static String points(int n) {
        int n100 = Math.abs(n) % 100;
        int n10 = n100 % 10;
        if (n100 >= 11 && n100 <= 14) return "баллов";
        if (n10 == 1) return "балл";
        if (n10 >= 2 && n10 <= 4) return "балла";
        return "баллов";
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
