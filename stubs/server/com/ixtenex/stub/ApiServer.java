// Stand-in for the app's API server, which can't be had here: it does the server's work in memory from what the app
// sends. It also stands in for the SMS gateway (texts are kept for GET stub/sms), the payment gateway (answers unpaid:
// orders stay pending) and the game server (a plain page with an Exit button).
package com.ixtenex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.*;
import javax.crypto.*;
import javax.crypto.spec.*;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiServer {
  public static final class Config {
    public volatile boolean maintenance, killSwitch, forceUpdate;
    public volatile String killSwitchMessage, latestVersionName, updateMessage, downloadUrl;
    public volatile int latestVersionCode, minVersionCode;

    void defaults() {
      maintenance = killSwitch = forceUpdate = false;
      killSwitchMessage = updateMessage = downloadUrl = "";
      latestVersionCode = 126; minVersionCode = 1; latestVersionName = "1.0.26";
    }
  }

  public static final class DepositSettings {
    public volatile double minDeposit, signupBonus;
    public volatile boolean gatewayEnabled, upiEnabled, qrEnabled, bankEnabled;
    public volatile String upi, upiName, qr, bankName, accountNo, ifsc;

    void defaults() {
      minDeposit = 100; signupBonus = 0;
      gatewayEnabled = upiEnabled = qrEnabled = bankEnabled = true;
      upi = "ixtenex@upi"; upiName = "IxteNex"; qr = "";
      bankName = "State Bank"; accountNo = "000123456789"; ifsc = "SBIN0000001";
    }
  }

  public static final class Market {
    public int id;
    public String name;
    public double minBet;

    public Market(int id, String name, double minBet) { this.id = id; this.name = name; this.minBet = minBet; }
  }

  public static final class User {
    public String name, mobile, mpin, referral, token;
    public double balance;
    public final List<String> pushTokens = new ArrayList<>();
    public final List<Bet> bets = new ArrayList<>();
  }

  public static final class Bet {
    public int gameId, subGameId;
    public String number, digit2, betOn;
    public double amount;

    Bet(int gameId, int subGameId, String number, String digit2, String betOn, double amount) {
      this.gameId = gameId; this.subGameId = subGameId; this.number = number;
      this.digit2 = digit2; this.betOn = betOn; this.amount = amount;
    }
  }

  public static final class Order {
    public String id, mobile, method, status, utr;
    public double amount;
  }

  record Otp(String code, long expires) {}

  record Reply(int code, String type, byte[] body) {}

  static final class Refuse extends RuntimeException {
    final int code;

    Refuse(int code, String message) { super(message); this.code = code; }
  }

  static final class Req {
    Map<String, String> q, f;
    String host, addr, token;
    User u;

    String q(String k) { return q.getOrDefault(k, "").trim(); }

    String f(String k) { return f.getOrDefault(k, "").trim(); }
  }

  private static final Set<String> SIGNED =
      Set.of("api/config.php", "api/fcm.php", "api/games.php", "api/deposit.php", "api/bets.php");
  private static final Set<String> GAMES = Set.of("aviator", "mines", "plinko", "roulette", "teen_patti");
  private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

  public final Config config = new Config();
  public final DepositSettings deposit = new DepositSettings();
  public final List<Market> markets = new CopyOnWriteArrayList<>();
  private final String signingKey;
  private final SecureRandom rnd = new SecureRandom();
  private final Map<String, User> users = new HashMap<>(), byToken = new HashMap<>();
  private final Map<String, Otp> otps = new HashMap<>();
  private final Map<String, Order> orders = new HashMap<>();
  private final Map<String, List<String>> inbox = new HashMap<>();
  private final Map<String, String> refs = new HashMap<>();
  private long version;
  private int orderSeq;
  private HttpsServer server;
  private ExecutorService pool;

  private ApiServer(String signingKey) { this.signingKey = signingKey; reset(); }

  public static ApiServer start(InetSocketAddress addr, Path keystore, char[] password, String signingKey)
      throws Exception {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(keystore)) { ks.load(in, password); }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, password);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    ApiServer s = new ApiServer(signingKey);
    s.server = HttpsServer.create(addr, 0);
    s.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    s.server.createContext("/", s::handle);
    s.server.setExecutor(s.pool = Executors.newCachedThreadPool());
    s.server.start();
    return s;
  }

  public void stop() { server.stop(0); pool.shutdownNow(); }

  public synchronized void reset() {
    config.defaults();
    deposit.defaults();
    markets.clear();
    markets.addAll(List.of(new Market(1, "Morning Market", 10), new Market(2, "Day Market", 10),
        new Market(3, "Night Market", 10)));
    for (Map<?, ?> m : List.of(users, byToken, otps, orders, inbox, refs)) m.clear();
    version = 1;
    orderSeq = 0;
  }

  public synchronized User user(String mobile) { return users.get(mobile); }

  public synchronized Order order(String orderId) { return orders.get(orderId); }

  public synchronized List<String> sms(String mobile) { return new ArrayList<>(inbox.getOrDefault(mobile, List.of())); }

  public synchronized long version() { return version; }

  public synchronized void setOrderPaid(String orderId) {
    Order o = orders.get(orderId);
    if (o != null && !"paid".equals(o.status)) { o.status = "paid"; users.get(o.mobile).balance += o.amount; }
  }

  public synchronized void declare(int gameId) { market(gameId); version++; notifyAll(); }

  private void handle(HttpExchange ex) throws IOException {
    Reply r;
    try {
      r = route(ex);
    } catch (Refuse e) {
      r = json(e.code, false, e.getMessage(), null);
    } catch (Exception e) {
      r = json(500, false, "Server error: " + e, null);
    }
    ex.getResponseHeaders().set("Content-Type", r.type);
    ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
    try (OutputStream o = ex.getResponseBody()) { o.write(r.body); }
  }

  private Reply route(HttpExchange ex) throws Exception {
    URI uri = ex.getRequestURI();
    String method = ex.getRequestMethod(), p = uri.getPath().replaceFirst("^/+", "");
    byte[] body = ex.getRequestBody().readAllBytes();
    Req r = new Req();
    r.q = form(uri.getRawQuery());
    r.f = form(new String(body, UTF_8));
    r.host = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "api-host.example");
    r.addr = ex.getRemoteAddress().getAddress().getHostAddress();
    r.token = bearer(ex);
    String action = r.q("action");
    boolean open = p.equals("api/auth.php") && Set.of("send_otp", "register", "resolve_ref").contains(action);
    if (open || SIGNED.contains(p)) {
      verify(ex, body);
      if (!open) r.u = auth(ex);
    }
    User u = r.u;
    synchronized (this) {
      return switch (method + " " + p + (action.isEmpty() ? "" : "?" + action)) {
        case "POST api/auth.php?send_otp" -> sendOtp(r);
        case "POST api/auth.php?register" -> register(r);
        case "GET api/auth.php?ping_ref" -> {
          need(!r.q("ref").isEmpty(), "Referral code is missing");
          refs.put(r.addr, r.q("ref"));
          yield ok("Referral recorded", m("ref", r.q("ref")));
        }
        case "GET api/auth.php?resolve_ref" -> ok(null, m("ref", refs.getOrDefault(r.addr, "")));
        case "GET api/config.php" -> appConfig();
        case "POST api/fcm.php?register" -> {
          need(!r.f("token").isEmpty(), "Push token is missing");
          if (!u.pushTokens.contains(r.f("token"))) u.pushTokens.add(r.f("token"));
          yield ok("Push token saved", null);
        }
        case "GET api/games.php" -> {
          List<Object> l = new ArrayList<>();
          for (Market mk : markets) l.add(m("id", mk.id, "name", mk.name, "min_bet", mk.minBet));
          yield ok(null, l);
        }
        case "GET api/deposit.php?meta" -> depositMeta(u);
        case "POST api/deposit.php?create" -> depositCreate(r);
        case "GET api/deposit.php?status" -> {
          Order o = ownOrder(u, r.q("order_id"));
          yield ok(null, m("order_id", o.id, "status", o.status, "is_paid", "paid".equals(o.status),
              "amount", o.amount, "balance", u.balance, "formatted_balance", fmt(u.balance)));
        }
        case "POST api/deposit.php?submit_utr" -> {
          Order o = ownOrder(u, r.f("order_id"));
          need(r.f("utr").matches("[A-Za-z0-9]{6,22}"), "Enter a valid UTR (6-22 letters or digits)");
          need(!"paid".equals(o.status), "This order is already paid");
          o.utr = r.f("utr");
          o.status = "utr_submitted";
          yield ok("UTR submitted. Your deposit will be credited after verification.", null);
        }
        case "POST api/bets.php?place" -> placeBets(r, false);
        case "POST api/bets.php?place_multiple" -> placeBets(r, true);
        case "GET api/realtime.php?version" -> r.q("since").isEmpty() ? ok(null, m("version", version))
            : ok(null, m("version", version, "changed", version > lng(r.q("since"), 0)));
        case "GET api/realtime.php?wait" -> {
          long since = lng(r.q("since"), 0);
          long end = System.currentTimeMillis() + Math.max(0, Math.min(30, lng(r.q("timeout"), 30))) * 1000;
          for (long left; version <= since && (left = end - System.currentTimeMillis()) > 0; ) wait(left);
          yield ok(null, m("version", version, "changed", version > since));
        }
        case "POST stub/declare" -> {
          declare(toInt(r.q("game_id"), "Invalid game"));
          yield ok("Result declared", m("version", version));
        }
        case "GET stub/sms" -> ok(null, sms(r.q("mobile")));
        case "GET stub/pay" -> {
          Order o = orders.get(r.q("order_id"));
          yield o == null ? html(404, "Payment", "<p>Order not found.</p>") : html(200, "Payment",
              "<h1>Payment</h1><p>Order " + esc(o.id) + " for " + fmt(o.amount)
                  + ": payments are not taken here. The order stays " + esc(o.status) + ".</p>");
        }
        default -> other(method, p, r);
      };
    }
  }

  private Reply other(String method, String p, Req r) {
    if (method.equals("GET") && p.startsWith("instant-games/") && p.endsWith(".php")) {
      String slug = p.substring(14, p.length() - 4);
      if (!GAMES.contains(slug)) return html(404, "Not found", "<p>No such game.</p>");
      User u = byToken.get(r.token);
      if (u == null) return html(401, "Unauthorized", "<p>Invalid or expired token.</p>");
      StringBuilder t = new StringBuilder();
      for (String w : slug.split("_")) t.append(t.length() > 0 ? " " : "").append(w.substring(0, 1).toUpperCase()).append(w.substring(1));
      return html(200, t.toString(), "<h1>" + t + "</h1><p>Player: " + esc(u.name)
          + "</p><button id=\"exit\" onclick=\"AndroidBridge.exitGame()\">Exit</button>");
    }
    if (method.equals("GET") && p.equals("IxteNex-v" + config.latestVersionName + ".apk")) {
      return new Reply(200, "application/vnd.android.package-archive",
          ("IxteNex " + config.latestVersionName + " stand-in package\n").getBytes(UTF_8));
    }
    return json(404, false, "Not found", null);
  }

  private void verify(HttpExchange ex, byte[] body) throws Exception {
    String ts = ex.getRequestHeaders().getFirst("X-Timestamp"), sig = ex.getRequestHeaders().getFirst("X-Signature");
    boolean good = false;
    if (ts != null && sig != null && ts.matches("\\d{1,12}")
        && Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(ts)) <= 300) {
      URI u = ex.getRequestURI();
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(signingKey.getBytes(UTF_8), "HmacSHA256"));
      String q = u.getRawQuery() == null ? "" : "?" + u.getRawQuery();
      mac.update((ex.getRequestMethod() + "\n" + u.getRawPath() + q + "\n" + ts + "\n").getBytes(UTF_8));
      good = MessageDigest.isEqual(HexFormat.of().formatHex(mac.doFinal(body)).getBytes(UTF_8), sig.getBytes(UTF_8));
    }
    if (!good) throw new Refuse(403, "Invalid request signature");
  }

  private static String bearer(HttpExchange ex) {
    String h = ex.getRequestHeaders().getFirst("Authorization");
    return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : "";
  }

  private synchronized User auth(HttpExchange ex) {
    String t = bearer(ex);
    if (t.isEmpty()) throw new Refuse(401, "Unauthorized. Token required");
    User u = byToken.get(t);
    if (u == null) throw new Refuse(401, "Invalid or expired token");
    return u;
  }

  private Reply sendOtp(Req r) {
    String mobile = r.f("mobile"), purpose = r.f("purpose");
    need(mobile.matches("\\d{10}"), "Enter a valid 10-digit mobile number");
    need(!purpose.equals("register") || !users.containsKey(mobile), "This mobile number is already registered");
    String code = String.format("%06d", rnd.nextInt(1_000_000));
    otps.put(mobile + "|" + purpose, new Otp(code, System.currentTimeMillis() + 600_000));
    inbox.computeIfAbsent(mobile, k -> new ArrayList<>()).add("Your IxteNex OTP is " + code + ". It is valid for 10 minutes.");
    return ok("OTP sent", null);
  }

  private Reply register(Req r) {
    String name = r.f("name"), mobile = r.f("mobile"), mpin = r.f("mpin");
    need(name.length() >= 2, "Name must be at least 2 characters");
    need(mobile.matches("\\d{10}"), "Enter a valid 10-digit mobile number");
    need(!users.containsKey(mobile), "This mobile number is already registered");
    need(mpin.matches("\\d{4}"), "MPIN must be exactly 4 digits");
    Otp otp = otps.get(mobile + "|register");
    need(otp != null && otp.expires > System.currentTimeMillis() && otp.code.equals(r.f("otp")),
        "Invalid or expired OTP");
    otps.remove(mobile + "|register");
    User u = new User();
    u.name = name; u.mobile = mobile; u.mpin = mpin; u.referral = r.f("referral_code");
    u.balance = deposit.signupBonus;
    byte[] t = new byte[24];
    rnd.nextBytes(t);
    u.token = HexFormat.of().formatHex(t);
    users.put(mobile, u);
    byToken.put(u.token, u);
    return ok("Account created", m("token", u.token,
        "user", m("name", u.name, "mobile", u.mobile, "formatted_balance", fmt(u.balance))));
  }

  private Reply appConfig() {
    Config c = config;
    return ok(null, m("app_name", "IxteNex", "maintenance", c.maintenance, "kill_switch", c.killSwitch,
        "kill_switch_message", c.killSwitchMessage,
        "server_time", LocalDateTime.now().withNano(0).toString().replace('T', ' '),
        "update", m("latest_version_code", c.latestVersionCode, "min_version_code", c.minVersionCode,
            "force_update", c.forceUpdate, "latest_version_name", c.latestVersionName,
            "message", c.updateMessage, "download_url", c.downloadUrl),
        "payment", m(), "support", m(), "features", m()));
  }

  private Reply depositMeta(User u) {
    DepositSettings d = deposit;
    return ok(null, m("min_deposit", d.minDeposit, "upi", d.upi, "upi_name", d.upiName, "qr", d.qr,
        "qr_enabled", d.qrEnabled, "upi_enabled", d.upiEnabled, "bank_enabled", d.bankEnabled,
        "bank_name", d.bankName, "account_no", d.accountNo, "ifsc", d.ifsc,
        "gateway_enabled", d.gatewayEnabled, "gateway_name", "Instant Pay",
        "formatted_balance", fmt(u.balance), "mobile", u.mobile));
  }

  private Reply depositCreate(Req r) {
    DepositSettings d = deposit;
    double amount = num(r.f("amount"), "Enter a valid amount");
    need(amount >= d.minDeposit, "Minimum deposit is ₹" + plain(d.minDeposit));
    String method = r.f("method");
    String label = Map.of("gateway", "Online", "upi", "UPI", "qr", "QR", "bank", "Bank").get(method);
    need(label != null, "Choose a payment method");
    need(Map.of("gateway", d.gatewayEnabled, "upi", d.upiEnabled, "qr", d.qrEnabled, "bank", d.bankEnabled).get(method),
        label + " payments are not enabled");
    Order o = new Order();
    o.id = String.format("DEP%d%04d", ++orderSeq, rnd.nextInt(10_000));
    o.mobile = r.u.mobile; o.method = method; o.amount = amount; o.status = "pending";
    orders.put(o.id, o);
    String fa = String.format(Locale.US, "%.2f", amount);
    String pn = URLEncoder.encode(d.upiName, UTF_8).replace("+", "%20");
    return ok("Order created", m("order_id", o.id,
        "upi_intent", method.equals("upi") ? "upi://pay?pa=" + d.upi + "&pn=" + pn + "&am=" + fa + "&tr=" + o.id : "",
        "payment_url", method.equals("gateway") ? "https://" + r.host + "/stub/pay?order_id=" + o.id : "",
        "formatted_amount", fa, "qr", d.qr));
  }

  private Order ownOrder(User u, String id) {
    Order o = orders.get(id);
    need(o != null && o.mobile.equals(u.mobile), "Order not found");
    return o;
  }

  private Reply placeBets(Req r, boolean multi) {
    Market mk = market(toInt(r.f("game_id"), "Market not found"));
    int sub = toInt(r.f("sub_game_id"), "Invalid game type");
    Object parsed = List.of(Map.of("number", r.f("number"), "amount", r.f("points"), "digit2", r.f("digit2"),
        "bet_on", r.f("bet_on")));
    try {
      if (multi) parsed = GSON.fromJson(r.f("bets"), Object.class);
    } catch (RuntimeException e) {
      parsed = null;
    }
    need(parsed instanceof List, "Invalid bids");
    need(!((List<?>) parsed).isEmpty(), "No bids to place");
    List<Bet> bets = new ArrayList<>();
    double sum = 0;
    for (Object o : (List<?>) parsed) {
      need(o instanceof Map, "Invalid bids");
      Map<?, ?> b = (Map<?, ?>) o;
      need(!str(b.get("number")).isEmpty(), "Enter a number for every bid");
      double amount = num(str(b.get("amount")), "Enter valid points");
      need(amount >= mk.minBet, "Minimum bid is ₹" + plain(mk.minBet));
      bets.add(new Bet(mk.id, sub, str(b.get("number")), str(b.get("digit2")), str(b.get("bet_on")), amount));
      sum += amount;
    }
    need(sum <= r.u.balance, "Insufficient balance");
    r.u.balance -= sum;
    r.u.bets.addAll(bets);
    Map<String, Object> data = m("balance", r.u.balance, "formatted_balance", fmt(r.u.balance));
    if (multi) data.put("placed", bets.size());
    return ok(multi ? bets.size() + " bids placed" : "Bid placed", data);
  }

  private Market market(int id) {
    for (Market mk : markets) if (mk.id == id) return mk;
    throw new Refuse(200, "Market not found");
  }

  private static void need(boolean ok, String message) { if (!ok) throw new Refuse(200, message); }

  private static double num(String s, String message) {
    need(s.matches("\\d{1,12}(\\.\\d+)?"), message);
    return Double.parseDouble(s);
  }

  private static int toInt(String s, String message) {
    need(s.matches("-?\\d{1,9}"), message);
    return Integer.parseInt(s);
  }

  private static long lng(String s, long otherwise) { return s.matches("-?\\d{1,18}") ? Long.parseLong(s) : otherwise; }

  private static String str(Object o) {
    if (o instanceof Double d && d == Math.rint(d) && !d.isInfinite()) return String.valueOf(d.longValue());
    return o == null ? "" : o.toString().trim();
  }

  private static String fmt(double balance) { return String.format(Locale.US, "₹%,.2f", balance); }

  private static String plain(double v) {
    return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v);
  }

  private static Map<String, String> form(String s) {
    Map<String, String> m = new HashMap<>();
    for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
      int e = kv.indexOf('=');
      m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8),
          e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
    }
    return m;
  }

  private static Map<String, Object> m(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  private static Reply ok(String message, Object data) { return json(200, true, message, data); }

  private static Reply json(int code, boolean success, String message, Object data) {
    return new Reply(code, "application/json; charset=utf-8",
        GSON.toJson(m("success", success, "message", message, "data", data)).getBytes(UTF_8));
  }

  private static Reply html(int code, String title, String body) {
    return new Reply(code, "text/html; charset=utf-8", ("<!doctype html><html><head><meta charset=\"utf-8\">"
        + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>"
        + body + "</body></html>").getBytes(UTF_8));
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
