// Stand-in for the app's backend, which can't be had here: its REST endpoints and SignalR call hub.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (sign-in, surveys, call handling, dashboard and the SignalR call
 * hub), a plain JDK HTTP server on a loopback port with its data in standin-data.json beside this
 * class. Start: {@code java -cp <classes>:<gson.jar> standin.StandInServer PORT [DATA_FILE]}.
 *
 * Settings the app points at it (HOST = 127.0.0.1:PORT): root URL {@code http://HOST/}, dashURL
 * {@code http://HOST/}, dashAuthURL {@code http://HOST/auth/token}. JoinSurvey returns the redirect
 * URL {@code http://HOST/s/<surveyId>}; every path may carry that prefix. Paths are matched with
 * slashes collapsed and case ignored. Tokens go in {@code Auth-Token: T} or
 * {@code Authorization: [VolToken] Bearer T}. Login form: username, password; newAuth (the dashboard
 * token) takes a signed-in token in Authorization, or the form fields username and password.
 * The hub lives at {@code <redirect URL>/signalR} and speaks the protocol written at the top of
 * stubs/com/bralabex/signala/hubs/HubConnection.java (hub surveyManagerHub, method register).
 * Placing the phone call is not simulated: an assigned household counts as connected.
 */
public class StandInServer {

    static final Gson GSON = new Gson();
    static final String HUB = "surveyManagerHub";
    static final String TOO_LATE = "It is too early or too late to call households for this survey.";
    static final String DROPPED = "You dropped from the queue before speaking with a caller.  Press 'Take Call' when you are ready.";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final JsonObject CLOSED = new JsonObject();

    /** One token: the signed-in user, the organization it was issued for (0 = none) and the caller's state. */
    public static class Session {
        public final String token;
        public final JsonObject user;
        public final int orgId;
        public long surveyId;
        public String mode = "predictive", callStatus = "Queued", connectionStatus = "Disconnected", statusText = "", callPin, callToken;
        public final Set<String> playlists = new LinkedHashSet<>();
        public JsonObject household;
        public boolean onBreak, queued;
        public int supervisorCallState;

        Session(String token, JsonObject user, int orgId) {
            this.token = token;
            this.user = user;
            this.orgId = orgId;
        }
    }

    /** One hub connection: messages queued for its next poll. */
    static class Conn {
        final LinkedBlockingQueue<JsonObject> queue = new LinkedBlockingQueue<>();
        volatile boolean closed;
        Session session;
    }

    static class Fail extends RuntimeException {
        final int code;
        final Object body;

        Fail(int code, Object body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    /** A request: normalized lowercase path, the /s/{id} prefix, query/form/JSON fields and path captures. */
    static class Req {
        String method, path, host;
        long prefixSurvey;
        Map<String, List<String>> params = new HashMap<>();
        JsonObject json = new JsonObject();
        HttpExchange ex;
        List<String> args = new ArrayList<>();

        String param(String name) {
            List<String> v = params.get(name.toLowerCase(Locale.ROOT));
            return v != null ? v.get(0) : json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        boolean matches(String pattern) {
            String[] mp = pattern.split(" ", 2), ps = mp[1].split("/"), rs = path.split("/");
            if (!mp[0].equals(method) || ps.length != rs.length) return false;
            args.clear();
            for (int i = 0; i < ps.length; i++) {
                if (ps[i].equals("*")) args.add(rs[i]);
                else if (!ps[i].equals(rs[i])) return false;
            }
            return true;
        }

        long arg(int i) {
            return Long.parseLong(args.get(i));
        }
    }

    final HttpServer http;
    final ExecutorService pool = Executors.newCachedThreadPool(daemon());
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon());
    final SecureRandom random = new SecureRandom();
    final JsonObject data;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, Conn> conns = new ConcurrentHashMap<>();
    /** "surveyId/householdId" -> "done", or the token of the caller it is assigned to; absent = not called yet. */
    final Map<String, String> householdState = new HashMap<>();
    final Map<String, Integer> dialAttempts = new HashMap<>();
    final List<JsonObject> responses = new ArrayList<>(), volunteers = new ArrayList<>();
    final Map<String, Function<Req, Object>> routes = new LinkedHashMap<>();
    int nextImportId = 9001;
    /** Time between a household being assigned by TakeCall and its ConferenceIn push (the dialler's ring). */
    public volatile long dialDelayMs = 500;
    /** How long a hub poll is held open when no message is queued. */
    public volatile long pollHoldMs = 10000;
    /** Paths (as matched, e.g. "/api/mobile/joinsurvey") answered with the given HTTP status and {} instead. */
    public final Map<String, Integer> failStatus = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        StandInServer s = start(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("Stand-in server listening on " + s.url());
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the data file found beside this class. */
    public static StandInServer start(int port) throws IOException {
        return start(port, null);
    }

    public static StandInServer start(int port, Path dataFile) throws IOException {
        return new StandInServer(port, loadData(dataFile));
    }

    static JsonObject loadData(Path file) throws IOException {
        InputStream in = file != null ? Files.newInputStream(file) : StandInServer.class.getResourceAsStream("standin-data.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs/standin/standin-data.json"));
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    StandInServer(int port, JsonObject data) throws IOException {
        this.data = data;
        routes.put("POST /login/handler/login", this::login);
        routes.put("POST /volunteers/accountrecovery", r -> obj("userMessage", "If the account exists, instructions to reset the password were sent to its email address."));
        routes.put("GET /volunteers/currentlyloggedin/volunteer/clientorgs", this::clientOrgs);
        routes.put("GET /volunteers/currentlyloggedin/volunteer/clientorgs/*/newtoken", this::orgToken);
        routes.put("POST /api/userpermissions/havetermsbeenaccepted", r -> envelope(0, "Success", auth(r, false).user.get("termsAccepted")));
        routes.put("POST /api/userpermissions/acceptterms", this::acceptTerms);
        routes.put("GET /api/mobile/surveys", this::surveys);
        routes.put("POST /api/mobile/joinsurvey", this::joinSurvey);
        routes.put("GET /api/mobile/getsurveyinformation", this::surveyInfo);
        routes.put("POST /api/mobile/v2/getcalltoken", this::callToken);
        routes.put("POST /api/mobile/takecall", this::takeCall);
        routes.put("POST /api/mobile/dequeue", this::dequeue);
        routes.put("POST /api/mobile/hangup", this::hangUp);
        routes.put("POST /api/mobile/getagent", this::getAgent);
        routes.put("POST /api/mobile/setselfdial", this::setSelfDial);
        routes.put("POST /api/mobile/numberdialed", r -> dialed(r, false));
        routes.put("POST /api/mobile/setdedicatedwebdial", this::setDedicatedWebDial);
        routes.put("POST /api/mobile/dialdedicatednumber", r -> dialed(r, true));
        routes.put("POST /api/mobile/recordresponse", this::recordResponse);
        routes.put("POST /api/playlistresource/allplaylists", this::allPlaylists);
        routes.put("POST /api/playlist/setplaylistforsession/*", r -> playlist(r, true));
        routes.put("POST /api/playlist/removeplaylistfromsession/*", r -> playlist(r, false));
        routes.put("POST /surveys/*/volunteers", this::addVolunteer);
        routes.put("GET /surveys/*/scripts", this::scripts);
        routes.put("GET /surveys/*/contacts/personalizationdata", this::personalizationData);
        routes.put("GET /org/*/volunteers/*", this::profile);
        routes.put("GET /org/*/volunteers/*/actionsummaries", this::summaries);
        routes.put("GET /org/*/volunteers/*/actions", this::actions);
        routes.put("GET /org/*/volunteers/*/orgrank", r -> ranks(r, true));
        routes.put("GET /org/*/orgrank", r -> ranks(r, false));
        routes.put("PUT /org/*/volunteers/*/credentials", this::credentials);
        routes.put("GET /applications/i360call/loggerconfigdetails", r -> {
            auth(r, true);
            return data.get("loggerConfig");
        });
        routes.put("POST /auth/token", this::newAuth);
        routes.put("POST /signalr/connect", this::hubConnect);
        routes.put("POST /signalr/poll", this::hubPoll);
        routes.put("POST /signalr/send", this::hubSend);
        routes.put("POST /signalr/abort", this::hubAbort);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    // ---- API for the tests ----

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        for (Conn c : conns.values()) close(c);
        http.stop(0);
        timer.shutdownNow();
        pool.shutdownNow();
    }

    /** The loaded data file (users, organizations, surveys, households, loggerConfig); changes take effect at once. */
    public JsonObject data() {
        return data;
    }

    /** Every answer stored by RecordResponse: surveyId, orgId, volunteerId, householdID, contactID, questionID, answerID, answerData, time. */
    public synchronized List<JsonObject> responses() {
        return new ArrayList<>(responses);
    }

    /** Every volunteer stored by add-volunteer: the request's fields plus ImportId, surveyId, addedByVolunteerId. */
    public synchronized List<JsonObject> volunteers() {
        return new ArrayList<>(volunteers);
    }

    public Session session(String token) {
        return sessions.get(token);
    }

    public Collection<Session> sessions() {
        return sessions.values();
    }

    /** null = not called yet, "done" = dispositioned or surveyed, otherwise the token of the caller it is assigned to. */
    public synchronized String householdState(long surveyId, long householdId) {
        return householdState.get(surveyId + "/" + householdId);
    }

    /** The caller's phone leg ended (what the phone network reports): releases the household, pushes Hangup. */
    public synchronized void hangUpAgent(String token) {
        Session s = sessions.get(token);
        release(s);
        pushStatus(s, "VOIP_PREDICTIVE", "Hangup", "Disconnected", "The call has ended.", null);
    }

    /** A supervisor joined (1) or left (0) the caller's call: pushes AgentSupervisorStateChanged. */
    public synchronized void setSupervisorCallState(String token, int callState) {
        Session s = sessions.get(token);
        s.supervisorCallState = callState;
        pushSupervisorState(s);
    }

    // ---- HTTP plumbing ----

    void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        try {
            Req r = parse(ex);
            if (failStatus.containsKey(r.path)) throw new Fail(failStatus.get(r.path), new JsonObject());
            Function<Req, Object> h = null;
            for (Map.Entry<String, Function<Req, Object>> e : routes.entrySet()) {
                if (r.matches(e.getKey())) {
                    h = e.getValue();
                    break;
                }
            }
            if (h == null) throw new Fail(404, obj("Message", "No resource matches " + r.method + " " + r.path));
            if (r.path.equals("/signalr/poll")) {
                out = h.apply(r);
            } else {
                synchronized (this) {
                    out = h.apply(r);
                }
            }
        } catch (Fail f) {
            code = f.code;
            out = f.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = obj("Message", "An error has occurred.", "MessageDetail", String.valueOf(e));
        }
        byte[] b = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.host = ex.getRequestHeaders().getFirst("Host");
        // the raw request target: java.net.URI would read a leading "//api" as a host name
        String[] target = ex.getRequestURI().toString().split("\\?", 2);
        String p = URLDecoder.decode(target[0].replace("+", "%2B"), StandardCharsets.UTF_8).replaceAll("/+", "/").toLowerCase(Locale.ROOT);
        Matcher m = Pattern.compile("/s/(\\d+)(/.*)?").matcher(p);
        if (m.matches()) {
            r.prefixSurvey = Long.parseLong(m.group(1));
            p = m.group(2) == null ? "" : m.group(2);
        }
        r.path = p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
        decode(target.length > 1 ? target[1] : null, r.params);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        String body = buf.toString("UTF-8"), type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json") || body.trim().startsWith("{")) {
            JsonElement e = body.trim().isEmpty() ? null : JsonParser.parseString(body);
            if (e != null && e.isJsonObject()) r.json = e.getAsJsonObject();
        } else {
            decode(body, r.params);
        }
        return r;
    }

    static void decode(String s, Map<String, List<String>> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            into.computeIfAbsent(URLDecoder.decode(p[0], StandardCharsets.UTF_8).toLowerCase(Locale.ROOT), k -> new ArrayList<>())
                    .add(p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
    }

    static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        };
    }

    /** Builds a JSON object from name/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static JsonObject result(int level, String text) {
        return obj("responseLevel", level, "responseText", text);
    }

    static JsonObject envelope(int level, String text, Object payload) {
        return obj("ResponseStatusType", level, "responseLevel", level, "responseText", text, "Payload", payload);
    }

    static Fail failure(String text) {
        return new Fail(200, result(1, text));
    }

    static long num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsJsonObject());
        return l;
    }

    String newToken() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    String base(Req r) {
        return "http://" + (r.host != null ? r.host : "127.0.0.1:" + port());
    }

    // ---- data lookups ----

    JsonObject user(String username) {
        for (JsonObject u : list(data, "users")) if (str(u, "username").equalsIgnoreCase(username)) return u;
        return null;
    }

    static boolean inOrg(JsonObject user, long orgId) {
        for (JsonElement e : user.getAsJsonArray("orgIds")) if (e.getAsLong() == orgId) return true;
        return false;
    }

    JsonObject survey(long id) {
        for (JsonObject s : list(data, "surveys")) if (num(s, "id") == id) return s;
        return null;
    }

    JsonObject household(long id) {
        for (JsonObject h : list(data, "households")) if (num(h, "householdID") == id) return h;
        return null;
    }

    /** Households of the survey's playlists in playlist order, only those of the selected playlists when any are selected. */
    List<JsonObject> households(JsonObject survey, Set<String> selected) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : list(survey, "playlists")) {
            if (selected != null && !selected.isEmpty() && !selected.contains(str(p, "PlaylistId"))) continue;
            for (JsonElement id : p.getAsJsonArray("households")) {
                JsonObject h = household(id.getAsLong());
                if (h != null && !l.contains(h)) l.add(h);
            }
        }
        return l;
    }

    /** The household-response question (the survey's first question) */
    static long firstQuestion(JsonObject survey) {
        return num(list(survey, "questions").get(0), "id");
    }

    static boolean outsideHours(JsonObject survey) {
        if (!survey.has("callingHours")) return false;
        JsonArray h = survey.getAsJsonArray("callingHours");
        int hour = LocalTime.now().getHour();
        return hour < h.get(0).getAsInt() || hour >= h.get(1).getAsInt();
    }

    String stateKey(Session s, JsonObject h) {
        return s.surveyId + "/" + num(h, "householdID");
    }

    /** The household as the app reads it (models.Household): contacts with tookSurvey, starting question and personalizations. */
    JsonObject householdOut(long surveyId, JsonObject hh) {
        if (hh == null) return null;
        JsonObject h = hh.deepCopy(), survey = survey(surveyId);
        long first = firstQuestion(survey);
        long start = num(list(list(survey, "questions").get(0), "availableAnswers").get(0), "nextQuestionId");
        for (JsonObject c : list(h, "householdContactsPD")) {
            long cid = num(c, "contactID");
            boolean took = false;
            for (JsonObject x : responses) took |= num(x, "surveyId") == surveyId && num(x, "contactID") == cid && num(x, "questionID") != first;
            c.addProperty("tookSurvey", took);
            if (!c.has("startingQuestionID")) c.addProperty("startingQuestionID", start);
            if (!c.has("contactQuestions")) c.add("contactQuestions", new JsonArray());
            c.add("contactPersonalizationList", personalizations(hh, c));
        }
        return h;
    }

    /** The tokens a question text may hold for this contact, with their values. */
    static JsonArray personalizations(JsonObject h, JsonObject c) {
        JsonArray a = new JsonArray();
        String[][] tokens = {{"[FirstName]", str(c, "nameFirst")}, {"[LastName]", str(c, "nameLast")}, {"[City]", str(h, "city")}};
        for (String[] t : tokens) a.add(obj("TargetID", num(h, "householdID"), "ContactID", num(c, "contactID"), "Token", t[0], "Value", t[1]));
        return a;
    }

    // ---- sessions ----

    Session newSession(JsonObject user, int orgId) {
        Session s = new Session(newToken(), user, orgId);
        sessions.put(s.token, s);
        return s;
    }

    /** The session of the request's Auth-Token or Authorization header; dashboard calls answer 401 without one. */
    Session auth(Req r, boolean dashboard) {
        Session s = bearer(r);
        if (s != null) return s;
        if (dashboard) throw new Fail(401, obj("Message", "Authorization has been denied for this request."));
        throw failure("Your session has expired. Please sign in again.");
    }

    Session bearer(Req r) {
        String h = r.header("Auth-Token") != null ? r.header("Auth-Token") : r.header("Authorization");
        return h == null ? null : sessions.get(h.trim().replaceAll("^.*\\s", ""));
    }

    Session joined(Req r) {
        Session s = auth(r, false);
        if (s.surveyId == 0) throw failure("Join a survey first.");
        return s;
    }

    /** Returns the caller's household to the pool unless it was already recorded. */
    void release(Session s) {
        if (s.household != null && s.token.equals(householdState.get(stateKey(s, s.household)))) {
            householdState.remove(stateKey(s, s.household));
        }
        s.household = null;
        s.queued = false;
    }

    /** Assigns the next household nobody has called yet from the caller's playlists (null when none is left). */
    JsonObject assignNext(Session s) {
        release(s);
        for (JsonObject h : households(survey(s.surveyId), s.playlists)) {
            if (!householdState.containsKey(stateKey(s, h))) {
                householdState.put(stateKey(s, h), s.token);
                s.household = h;
                return h;
            }
        }
        return null;
    }

    // ---- sign-in, organizations, surveys ----

    Object login(Req r) {
        JsonObject u = user(String.valueOf(r.param("username")).trim());
        if (u == null || !str(u, "password").equals(r.param("password"))) return result(1, "Invalid username or password.");
        return obj("responseLevel", 0, "responseText", "Success", "authToken", newSession(u, 0).token, "redirectURL", base(r));
    }

    /** The dashboard token, for a signed-in token of the same user (Authorization header) or for username and password. */
    Object newAuth(Req r) {
        Session s = bearer(r);
        JsonObject u = s != null ? s.user : user(String.valueOf(r.param("username")).trim());
        if (u == null || (s == null && !str(u, "password").equals(r.param("password")))) {
            throw new Fail(401, obj("Message", "Authorization has been denied for this request."));
        }
        return obj("accessToken", newSession(u, s != null ? s.orgId : 0).token, "tokenType", "VolToken Bearer", "expiresIn", 86400);
    }

    Object clientOrgs(Req r) {
        Session s = auth(r, false);
        JsonArray orgs = new JsonArray();
        for (JsonObject o : list(data, "organizations")) if (inOrg(s.user, num(o, "OrgId"))) orgs.add(o);
        return envelope(0, "Success", obj("ClientOrgs", orgs, "VolunteerId", num(s.user, "volunteerId")));
    }

    Object orgToken(Req r) {
        Session s = auth(r, false);
        int org = (int) r.arg(0);
        if (!inOrg(s.user, org)) return envelope(1, "You are not a volunteer of this organization.", null);
        return envelope(0, "Success", newSession(s.user, org).token);
    }

    Object acceptTerms(Req r) {
        Session s = auth(r, false);
        s.user.addProperty("termsAccepted", true);
        return envelope(0, "Success", true);
    }

    Object surveys(Req r) {
        Session s = auth(r, false);
        JsonArray a = new JsonArray();
        for (JsonObject sv : list(data, "surveys")) {
            if (num(sv, "orgId") == s.orgId) a.add(obj("id", num(sv, "id"), "name", str(sv, "name"), "description", str(sv, "description")));
        }
        return obj("responseLevel", 0, "responseText", "Success", "surveys", a);
    }

    Object joinSurvey(Req r) {
        Session s = auth(r, false);
        String id = r.param("surveyId");
        JsonObject sv = id == null || !id.matches("\\d+") ? null : survey(Long.parseLong(id));
        if (sv == null || num(sv, "orgId") != s.orgId) return result(1, "This survey is not available to you.");
        release(s);
        s.surveyId = num(sv, "id");
        s.mode = "predictive";
        s.playlists.clear();
        s.onBreak = false;
        s.callPin = String.valueOf(100000 + random.nextInt(900000));
        return obj("responseLevel", 0, "responseText", "Success", "redirectURL", base(r) + "/s/" + s.surveyId);
    }

    Object surveyInfo(Req r) {
        String id = r.param("surveyId");
        JsonObject sv = id == null || !id.matches("\\d+") ? null : survey(Long.parseLong(id));
        if (sv == null) return result(1, "No such survey.");
        JsonObject out = sv.deepCopy();
        out.remove("orgId");
        out.remove("playlists");
        out.remove("callingHours");
        return obj("responseLevel", 0, "responseText", "Success", "redirectURL", base(r) + "/s/" + num(sv, "id"), "survey", out);
    }

    Object scripts(Req r) {
        Session s = auth(r, false);
        JsonObject sv = survey(r.arg(0));
        if (sv == null || num(sv, "orgId") != s.orgId) return envelope(1, "This survey is not available to you.", null);
        JsonArray a = new JsonArray();
        for (JsonObject sc : list(sv, "scripts")) {
            a.add(obj("Greeting", str(sc, "greeting"), "Farewell", str(sc, "farewell"), "SurveyScriptId", num(sc, "id"), "StartingQuestionId", num(sc, "startingQuestionId")));
        }
        return envelope(0, "Success", a);
    }

    Object personalizationData(Req r) {
        auth(r, false);
        JsonObject sv = survey(r.arg(0));
        if (sv == null) return envelope(1, "No such survey.", null);
        List<String> ids = r.params.getOrDefault("contactids", new ArrayList<>());
        JsonArray a = new JsonArray();
        for (JsonObject h : households(sv, null)) {
            for (JsonObject c : list(h, "householdContactsPD")) if (ids.contains(String.valueOf(num(c, "contactID")))) a.addAll(personalizations(h, c));
        }
        return envelope(0, "Success", a);
    }

    // ---- calling ----

    Object callToken(Req r) {
        Session s = joined(r);
        s.callToken = newToken();
        return obj("responseLevel", 0, "responseText", "Success", "token", s.callToken);
    }

    Object allPlaylists(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject sv : list(data, "surveys")) {
            if (r.prefixSurvey != 0 && num(sv, "id") != r.prefixSurvey) continue;
            for (JsonObject p : list(sv, "playlists")) a.add(obj("PlaylistId", str(p, "PlaylistId"), "PlaylistName", str(p, "PlaylistName")));
        }
        return envelope(0, "Success", a);
    }

    Object playlist(Req r, boolean add) {
        Session s = joined(r);
        for (JsonObject p : list(survey(s.surveyId), "playlists")) {
            String id = str(p, "PlaylistId");
            if (!id.equalsIgnoreCase(r.args.get(0))) continue;
            if (add) s.playlists.add(id);
            else s.playlists.remove(id);
            String text = add ? "Playlist added to the session." : "Playlist removed from the session.";
            return envelope(0, "Success", obj("EventId", 0, "MessageKey", add ? "PlaylistAdded" : "PlaylistRemoved", "Message", text, "ParametersCollection", new JsonArray()));
        }
        return envelope(1, "This playlist does not belong to the survey.", null);
    }

    Object takeCall(Req r) {
        Session s = joined(r);
        if (outsideHours(survey(s.surveyId))) return result(1, TOO_LATE);
        final JsonObject h = assignNext(s);
        if (h == null) return result(1, "There are no more households to call.");
        s.queued = true;
        s.onBreak = false;
        s.callStatus = "Queued";
        // No phone call is placed here, unlike the real backend, which rings the household. After
        // dialDelayMs the caller is simply pushed ConferenceIn, as if the household had answered.
        // The push happens only if the caller still holds this same household object; a Dequeue,
        // HangUp or another TakeCall in the meantime releases or replaces it, and the push is then
        // skipped.
        timer.schedule(() -> {
            synchronized (this) {
                if (s.household == h) pushStatus(s, "VOIP_PREDICTIVE", "ConferenceIn", "Connected", "You are connected to a household.", h);
            }
        }, dialDelayMs, TimeUnit.MILLISECONDS);
        return obj("responseLevel", 0, "responseText", "Success", "redirectURL", base(r) + "/s/" + s.surveyId);
    }

    Object dequeue(Req r) {
        Session s = joined(r);
        release(s);
        pushStatus(s, "VOIP_PREDICTIVE", "ProceedRequested", "Connected", DROPPED, null);
        return result(0, "Success");
    }

    Object hangUp(Req r) {
        Session s = joined(r);
        release(s);
        pushStatus(s, "VOIP_PREDICTIVE", "Finished", "Disconnected", "The call has ended.", null);
        return result(0, "Success");
    }

    Object setSelfDial(Req r) {
        Session s = joined(r);
        s.mode = "selfDial";
        s.statusText = "Dial the household shown, then press 'Number Dialed'.";
        return result(0, "Success");
    }

    Object getAgent(Req r) {
        Session s = joined(r);
        JsonObject sv = survey(s.surveyId);
        if (s.mode.equals("selfDial") && s.household == null) {
            if (outsideHours(sv)) s.statusText = TOO_LATE;
            else if (assignNext(s) == null) s.statusText = "There are no more households to call.";
        }
        JsonObject agent = obj("statusText", s.statusText, "callStatus", s.callStatus, "connectionStatus", s.connectionStatus,
                "callPin", s.callPin, "householdPD", householdOut(s.surveyId, s.household));
        return obj("responseLevel", 0, "responseText", "Success", "agent", agent);
    }

    Object setDedicatedWebDial(Req r) {
        Session s = joined(r);
        s.mode = "dedicatedWeb";
        if (outsideHours(survey(s.surveyId))) {
            pushStatus(s, "VOIP_NONPREDICTIVE", "ProceedReceived", "Connected", TOO_LATE, null);
            return result(0, "Success");
        }
        if (s.household == null && assignNext(s) == null) return result(1, "There are no more households to call.");
        pushStatus(s, "VOIP_NONPREDICTIVE", "Queued", "Connected", "Press 'Call Number' when you are ready.", s.household);
        return result(0, "Success");
    }

    /** NumberDialed (the caller dialled by hand) and DialDedicatedNumber (the server dials; the household answers at once). */
    Object dialed(Req r, boolean dedicated) {
        Session s = joined(r);
        if (s.household == null) return result(1, "No household is assigned to you.");
        dialAttempts.merge(stateKey(s, s.household), 1, Integer::sum);
        if (dedicated) pushStatus(s, "VOIP_NONPREDICTIVE", "ConferenceIn", "Connected", "You are connected to a household.", s.household);
        else {
            s.callStatus = "ConferenceIn";
            s.statusText = "You are connected to a household.";
        }
        return result(0, "Success");
    }

    Object recordResponse(Req r) {
        Session s = joined(r);
        JsonObject sv = survey(s.surveyId);
        if (!String.valueOf(s.surveyId).equals(str(r.json, "surveyId"))) return result(1, "The responses are not for the survey you joined.");
        List<JsonObject> answers = list(r.json, "responses");
        JsonObject h = s.household;
        if (h == null && !answers.isEmpty()) {
            // answers kept on the phone from a call already released: the household of their contact, if nobody else holds it
            for (JsonObject c : households(sv, null)) {
                for (JsonObject k : list(c, "householdContactsPD")) {
                    if (str(k, "contactID").equals(str(answers.get(0), "contactID")) && householdState.get(stateKey(s, c)) == null) h = c;
                }
            }
        }
        List<JsonObject> stored = new ArrayList<>();
        String time = LocalDateTime.now().format(TIME);
        for (JsonObject a : answers) {
            JsonObject q = null, ans = null;
            for (JsonObject qq : list(sv, "questions")) {
                for (JsonObject aa : list(qq, "availableAnswers")) {
                    if (str(aa, "id").equals(str(a, "answerID"))) {
                        q = qq;
                        ans = aa;
                    }
                }
            }
            if (ans == null || (num(a, "questionID") != 0 && num(a, "questionID") != num(q, "id"))) {
                return result(1, "Answer " + str(a, "answerID") + " does not belong to this survey.");
            }
            boolean contactOk = false;
            if (h != null) for (JsonObject c : list(h, "householdContactsPD")) contactOk |= str(c, "contactID").equals(str(a, "contactID"));
            if (!contactOk) return result(1, "Contact " + str(a, "contactID") + " is not in the household you are calling.");
            stored.add(obj("surveyId", s.surveyId, "orgId", s.orgId, "volunteerId", num(s.user, "volunteerId"), "householdID", num(h, "householdID"),
                    "contactID", num(a, "contactID"), "questionID", num(q, "id"), "answerID", num(ans, "id"),
                    "answerData", str(a, "answerData"), "disposition", num(q, "id") == firstQuestion(sv) && num(ans, "nextQuestionId") == -1, "time", time));
        }
        responses.addAll(stored);
        if (h != null && !stored.isEmpty()) {
            householdState.put(stateKey(s, h), "done");
            if (h == s.household) s.household = null;
        }
        s.onBreak = r.json.has("waitBetweenCalls") && r.json.get("waitBetweenCalls").getAsBoolean();
        s.callStatus = "Finished";
        return obj("responseLevel", 0, "responseText", "Success", "redirectURL", base(r) + "/s/" + s.surveyId);
    }

    Object addVolunteer(Req r) {
        Session s = auth(r, false);
        JsonObject sv = survey(r.arg(0)), v = r.json;
        String error = null;
        if (sv == null || num(sv, "orgId") != s.orgId) error = "This survey is not available to you.";
        else if (str(v, "email").length() < 3) error = "A valid email address is required.";
        else if (!str(v, "state").matches("[A-Za-z]{2}")) error = "State must be a two-letter code.";
        else {
            boolean found = false;
            for (JsonObject h : households(sv, null)) for (JsonObject c : list(h, "householdContactsPD")) found |= str(c, "contactID").equals(str(v, "contactId"));
            if (!found) error = "Contact " + str(v, "contactId") + " is not part of this survey.";
        }
        if (error != null) {
            JsonObject payload = obj("EventId", 0, "Message", error, "MessageKey", "ValidationFailed", "ParametersCollection", new JsonArray());
            throw new Fail(400, obj("ResponseStatusType", 1, "responseLevel", 1, "responseText", error, "Payload", payload));
        }
        JsonObject stored = v.deepCopy();
        stored.addProperty("ImportId", nextImportId++);
        stored.addProperty("surveyId", num(sv, "id"));
        stored.addProperty("addedByVolunteerId", num(s.user, "volunteerId"));
        volunteers.add(stored);
        return envelope(0, "Success", obj("ImportId", num(stored, "ImportId")));
    }

    // ---- the call hub ----

    void pushStatus(Session s, String type, String callStatus, String connectionStatus, String text, JsonObject household) {
        s.callStatus = callStatus;
        s.connectionStatus = connectionStatus;
        s.statusText = text;
        push(s, "changeAgentStatus", obj("statusText", text, "callStatus", callStatus, "connectionStatus", connectionStatus,
                "connectionType", type, "callPin", s.callPin, "householdPD", householdOut(s.surveyId, household)));
    }

    void pushSupervisorState(Session s) {
        push(s, "AgentSupervisorStateChanged", obj("SupervisorCallState", obj("CallState", s.supervisorCallState)));
    }

    void push(Session s, String method, JsonElement... args) {
        JsonArray a = new JsonArray();
        for (JsonElement e : args) a.add(e);
        for (Conn c : conns.values()) if (c.session == s && !c.closed) c.queue.add(obj("H", HUB, "M", method, "A", a));
    }

    void close(Conn c) {
        c.closed = true;
        c.queue.add(CLOSED);
    }

    Object hubConnect(Req r) {
        String id = newToken();
        conns.put(id, new Conn());
        return obj("C", id);
    }

    Object hubPoll(Req r) {
        Conn c = conns.get(String.valueOf(r.param("id")));
        if (c == null || c.closed) return obj("D", 1);
        JsonArray out = new JsonArray();
        try {
            JsonObject m = c.queue.poll(pollHoldMs, TimeUnit.MILLISECONDS);
            for (; m != null; m = c.queue.poll()) {
                if (m == CLOSED) return obj("D", 1);
                out.add(m);
            }
        } catch (InterruptedException e) {
            return obj("D", 1);
        }
        return obj("M", out);
    }

    Object hubSend(Req r) {
        Conn c = conns.get(String.valueOf(r.param("id")));
        String invocation = str(r.json, "I");
        if (c == null || c.closed) return obj("I", invocation, "E", "The hub connection is closed.");
        if (!str(r.json, "H").equalsIgnoreCase(HUB)) return obj("I", invocation, "E", "Unknown hub " + str(r.json, "H") + ".");
        if (!str(r.json, "M").equalsIgnoreCase("register")) return obj("I", invocation, "E", "Unknown hub method " + str(r.json, "M") + ".");
        JsonArray a = r.json.getAsJsonArray("A");
        Session s = a != null && a.size() == 2 ? sessions.get(a.get(1).getAsString()) : null;
        if (s == null) return obj("I", invocation, "E", "Your session has expired. Please sign in again.");
        if (!String.valueOf(s.surveyId).equals(a.get(0).getAsString())) return obj("I", invocation, "E", "You have not joined survey " + a.get(0).getAsString() + ".");
        c.session = s;
        pushSupervisorState(s);
        if (outsideHours(survey(s.surveyId))) {
            pushStatus(s, "VOIP_PREDICTIVE", "ProceedReceived", "Connected", TOO_LATE, null);
        } else if (!s.mode.equals("selfDial")) {
            pushStatus(s, "VOIP_PREDICTIVE", "ProceedRequested", "Connected", "Press 'Take Call' when you are ready.", null);
        } else {
            s.connectionStatus = "Connected";
        }
        return obj("I", invocation, "R", "Registered");
    }

    Object hubAbort(Req r) {
        Conn c = conns.remove(String.valueOf(r.param("id")));
        if (c != null) {
            close(c);
            if (c.session != null) c.session.connectionStatus = "Disconnected";
        }
        return new JsonObject();
    }

    // ---- dashboard ----

    /** The dashboard token's user, who must be volunteer volId (when given) of organization orgId. */
    Session dashUser(Req r, long orgId, long volId) {
        Session s = auth(r, true);
        if (!inOrg(s.user, orgId) || (volId != 0 && num(s.user, "volunteerId") != volId)) {
            throw new Fail(401, obj("Message", "Authorization has been denied for this request."));
        }
        return s;
    }

    Object profile(Req r) {
        Session s = dashUser(r, r.arg(0), r.arg(1));
        JsonObject p = s.user.getAsJsonObject("profile").deepCopy();
        p.addProperty("volunteerId", num(s.user, "volunteerId"));
        p.addProperty("organizationId", r.arg(0));
        for (String k : new String[]{"phoneNumber1", "phoneNumber2"}) if (!p.has(k)) p.add(k, obj("number", ""));
        p.add("credentials", obj("username", r.arg(0) + "." + str(s.user, "username"), "password", str(s.user, "password")));
        return p;
    }

    Object credentials(Req r) {
        Session s = dashUser(r, r.arg(0), r.arg(1));
        String name = str(r.json, "username"), prefix = r.arg(0) + ".";
        if (name.startsWith(prefix)) name = name.substring(prefix.length());
        if (name.isEmpty() || str(r.json, "password").isEmpty()) throw new Fail(400, obj("Message", "A username and a password are required."));
        s.user.addProperty("username", name);
        s.user.addProperty("password", str(r.json, "password"));
        return obj("notificationQueued", r.json.has("notify") && r.json.get("notify").getAsBoolean());
    }

    /** The stored responses of one volunteer in one organization, by survey: households attempted and completed, contacts surveyed. */
    Map<Long, long[]> work(long orgId, long volId, Map<Long, String[]> dates) {
        Map<Long, long[]> bySurvey = new LinkedHashMap<>();
        Map<Long, Set<String>> attempted = new HashMap<>(), completed = new HashMap<>(), surveyed = new HashMap<>();
        for (JsonObject x : responses) {
            if (num(x, "orgId") != orgId || num(x, "volunteerId") != volId) continue;
            long sid = num(x, "surveyId");
            attempted.computeIfAbsent(sid, k -> new LinkedHashSet<>()).add(str(x, "householdID"));
            if (num(x, "questionID") != firstQuestion(survey(sid))) {
                completed.computeIfAbsent(sid, k -> new LinkedHashSet<>()).add(str(x, "householdID"));
                surveyed.computeIfAbsent(sid, k -> new LinkedHashSet<>()).add(str(x, "contactID"));
            }
            if (dates != null) {
                String[] d = dates.computeIfAbsent(sid, k -> new String[]{str(x, "time"), str(x, "time")});
                d[1] = str(x, "time");
            }
        }
        for (Long sid : attempted.keySet()) {
            bySurvey.put(sid, new long[]{attempted.get(sid).size(), completed.getOrDefault(sid, Set.of()).size(), surveyed.getOrDefault(sid, Set.of()).size()});
        }
        return bySurvey;
    }

    Object summaries(Req r) {
        Session s = dashUser(r, r.arg(0), r.arg(1));
        long[] t = new long[3];
        for (long[] w : work(r.arg(0), r.arg(1), null).values()) for (int i = 0; i < 3; i++) t[i] += w[i];
        JsonArray a = new JsonArray();
        a.add(obj("volunteerId", r.arg(1), "activistId", num(s.user, "volunteerId"), "orgId", r.arg(0), "actionDate", LocalDateTime.now().format(TIME),
                "callsAttempts", t[0], "callsCompletes", t[1], "tookSurveys", t[2]));
        return a;
    }

    Object actions(Req r) {
        dashUser(r, r.arg(0), r.arg(1));
        Map<Long, String[]> dates = new HashMap<>();
        JsonArray a = new JsonArray();
        for (Map.Entry<Long, long[]> e : work(r.arg(0), r.arg(1), dates).entrySet()) {
            a.add(obj("volunteerId", r.arg(1), "orgId", r.arg(0), "surveyId", e.getKey(), "actionType", "Phone Call", "title", str(survey(e.getKey()), "name"),
                    "startDate", dates.get(e.getKey())[0], "mostRecentDate", dates.get(e.getKey())[1],
                    "totalAttempts", e.getValue()[0], "totalCompletes", e.getValue()[1]));
        }
        return a;
    }

    /** Volunteers of the organization ranked by households called (ties share a rank); one volunteer's row, or all. */
    Object ranks(Req r, boolean mine) {
        long org = r.arg(0);
        dashUser(r, org, mine ? r.arg(1) : 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : list(data, "users")) {
            if (!inOrg(u, org)) continue;
            long total = 0;
            for (long[] w : work(org, num(u, "volunteerId"), null).values()) total += w[0];
            JsonObject p = u.getAsJsonObject("profile");
            rows.add(obj("volunteerId", num(u, "volunteerId"), "activistId", num(u, "volunteerId"), "orgId", org, "totalActions", total,
                    "firstname", str(p, "firstName"), "lastname", str(p, "lastName"), "city", str(p, "city"), "state", str(p, "state"), "zip5", str(p, "zip")));
        }
        rows.sort((x, y) -> Long.compare(num(y, "totalActions"), num(x, "totalActions")));
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            int rank = 1;
            for (JsonObject o : rows) if (num(o, "totalActions") > num(row, "totalActions")) rank++;
            row.addProperty("orgRank", rank);
            if (!mine || num(row, "volunteerId") == r.arg(1)) a.add(row);
        }
        return a;
    }
}
