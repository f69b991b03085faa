// Stand-in for the app's own web server, for runs and tests: a small HTTP server on 127.0.0.1 that
// answers every call the app makes (see shared/SERVER.md), keeps its state in memory and computes
// each reply from the request, that state and its data file catalog.txt. JDK only.
// It also serves the pages the app opens (claim form, refer page, club pages, terms of cards and coupons).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Function;

public class StubServer {

    private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Catalog catalog = Catalog.load();
    private final Map<String, Function<Map<String, String>, Reply>> routes = new HashMap<>();

    // State, guarded by this.
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Warranty> warranties = new LinkedHashMap<>();
    private final Map<Integer, Card> cards = new LinkedHashMap<>();
    private final Map<Integer, Map<String, String>> complaints = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> ratings = new LinkedHashMap<>();
    private final List<Map<String, String>> reviews = new ArrayList<>(), priceRequests = new ArrayList<>(),
            feedback = new ArrayList<>(), hits = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextUser = 1, nextWarranty = 1001, nextCard = 5001, nextComplaint = 70001;

    static class User {
        int id, wallet;
        String name = "", mobile = "", email = "", state = "", dob = "", gender = "", qualification = "",
                profession = "", image = "", imei = "", deviceId = "", model = "", gcmId = "", referredId = "";
        boolean verified, profileRewarded;
    }

    static class Warranty {
        int id, owner;
        String created, deviceId = "", extendedTo;
        final Map<String, String> f = new LinkedHashMap<>();
    }

    static class Card {
        int id, owner;
        boolean claimed;
        String date, transId;
        String[] t; // the card line of the catalog
    }

    record Reply(int code, String type, byte[] body) {
        static Reply of(int code, String type, String body) {
            return new Reply(code, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        routes.put("sd_webapi/capi.php", this::signup);
        routes.put("sd_webapi/warranty1.php", this::saveWarranty);
        routes.put("companyadmin/api/myappdata1.php", this::myAppData);
        routes.put("companyadmin/api/completeprofile.php", this::completeProfile);
        routes.put("companyadmin/api/verifymobile1.php", this::verifyMobile);
        routes.put("companyadmin/api/extend_warranty.php", this::extendWarranty);
        routes.put("companyadmin/api/transferwarranty.php", this::transferWarranty);
        routes.put("companyadmin/ratig/companyrating", this::rateCompany);
        routes.put("companyadmin/api/club_images_api.php", this::clubImages);
        routes.put("companyadmin/api/scard_claim_new.php", this::claimCard);
        routes.put("companyadmin/api/scratchcard.php", this::cardImage);
        routes.put("companyadmin/api/feedback.php", this::feedback);
        routes.put("companyadmin/api/affiliates/affiliate.php", this::search);
        routes.put("companyadmin/api/ctr_api.php", this::countHit);
        routes.put("companyadmin/api/buyproduct/buyreview.php", this::buyReview);
        routes.put("companyadmin/api/buyproduct/create_buyrequest.php", this::priceRequest);
        routes.put("servicecenter/api/insert_complainapi.php", this::complaint);
        routes.put("companyadmin/api/lexgetuserroles.php", this::userRoles);
        routes.put("companyadmin/claim_form/index.php", this::claimPage);
        routes.put("companyadmin/api/refer.php", this::referPage);
        routes.put("survey/scard_tnc.php", this::cardTerms);
        routes.put("survey/coupon_tnc.php", this::couponTerms);
    }

    /** Starts a server on 127.0.0.1 at the given port, 0 for any free one. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            started = s;
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server on port " + port, e);
        }
    }

    private static volatile StubServer started; // the last one started, for tests that check what it was sent

    /** For tests: copies of what the last started server recorded from buyreview.php ("reviews") or create_buyrequest.php ("priceRequests"). */
    public static List<Map<String, String>> recorded(String kind) {
        StubServer s = started;
        synchronized (s) {
            return new ArrayList<>(kind.equals("reviews") ? s.reviews : s.priceRequests);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for AppConfigSettings.WartyDomain (the app prefixes "http://"). */
    public String domain() {
        return "127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at http://" + s.domain());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            Map<String, String> p = new HashMap<>();
            parseParams(ex.getRequestURI().getRawQuery(), false, p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseParams(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), true, p);
            }
            Function<Map<String, String>, Reply> route = routes.get(path);
            synchronized (this) {
                if (route != null) r = route.apply(p);
                else if (path.startsWith("images/")) r = image(path.substring(7));
                else if (path.startsWith("uploads/") && uploads.containsKey(path.substring(8)))
                    r = new Reply(200, "image/png", uploads.get(path.substring(8)));
                else if (path.startsWith("offer/")) r = offerPage(path.substring(6).split("/"));
                else if (path.startsWith("companypage/")) r = companyPage(path.substring(12).split("/"), p);
                else if (path.matches("companyadmin/(clubmember|bookinghistory|userbills)/index/.*"))
                    r = clubPage(path.split("/"));
                else r = Reply.of(404, TEXT, "not found");
            }
        } catch (RuntimeException e) {
            r = Reply.of(500, TEXT, "error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
    }

    /** Lenient decoding: "%XX" is a byte where XX is hex, else kept; "+" is a space only in form bodies. */
    static void parseParams(String raw, boolean form, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) into.put(decode(k, form), decode(v, form));
        }
    }

    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                out.write(' ');
            } else {
                // raw text arrives as ISO-8859-1 (bytes) or as URI characters; keep those as UTF-8 bytes
                byte[] b = c < 256 ? new byte[]{(byte) c} : String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        try { // UTF-8 where the bytes are UTF-8, else ISO-8859-1 (UrlEncodedFormEntity's default charset)
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(out.toByteArray())).toString();
        } catch (CharacterCodingException e) {
            return out.toString(StandardCharsets.ISO_8859_1);
        }
    }

    private static Reply json(Object body) {
        return Reply.of(200, JSON, body.toString());
    }

    private static Reply text(String body) {
        return Reply.of(200, TEXT, body);
    }

    private static Reply fail(String body) {
        return Reply.of(400, body.startsWith("{") ? JSON : TEXT, body);
    }

    private Reply image(String name) {
        byte[] png = name.matches("[A-Za-z0-9_-]+\\.png") ? Catalog.resource(name) : null;
        return png == null ? Reply.of(404, TEXT, "no image") : new Reply(200, "image/png", png);
    }

    private String imageUrl(String file) {
        return file == null || file.isEmpty() ? "" : "http://" + domain() + "images/" + file;
    }

    /** A sent picture: base64 data is stored and served at the URL answered; anything else is kept as sent. */
    private String upload(String data, String key) {
        if (data.isEmpty() || data.startsWith("http")) return data;
        try {
            uploads.put(key, Base64.getDecoder().decode(data.replaceAll("\\s", "")));
            return "http://" + domain() + "uploads/" + key;
        } catch (IllegalArgumentException e) {
            return data;
        }
    }

    // ---------------------------------------------------------------- small helpers

    private static String p(Map<String, String> p, String key) {
        return p.getOrDefault(key, "").trim();
    }

    static Integer toInt(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private User user(String id) {
        Integer i = toInt(id);
        return i == null ? null : users.get(i);
    }

    private Warranty warranty(String id) {
        Integer i = toInt(id);
        return i == null ? null : warranties.get(i);
    }

    /** A mobile number as the app sends it (digits, maybe a leading +), or null. */
    private static String mobile(String s) {
        return s != null && s.trim().matches("\\+?[0-9]{6,15}") ? s.trim() : null;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    /** yyyy-MM-dd, dd-MM-yyyy, dd-MMM-yyyy or dd/MM/yyyy to yyyy-MM-dd, or null. */
    static String isoDate(String s) {
        for (String f : new String[]{"yyyy-MM-dd", "dd-MM-yyyy", "dd-MMM-yyyy", "dd/MM/yyyy"}) {
            try {
                return LocalDate.parse(s, DateTimeFormatter.ofPattern(f, Locale.ENGLISH)).toString();
            } catch (RuntimeException e) {
                // try the next form
            }
        }
        return null;
    }

    private int setting(String name) {
        String[] row = catalog.find("setting", 1, name);
        return row == null ? 0 : toInt(row[2]);
    }

    private String companyName(String id) {
        String[] c = catalog.find("company", 1, id);
        return c == null ? "" : c[2];
    }

    private String companyLogo(String id) {
        String[] c = catalog.find("company", 1, id);
        return c == null ? imageUrl("logo.png") : imageUrl(c[3]);
    }

    // ---------------------------------------------------------------- sign-up and profile

    private Reply signup(Map<String, String> p) {
        String mobile = mobile(p(p, "mobile")), name = p(p, "name");
        if (mobile == null) return fail("fail");
        User u = byMobile(mobile);
        boolean isNew = u == null;
        if (isNew) {
            if (name.isEmpty()) return fail("fail");
            u = new User();
            u.id = nextUser++;
            u.name = name;
            u.mobile = mobile;
            u.email = p(p, "useremail");
            u.referredId = p(p, "referredid");
            users.put(u.id, u);
        }
        u.imei = p(p, "imei");
        u.deviceId = p(p, "deviceid");
        u.model = p(p, "model");
        Card welcome = null;
        Warranty phone = null;
        if (isNew) {
            welcome = issueCard(u, "welcome", "0");
            phone = newWarranty(u);
            phone.deviceId = u.deviceId;
            phone.f.putAll(Map.of("category_id", "" + setting("phone_category"),
                    "product_subcategory_id", "" + setting("phone_subcategory"), "model", u.model,
                    "date_of_purchase", today(), "warranty_months", "12", "created_by", "1", "productservice", "1"));
            phone.f.put("product_name", u.model.isEmpty() ? "Mobile Phone" : u.model);
        } else {
            for (Card c : cards.values()) if (c.owner == u.id && c.t[1].equals("welcome")) welcome = c;
            for (Warranty w : warranties.values())
                if (w.owner == u.id && !w.deviceId.isEmpty() && w.deviceId.equals(u.deviceId)) phone = w;
        }
        String first = welcome == null ? "" : String.join("@@", welcome.t[3], imageUrl(welcome.t[6]),
                companyLogo(welcome.t[2]), "" + welcome.id, welcome.t[2], cardCompany(welcome), welcome.t[8],
                welcome.t[5], welcome.t[7], welcome.t[4], welcome.date, welcome.transId);
        return json(Json.obj("userinfo", List.of(Json.obj("userdid", "" + u.id, "userdetails", details(u))),
                "first", first, "warrantyid", phone == null ? "0" : "" + phone.id));
    }

    private Json details(User u) {
        return Json.obj("id", "" + u.id, "name", u.name, "imageurl", u.image, "mobile", u.mobile,
                "verifymobile", u.verified ? "1" : "0", "dob", u.dob, "gender", u.gender,
                "qualificationid", u.qualification, "professionid", u.profession, "useremail", u.email,
                "profilecompleted", complete(u) ? "1" : "0", "state", u.state, "wallet", "" + u.wallet);
    }

    private static boolean complete(User u) {
        // the mobile number is not a profile field: it is verified on its own (status 2 asks for it)
        for (String s : new String[]{u.name, u.email, u.dob}) if (s.isEmpty()) return false;
        for (String s : new String[]{u.state, u.gender, u.qualification, u.profession}) {
            Integer i = toInt(s);
            if (i == null || i <= 0) return false;
        }
        return true;
    }

    /** Credits the profile points once, when the profile is complete and the mobile verified. */
    private boolean rewardProfile(User u) {
        if (u.profileRewarded || !u.verified || !complete(u)) return false;
        u.profileRewarded = true;
        u.wallet += setting("profile_points");
        return true;
    }

    private Reply completeProfile(Map<String, String> p) {
        User u = user(p(p, "userid"));
        String mobile = p(p, "mobile");
        if (u == null || !mobile.isEmpty() && mobile(mobile) == null) return fail("fail");
        User holder = mobile.isEmpty() ? null : byMobile(mobile);
        if (holder != null && holder != u) return fail("fail");
        if (!mobile.equals(u.mobile)) u.verified = false;
        u.mobile = mobile;
        u.name = p(p, "username");
        u.email = p(p, "email");
        u.state = p(p, "stateid");
        u.dob = p(p, "dob");
        u.gender = p(p, "genderid");
        u.qualification = p(p, "qualificationid");
        u.profession = p(p, "professionid");
        String image = upload(p(p, "imageurl"), "profile-" + u.id + ".png");
        if (!image.isEmpty()) u.image = image;
        int points = setting("profile_points");
        if (u.profileRewarded) return text("3@@@0");
        if (rewardProfile(u)) return text("1@@@" + points);
        return text((complete(u) ? "2" : "0") + "@@@" + points);
    }

    private Reply verifyMobile(Map<String, String> p) {
        User u = user(p(p, "userid"));
        String mobile = mobile(p(p, "mobile"));
        if (u == null || mobile == null) return fail("fail");
        User holder = byMobile(mobile);
        if (holder != null && holder != u) return fail("fail");
        u.mobile = mobile;
        u.verified = true;
        String points = rewardProfile(u) ? "1@@@" + setting("profile_points") : "0@@@0";
        return json(Json.obj("status", "Success", "mobile", mobile, "profilecomplete", Json.obj("points", points)));
    }

    // ---------------------------------------------------------------- app data

    private Reply myAppData(Map<String, String> p) {
        User u = user(p(p, "userid"));
        if (u == null) return fail("fail");
        if (!p(p, "gcmid").isEmpty()) u.gcmId = p(p, "gcmid");
        if (!p(p, "imei").isEmpty()) u.imei = p(p, "imei");
        List<Json> ws = new ArrayList<>(), deals = new ArrayList<>(), cs = new ArrayList<>(), coupons = new ArrayList<>(),
                comps = new ArrayList<>();
        Map<String, String> companies = new LinkedHashMap<>(); // company id -> date of its first warranty
        Set<String> categories = new LinkedHashSet<>();
        int companyWarranties = 0;
        for (Warranty w : warranties.values()) {
            if (w.owner != u.id) continue;
            ws.add(warrantyJson(w));
            String company = w.f.getOrDefault("company_id", "");
            if (catalog.find("company", 1, company) != null) {
                companyWarranties++;
                companies.putIfAbsent(company, w.created);
            }
            categories.add(w.f.getOrDefault("category_id", ""));
        }
        for (String[] d : catalog.rows("deal")) {
            if (!companies.containsKey(d[2]) && (d[3].isEmpty() || !categories.contains(d[3]))) continue;
            String[] cat = catalog.find("category", 1, d[3]), sub = catalog.find("subcategory", 1, d[4]);
            boolean onCompany = d[10].equals("company");
            deals.add(Json.obj("id", d[1], "company_id", d[2], "category_id", d[3], "catname", cat == null ? "" : cat[2],
                    "subcate_id", d[4], "subcatname", sub == null ? "" : sub[3], "product_id", "", "productname", "",
                    "model_id", "", "modelname", "", "specific_product_id", "", "image", imageUrl(d[8]),
                    "todate", d[7], "fromdate", d[6], "date_added", d[6], "is_enable", "1", "type", d[9],
                    "message", d[5], "keytype", d[10], "link", "http://" + domain() + "offer/deal/" + d[1],
                    "exchange_scheme", d[11], "dealon", onCompany ? companyName(d[2]) : cat == null ? "" : cat[2]));
        }
        for (Card c : cards.values()) {
            if (c.owner != u.id) continue;
            cs.add(Json.obj("scard_id", "" + c.id, "title", c.t[3], "image", imageUrl(c.t[6]), "logo", companyLogo(c.t[2]),
                    "companyid", c.t[2], "comname", cardCompany(c), "job_id", c.t[8], "message", c.t[5],
                    "gift_id", c.t[7], "date_added", c.date, "scratched", c.claimed ? "0" : "1", "type", "Scratch Card"));
        }
        for (String[] c : catalog.rows("coupon")) {
            if (!companies.containsKey(c[2])) continue;
            boolean active = !LocalDate.now().isBefore(LocalDate.parse(c[6])) && !LocalDate.now().isAfter(LocalDate.parse(c[7]));
            coupons.add(Json.obj("coupon_code", c[3] + "-" + u.id + "-" + c[1], "status", active ? "1" : "0",
                    "coupon_id", c[1], "company_id", c[2], "coupontitle", c[4], "couponmessage", c[5],
                    "couponstart_date", c[6], "couponend_date", c[7], "couponimage", imageUrl(c[8]),
                    "comlogo", companyLogo(c[2]), "comname", companyName(c[2]), "date_added", companies.get(c[2]),
                    "type", "Coupon", "job_id", c[9]));
        }
        for (Map.Entry<Integer, Map<String, String>> c : complaints.entrySet()) {
            if (c.getValue().get("user_id").equals("" + u.id))
                comps.add(Json.obj("id", "" + c.getKey(), "complaintstatus", c.getValue().get("status")));
        }
        List<Json> companyList = new ArrayList<>(), clubs = new ArrayList<>();
        for (String[] c : catalog.rows("company")) companyList.add(companyJson(c));
        for (String[] c : catalog.rows("club")) {
            if (!List.of(c[8].split(",")).contains(u.mobile)) continue;
            // the same club page of this user that the club screen opens, served by clubPage
            String url = c[7].isEmpty() ? "" : "http://" + domain() + "companyadmin/" + c[7] + "/index/" + c[2] + "/" + u.id;
            clubs.add(Json.obj("club_notification_id", c[1], "company_id", c[2], "company_name", companyName(c[2]),
                    "title", c[4], "message", c[5], "image_url", imageUrl(c[6]), "company_logo", companyLogo(c[2]),
                    "notifi_type", c[3], "url", url));
        }
        Json redeem = Json.obj("recharge_point", "" + setting("recharge_points"), "rupee_conversion",
                "" + setting("points_per_rupee"), "message", catalog.find("setting", 1, "reward_message")[2],
                "complete_profile_amt", "" + setting("profile_points"), "refer_amt", "" + setting("refer_points"),
                "complete_task_amt", "" + setting("task_points"));
        return json(Json.obj("companywarrantycount", "" + companyWarranties, "tickertype", u.verified ? "1" : "0",
                "groupcount", "" + companies.size(),
                "ticker", "Products registered: " + ws.size() + ", with partner companies: " + companyWarranties,
                "showbanner", "1", "wallet", "" + u.wallet, "warrantydetail", ws, "Reedemhistory", List.of(),
                "dealforme", deals, "bonusdetail", List.of(), "scratchcard", cs, "coupondetails", coupons,
                "complaints", comps, "companies", companyList, "redeemparameter", List.of(redeem),
                "clubnotification", clubs));
    }

    /** A company line as the app stores it; its pages are served by companyPage. */
    private Json companyJson(String[] c) {
        List<String> pages = List.of(c[14].split(","));
        BiFunction<String, String, String> page = (key, query) ->
                pages.contains(key) ? "http://" + domain() + "companypage/" + c[1] + "/" + key + query : "";
        return Json.obj("comp_id", c[1], "name", c[2], "logo", imageUrl(c[3]), "tieup_state", c[4],
                "compalain_status", c[5], "company_status", c[6], "location_flag", c[7], "email", c[8], "mobile", c[9],
                "address", c[10], "website", c[11], "facebook", c[12], "twitter", c[13],
                "service_center_url", page.apply("service", ""), "complaint_page_url", page.apply("complaint", ""),
                // the app appends the user id to these four
                "faq_url", page.apply("faq", "?userid="), "manual_url", page.apply("manual", "?userid="),
                "contact_us", page.apply("contactus", "?userid="), "product_url", page.apply("product", "?userid="));
    }

    /** companypage/{companyId}/{page}: a page the company's line lists, for the user named by userid if any. */
    private Reply companyPage(String[] parts, Map<String, String> p) {
        String[] c = parts.length == 2 ? catalog.find("company", 1, parts[0]) : null;
        if (c == null || !List.of(c[14].split(",")).contains(parts[1])) return Reply.of(404, TEXT, "no such page");
        User u = user(p(p, "userid"));
        return page(c[2] + ": " + parts[1] + (u == null ? "" : " for " + u.name), List.of());
    }

    private Json warrantyJson(Warranty w) {
        Map<String, String> f = w.f;
        String[] cat = catalog.find("category", 1, f.getOrDefault("category_id", "")),
                sub = catalog.find("subcategory", 1, f.getOrDefault("product_subcategory_id", ""));
        String product = f.getOrDefault("product_name", ""), subName = sub != null ? sub[3] : product,
                company = companyName(f.getOrDefault("company_id", ""));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", "" + w.id);
        m.put("categoryname", cat == null ? "" : cat[2]);
        m.put("subcatename", subName);
        m.put("productname", product.isEmpty() ? subName : product);
        m.put("productmodelname", f.getOrDefault("model", ""));
        m.put("companyname", company.isEmpty() ? f.getOrDefault("company_name", "") : company);
        for (String k : new String[]{"category_id", "product_subcategory_id", "company_product_id", "model",
                "date_of_purchase", "company_id", "warranty_months", "price", "product_serial_no", "bought_from",
                "bill_invoice_no", "created_by", "productservice", "photo1", "photo2"})
            m.put(k, f.getOrDefault(k, ""));
        return Json.obj(m);
    }

    // ---------------------------------------------------------------- warranties

    private Warranty newWarranty(User owner) {
        Warranty w = new Warranty();
        w.id = nextWarranty++;
        w.owner = owner.id;
        w.created = today();
        warranties.put(w.id, w);
        return w;
    }

    /** Creates (warranty_id empty or 0) or updates a warranty; answers its id, "0" on failure. */
    private Reply saveWarranty(Map<String, String> p) {
        User u = user(p(p, "customer_id"));
        Integer id = p(p, "warranty_id").isEmpty() ? Integer.valueOf(0) : toInt(p(p, "warranty_id"));
        String dop = isoDate(p(p, "date_of_purchase")), company = p(p, "Manufacturer_id");
        if (company.isEmpty() || company.equals("0")) { // a typed company name of the catalog names its company
            for (String[] c : catalog.rows("company")) if (c[2].equalsIgnoreCase(p(p, "company_others"))) company = c[1];
        }
        Integer months = toInt(p(p, "Warranty_Months"));
        if (u == null || id == null || dop == null || months == null || months < 0
                || !company.isEmpty() && toInt(company) == null) return fail("0");
        Warranty w = id == 0 ? null : warranties.get(id);
        if (id != 0 && (w == null || w.owner != u.id)) return fail("0");
        boolean isNew = w == null;
        if (isNew) w = newWarranty(u);
        Map<String, String> f = w.f;
        String[] sent = {"category_id", "category_id", "product_subcategory_id", "product_sub_cat_id",
                "company_product_id", "product_id", "model", "modal", "product_serial_no", "product_serial_no",
                "bill_invoice_no", "bill_invoice_no", "bought_from", "bought_from", "price", "Price", "remarks", "remarks",
                "created_by", "type", "product_name", "product_sub_cat_nameother", "company_name", "company_others",
                "productservice", "docType"}; // field, form parameter; an update keeps what is not sent
        for (int i = 0; i < sent.length; i += 2) if (isNew || p.containsKey(sent[i + 1])) f.put(sent[i], p(p, sent[i + 1]));
        if (f.get("created_by").isEmpty()) f.put("created_by", "1");
        f.put("company_id", company);
        f.put("date_of_purchase", dop);
        f.put("warranty_months", "" + months);
        String photo1 = upload(p(p, "photo1"), "warranty-" + w.id + "-1.png"),
                photo2 = upload(p(p, "photo2"), "warranty-" + w.id + "-2.png"),
                appImage = upload(p(p, "app_image"), "warranty-" + w.id + "-app.png");
        if (photo1.isEmpty()) photo1 = appImage;
        if (!photo1.isEmpty() || isNew) f.put("photo1", photo1);
        if (!photo2.isEmpty() || isNew) f.put("photo2", photo2);
        if (isNew) issueCard(u, "warranty", company);
        return text("" + w.id);
    }

    private Reply transferWarranty(Map<String, String> p) {
        Warranty w = warranty(p(p, "warrantyid"));
        String mobile = mobile(p(p, "mobileno"));
        if (w == null || mobile == null) return fail(Json.obj("apistatus", "0", "message", "Unknown warranty or number").toString());
        User to = byMobile(mobile);
        if (to == null) return json(Json.obj("apistatus", "0", "message", "No Custo user has the number " + mobile));
        if (to.id == w.owner) return json(Json.obj("apistatus", "0", "message", "The warranty is already with " + mobile));
        w.owner = to.id;
        return json(Json.obj("apistatus", "1", "message", "Warranty " + w.id + " moved to " + to.name));
    }

    private Reply extendWarranty(Map<String, String> p) {
        Warranty w = warranty(p(p, "warrantyid"));
        String type = p(p, "type");
        if (w == null || !type.equals("0") && !type.equals("yes")) return fail("fail");
        String product = warrantyJson(w).get("productname"), company = warrantyJson(w).get("companyname");
        String what = product + (company.isEmpty() ? "" : " (" + company + ")");
        if (w.extendedTo != null)
            return text("An extension of the warranty of " + what + " until " + w.extendedTo + " is already recorded.");
        int extra = setting("extend_months");
        Integer price = toInt(w.f.getOrDefault("price", ""));
        int fee = Math.max(setting("extend_min_fee"), price == null ? 0 : price * setting("extend_percent") / 100);
        String until = LocalDate.parse(w.f.get("date_of_purchase"))
                .plusMonths(toInt(w.f.get("warranty_months")) + extra).toString();
        if (type.equals("0"))
            return text("Extend the warranty of " + what + " by " + extra + " months, until " + until + ", for Rs "
                    + fee + ". Press OK to confirm.");
        w.extendedTo = until;
        w.f.put("extension_fee", "" + fee);
        return text("Your request to extend the warranty of " + what + " until " + until + " for Rs " + fee
                + " is recorded. We will contact you shortly.");
    }

    // ---------------------------------------------------------------- scratch cards

    /** Gives the user a card of the catalog's template for the trigger and company, once per template. */
    private Card issueCard(User u, String trigger, String company) {
        for (String[] t : catalog.rows("card")) {
            if (!t[1].equals(trigger) || !t[2].equals(company)) continue;
            for (Card c : cards.values()) if (c.owner == u.id && c.t == t) return c;
            Card c = new Card();
            c.id = nextCard++;
            c.owner = u.id;
            c.t = t;
            c.date = today();
            c.transId = "TR" + u.id + "X" + c.id;
            cards.put(c.id, c);
            return c;
        }
        return null;
    }

    private String cardCompany(Card c) {
        return c.t[2].equals("0") ? "Custo" : companyName(c.t[2]);
    }

    /** The card named by scardid, if userid, jobid, giftid (and transid when sent) match it. */
    private Card card(Map<String, String> p) {
        Integer id = toInt(p(p, "scardid"));
        Card c = id == null ? null : cards.get(id);
        if (c == null || !p(p, "userid").equals("" + c.owner) || !p(p, "jobid").equals(c.t[8])
                || !p(p, "giftid").equals(c.t[7]) || p.containsKey("transid") && !p(p, "transid").equals(c.transId))
            return null;
        return c;
    }

    private Reply claimCard(Map<String, String> p) {
        Card c = card(p);
        if (c == null) return fail(Json.obj("api_status", "f").toString());
        if (c.claimed) return json(Json.obj("api_status", "claimed"));
        c.claimed = true;
        users.get(c.owner).wallet += toInt(c.t[4]);
        return json(Json.obj("api_status", "s", "point", c.t[4], "wallet", "" + users.get(c.owner).wallet));
    }

    private Reply cardImage(Map<String, String> p) {
        Card c = card(p);
        return c == null ? Reply.of(404, TEXT, "no such card") : image(c.t[6]);
    }

    // ---------------------------------------------------------------- ratings, reviews, requests, feedback

    private Reply rateCompany(Map<String, String> p) {
        User u = user(p(p, "userid"));
        String company = p(p, "companyid");
        Double rating = null;
        try {
            rating = Double.valueOf(p(p, "rating"));
        } catch (RuntimeException e) {
            // stays null
        }
        if (u == null || toInt(company) == null || rating == null || rating < 0 || rating > 5)
            return fail(Json.obj("ratingapistatus", "0").toString());
        String key = u.id + "|" + company + "|" + p(p, "amcid");
        boolean update = ratings.containsKey(key);
        ratings.put(key, Map.of("rating", "" + rating, "message", p(p, "message")));
        return json(Json.obj("ratingapistatus", "1", "message", update ? "Rating updated" : "Rating saved"));
    }

    private Reply buyReview(Map<String, String> p) {
        User u = user(p(p, "userid"));
        Double rating = null;
        try {
            rating = Double.valueOf(p(p, "rating"));
        } catch (RuntimeException e) {
            // stays null
        }
        if (u == null || p(p, "productid").isEmpty() || rating == null || rating < 0 || rating > 5)
            return fail(Json.obj("status", "0").toString());
        reviews.add(Map.of("userid", "" + u.id, "productid", p(p, "productid"), "feedback", p(p, "feedback"),
                "affiliate_id", p(p, "affiliate_id"), "rating", "" + rating));
        return json(Json.obj("status", "1", "reviewid", "" + reviews.size()));
    }

    private Reply priceRequest(Map<String, String> p) {
        User u = user(p(p, "userid"));
        if (u == null || p(p, "productId").isEmpty() || toInt(p(p, "pro_price")) == null)
            return fail(Json.obj("status", "0").toString());
        priceRequests.add(Map.of("userid", "" + u.id, "productId", p(p, "productId"), "pro_price", p(p, "pro_price"),
                "rate_percent", p(p, "rate_percent"), "affiliate_id", p(p, "affiliate_id")));
        return json(Json.obj("status", "1", "requestid", "" + priceRequests.size()));
    }

    private Reply feedback(Map<String, String> p) {
        User u = user(p(p, "userid"));
        if (u == null || p(p, "feedback").isEmpty()) return fail("fail");
        feedback.add(Map.of("userid", "" + u.id, "feedback", p(p, "feedback"), "date", today()));
        return json(Json.obj("status", "1", "feedbackid", "" + feedback.size()));
    }

    private Reply countHit(Map<String, String> p) {
        String job = p(p, "jobId");
        if (job.isEmpty()) return fail(Json.obj("status", "0").toString());
        hits.add(Map.of("imei", p(p, "imei"), "jobId", job, "userId", p(p, "userId")));
        return json(Json.obj("status", "1", "hits", "" + hits.stream().filter(h -> h.get("jobId").equals(job)).count()));
    }

    // ---------------------------------------------------------------- complaints and roles

    private Reply complaint(Map<String, String> p) {
        User u = user(p(p, "user_id"));
        if (u == null || p(p, "query").isEmpty()) return fail("fail");
        int id = nextComplaint++;
        Map<String, String> c = new LinkedHashMap<>();
        for (String k : new String[]{"mobile", "email_id", "address", "product_id", "query", "warranty_id", "model_code",
                "company_id", "crm_companyid", "crm_userrole", "amcid", "lat", "lon"})
            c.put(k, p(p, k));
        c.put("user_id", "" + u.id);
        c.put("image", upload(p(p, "image"), "complaint-" + id + ".png"));
        c.put("status", "Open");
        c.put("date", today());
        complaints.put(id, c);
        return text("" + id);
    }

    private Reply userRoles(Map<String, String> p) {
        User u = user(p(p, "userid"));
        String company = p(p, "companyid");
        if (u == null || toInt(company) == null) return fail("");
        List<Json> roles = new ArrayList<>();
        for (String[] r : catalog.rows("role")) {
            if (!r[2].equals(company)) continue;
            boolean active = !LocalDate.now().isBefore(LocalDate.parse(r[6])) && !LocalDate.now().isAfter(LocalDate.parse(r[7]));
            roles.add(Json.obj("id", r[1], "companyid", r[2], "userid", "" + u.id, "crm_userid", r[3] + "-" + u.id,
                    "crm_companyid", r[3], "crm_companyname", r[4], "user_role", r[5], "startdate", r[6],
                    "enddate", r[7], "status", active ? "1" : "0"));
        }
        return json(Json.obj("companynadminrole", roles));
    }

    // ---------------------------------------------------------------- catalogue: search, gallery, pages

    private Reply search(Map<String, String> p) {
        String keyword = p(p, "keyword").toLowerCase(Locale.ROOT), brand = p(p, "brand").toLowerCase(Locale.ROOT),
                category = p(p, "category").toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) return fail("fail");
        Map<String, List<Json>> found = new LinkedHashMap<>();
        for (String shop : new String[]{"amazon", "flipkart", "snapdeal"}) found.put(shop, new ArrayList<>());
        for (String[] it : catalog.rows("item")) {
            String hay = (it[3] + " " + it[4] + " " + it[5]).toLowerCase(Locale.ROOT);
            boolean match = found.containsKey(it[1]) && it[4].toLowerCase(Locale.ROOT).contains(brand)
                    && it[5].toLowerCase(Locale.ROOT).contains(category);
            for (String word : keyword.split("\\s+")) match &= hay.contains(word);
            if (match) found.get(it[1]).add(itemJson(it));
        }
        return json(Json.obj("productInfoList", Json.obj(new LinkedHashMap<>(found))));
    }

    /** Amazon items hold each text under key "0"; flipkart and snapdeal hold plain strings. */
    private Json itemJson(String[] it) {
        boolean amazon = it[1].equals("amazon");
        String[] shop = catalog.find("shop", 1, it[1]);
        String url = "http://" + domain() + "offer/item/" + it[1] + "/" + it[2];
        Function<String, Object> wrap = s -> amazon ? Json.obj("0", s) : s;
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("title", wrap.apply(it[3]));
        if (!it[1].equals("snapdeal")) a.put("ASIN", wrap.apply(it[2]));
        a.put("imageUrls", Json.obj("image", wrap.apply(imageUrl(it[9]))));
        a.put("maximumRetailPrice", Json.obj("amount", it[6]));
        a.put("sellingPrice", Json.obj("amount", "Price-" + it[7]));
        a.put("productUrl", wrap.apply(url));
        a.put("custoPrice", "Rs " + it[8]);
        a.put("logo", shop == null ? "" : imageUrl(shop[3]));
        return Json.obj("productBaseInfo", Json.obj("productAttributes", Json.obj(a)));
    }

    private Reply clubImages(Map<String, String> p) {
        String club = p(p, "clubId");
        if (toInt(club) == null) return fail(Json.obj("gallary", Json.obj("api_status", "0")).toString());
        List<Json> images = new ArrayList<>();
        for (String[] g : catalog.rows("gallery")) if (g[1].equals(club)) images.add(Json.obj("Club Images", imageUrl(g[2])));
        return json(Json.obj("gallary", Json.obj("api_status", images.isEmpty() ? "0" : "1", "Gallery", images)));
    }

    /** The page behind a product's or a deal's link: offer/item/{shop}/{id} or offer/deal/{id}. */
    private Reply offerPage(String[] parts) {
        String[] row = parts.length == 3 && parts[0].equals("item") ? catalog.find("item", 2, parts[2])
                : parts.length == 2 && parts[0].equals("deal") ? catalog.find("deal", 1, parts[1]) : null;
        if (row == null) return Reply.of(404, TEXT, "no such offer");
        return page(row[0].equals("item") ? row[3] + ": Rs " + row[7] + " at " + catalog.find("shop", 1, row[1])[2]
                : row[5] + " (" + row[6] + " to " + row[7] + ")", List.of());
    }

    // ---------------------------------------------------------------- pages the app opens

    /** A plain page: a heading and a paragraph a line. */
    private static Reply page(String heading, List<String> lines) {
        StringBuilder b = new StringBuilder("<html><body><h1>" + heading.replace("<", "&lt;") + "</h1>");
        for (String l : lines) b.append("<p>").append(l.replace("<", "&lt;")).append("</p>");
        return Reply.of(200, "text/html; charset=utf-8", b.append("</body></html>").toString());
    }

    private Reply claimPage(Map<String, String> p) {
        User u = user(p(p, "userid"));
        return u == null ? Reply.of(404, TEXT, "no such user")
                : page("Claim your reward, " + u.name, List.of("Wallet points: " + u.wallet));
    }

    private Reply referPage(Map<String, String> p) {
        User u = user(p(p, "id"));
        return u == null ? Reply.of(404, TEXT, "no such user")
                : page(u.name + " invites you to Custo", List.of("Keep your warranties and earn rewards with Custo."));
    }

    /** companyadmin/{clubmember|bookinghistory|userbills}/index/{company}/{user}: members, the user's bookings or bills. */
    private Reply clubPage(String[] parts) {
        String[] company = parts.length == 5 ? catalog.find("company", 1, parts[3]) : null;
        User u = parts.length == 5 ? user(parts[4]) : null;
        if (company == null || u == null) return Reply.of(404, TEXT, "no such club or user");
        String what = parts[1].equals("clubmember") ? "members" : parts[1].equals("bookinghistory") ? "bookings" : "bills";
        List<String> lines = new ArrayList<>();
        if (what.equals("members")) {
            for (User m : users.values())
                if (warranties.values().stream().anyMatch(w -> w.owner == m.id && company[1].equals(w.f.get("company_id"))))
                    lines.add(m.name);
        } else if (what.equals("bookings")) {
            for (Map.Entry<Integer, Map<String, String>> c : complaints.entrySet())
                if (c.getValue().get("user_id").equals("" + u.id) && c.getValue().get("company_id").equals(company[1]))
                    lines.add("Request " + c.getKey() + ": " + c.getValue().get("query") + " - " + c.getValue().get("status")
                            + " since " + c.getValue().get("date"));
        } else {
            for (Warranty w : warranties.values())
                if (w.owner == u.id && company[1].equals(w.f.get("company_id")))
                    lines.add("Invoice " + w.f.get("bill_invoice_no") + ": " + warrantyJson(w).get("productname") + ", Rs "
                            + w.f.get("price") + ", bought " + w.f.get("date_of_purchase"));
        }
        return page(company[2] + " club: " + what + " for " + u.name, lines);
    }

    private Reply cardTerms(Map<String, String> p) {
        Integer id = toInt(p(p, "scardid"));
        Card c = id == null ? null : cards.get(id);
        if (c == null || !c.t[2].equals(p(p, "companyid"))) return Reply.of(404, TEXT, "no such card");
        return page(c.t[3] + ": terms and conditions",
                List.of("A scratch card of " + cardCompany(c) + ", issued on " + c.date + "."));
    }

    private Reply couponTerms(Map<String, String> p) {
        String[] c = catalog.find("coupon", 1, p(p, "couponid"));
        if (c == null || !c[2].equals(p(p, "companyid"))) return Reply.of(404, TEXT, "no such coupon");
        return page(c[4] + ": terms and conditions",
                List.of("A coupon of " + companyName(c[2]) + ", valid from " + c[6] + " to " + c[7] + "."));
    }

    // ---------------------------------------------------------------- the data file and JSON

    /** catalog.txt: pipe-separated lines grouped by their first field. */
    static class Catalog {
        final Map<String, List<String[]>> rows = new HashMap<>();

        static Catalog load() {
            byte[] raw = resource("catalog.txt");
            if (raw == null) throw new IllegalStateException("stubserver/catalog.txt is not on the class path");
            Catalog c = new Catalog();
            for (String line : new String(raw, StandardCharsets.UTF_8).split("\r?\n")) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                c.rows.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
            }
            return c;
        }

        static byte[] resource(String name) {
            try (InputStream in = StubServer.class.getResourceAsStream(name)) {
                return in == null ? null : in.readAllBytes();
            } catch (IOException e) {
                return null;
            }
        }

        List<String[]> rows(String kind) {
            return rows.getOrDefault(kind, List.of());
        }

        String[] find(String kind, int field, String value) {
            for (String[] r : rows(kind)) if (r[field].equals(value)) return r;
            return null;
        }
    }

    /** A piece of JSON text; obj takes key/value pairs whose values are strings, Json or lists. */
    static final class Json {
        private final String text;
        private final Map<String, Object> fields;

        private Json(String text, Map<String, Object> fields) {
            this.text = text;
            this.fields = fields;
        }

        static Json obj(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
            return obj(m);
        }

        static Json obj(Map<String, ?> m) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<String, ?> e : m.entrySet())
                b.append(b.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(value(e.getValue()));
            return new Json(b.append('}').toString(), new LinkedHashMap<>(m));
        }

        /** A string field of this object, "" when absent. */
        String get(String key) {
            Object v = fields.get(key);
            return v instanceof String s ? s : "";
        }

        static String value(Object v) {
            if (v instanceof Json j) return j.text;
            if (v instanceof List<?> l) {
                StringBuilder b = new StringBuilder("[");
                for (Object o : l) b.append(b.length() > 1 ? "," : "").append(value(o));
                return b.append(']').toString();
            }
            return quote(String.valueOf(v));
        }

        static String quote(String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
