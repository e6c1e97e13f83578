/*
 * Stand-in for the app's API server, which can't be had: a small in-memory server for local runs and tests.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A STAND-IN for the app's API server, which cannot be had: a small HTTP server written for local runs and tests
 * of this app, not the product's server. It answers one endpoint for each method of the Retrofit interfaces in
 * net.zalbeto.android.santa.repository.request (see stubs/API.md), on 127.0.0.1 only, with all state in memory,
 * seeded from a JSON file (system property "stub.seed", default stubs/server/seed.json). Every call but login
 * needs the token login issued, in the Authorization header. Each request and each change is logged on stdout.
 */
public final class GuideApiServer {

    /** The app's server date pattern (ApiClient): local time of the default zone, the Z is literal. */
    static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final Pattern RELATIVE_DATE = Pattern.compile("([+-]?\\d+)(?:\\s+(\\d{1,2}):(\\d{2}))?");
    private static final Set<String> PAYMENT_FORMS = new LinkedHashSet<>(Arrays.asList("creditCard", "debit", "cash"));

    private final Gson gson = new GsonBuilder().setDateFormat(DATE_PATTERN).disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;

    // The state: seeded (field names = seed names), then changed by the calls.
    private Map<String, String> assistance;
    private final Map<Integer, Guide> guides = new LinkedHashMap<>();
    private final Map<String, Guide> tokens = new HashMap<>();
    private final Map<Integer, Person> passengers = new LinkedHashMap<>();
    private final Map<Integer, Appointment> appointments = new LinkedHashMap<>();
    private final Map<Integer, Note> observations = new LinkedHashMap<>();
    private final Map<Integer, Announcement> announcements = new LinkedHashMap<>();
    private final Map<Integer, Pack> packages = new LinkedHashMap<>();
    private final Map<String, Trip> trips = new HashMap<>();
    private final List<Map<String, Object>> purchases = new ArrayList<>();
    private final Map<Integer, List<Map<String, Object>>> positions = new HashMap<>();
    private int nextObservation = 1;
    private int nextAnnouncement = 1;

    private static final class Guide { int id; String name, username, password; }

    private static final class Person { int id; String name, username, document, locator; }

    private static final class Appointment {
        int id, guide, fk_codItemEscala;
        Date dateTime, showUpDateTime;
        List<Event> events = new ArrayList<>();
        List<Integer> checkedIn = new ArrayList<>();
        /** Check-ins stored for this appointment: passenger id to checked. */
        transient Map<Integer, Boolean> checkIns = new LinkedHashMap<>();

        Set<Integer> paxIds() {
            Set<Integer> ids = new LinkedHashSet<>();
            for (Event e : events) ids.addAll(e.group);
            return ids;
        }
    }

    private static final class Event {
        int id, fk_nroOS;
        String service, operator, flight;
        Date dateTime, showUpAt;
        List<Integer> group = new ArrayList<>();
    }

    private static final class Note { int id, pax; String text; Date dateTime; }

    private static final class Announcement { int id, guide, to; String text, status; Date createdAt; }

    /** Served as it is: the fields of PackagesRequest.PackageJSON. */
    private static final class Pack {
        int id;
        String title;
        float price;
        String city;
        List<String> images = new ArrayList<>();
        String description, schedule;
        List<Period> invalidDates = new ArrayList<>();
    }

    private static final class Period { Date startDate, endDate; }

    /** Served as it is: the fields of model.Trip (the app spells accomodations with one m). */
    private static final class Trip { List<Step> events = new ArrayList<>(); List<Stay> accomodations = new ArrayList<>(); }

    private static final class Step { String name, flight; Date startDate, showUpAt; }

    private static final class Stay { int id; Date startDate, endDate; String name, phone, address; }

    private static final class Seed {
        Map<String, String> assistance;
        List<Guide> guides;
        List<Person> passengers;
        List<Appointment> appointments;
        List<Note> observations;
        List<Announcement> announcements;
        List<Pack> packages;
        Map<String, Trip> trips;
    }

    /** A refused request: answered with its status and {"message": ...}. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private interface Action {
        Reply run(Guide guide, String[] args, JsonElement body);
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final boolean open;
        final Action action;

        Route(String method, String pattern, boolean open, Action action) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.open = open;
            this.action = action;
        }

        /** The values of the "*" segments when the path matches, else null. */
        String[] match(String[] segments) {
            if (segments.length != pattern.length) return null;
            List<String> args = new ArrayList<>();
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i].equals("*")) args.add(segments[i]);
                else if (!pattern[i].equals(segments[i])) return null;
            }
            return args.toArray(new String[0]);
        }
    }

    // ---------------------------------------------------------------- start, stop

    private GuideApiServer() {
        on("POST", "login", true, (g, a, b) -> login(b));
        on("GET", "me", false, (g, a, b) -> ok(user(g)));
        on("PUT", "me/password", false, (g, a, b) -> changePassword(g, b));
        on("PUT", "positions", false, (g, a, b) -> putPosition(g, b));
        on("GET", "assistance", false, (g, a, b) -> ok(assistance));
        on("GET", "appointments", false, (g, a, b) -> appointments(g));
        on("GET", "appointments/*/checkins", false, (g, a, b) -> checkIns(appointment(g, a[0])));
        on("PUT", "appointments/*/checkins", false, (g, a, b) -> putCheckIns(appointment(g, a[0]), b));
        on("GET", "trips/*", false, (g, a, b) -> trip(a[0]));
        on("GET", "announcements", false, (g, a, b) -> announcements(g));
        on("POST", "announcements", false, (g, a, b) -> postAnnouncement(g, b));
        on("PUT", "announcements/*", false, (g, a, b) -> putAnnouncement(announcement(g, a[0]), b));
        on("DELETE", "announcements/*", false, (g, a, b) -> deleteAnnouncement(announcement(g, a[0])));
        on("GET", "messages", false, (g, a, b) -> messages(g));
        on("GET", "passengers", false, (g, a, b) -> passengers(g));
        on("GET", "observations", false, (g, a, b) -> observations(g));
        on("POST", "observations", false, (g, a, b) -> postObservation(g, b));
        on("PUT", "observations/*", false, (g, a, b) -> putObservation(g, observation(g, a[0]), b));
        on("GET", "packages", false, (g, a, b) -> packages());
        on("POST", "packages/buy", false, (g, a, b) -> buy(g, null, b));
        on("POST", "packages/*/buy", false, (g, a, b) -> buy(g, a[0], b));
    }

    private void on(String method, String pattern, boolean open, Action action) {
        routes.add(new Route(method, pattern, open, action));
    }

    /** Seeds from the file of the "stub.seed" property and listens on 127.0.0.1:port (0 = any free port). */
    public static GuideApiServer start(int port) throws IOException {
        String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
        GuideApiServer server = new GuideApiServer();
        server.seed(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        log("GuideApiServer (stand-in) listening on http://127.0.0.1:" + server.port() + "/ seeded from " + seed);
        return server;
    }

    /** The purchases stored so far, for tests. */
    public List<Map<String, Object>> purchases() {
        return purchases;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The positions stored for a guide, oldest first, each with latitude, longitude and dateTime (for tests). */
    public synchronized List<Map<String, Object>> positions(int guide) {
        return new ArrayList<>(positions.getOrDefault(guide, new ArrayList<>()));
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        log("GuideApiServer stopped");
    }

    /** Starts on the port of the first argument (default 8080) and runs until the process is ended. */
    public static void main(String[] args) throws Exception {
        GuideApiServer server = start(args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        String refusal = "";
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            reply = dispatch(method, path, exchange.getRequestHeaders().getFirst("Authorization"), body);
        } catch (Refusal refused) {
            reply = new Reply(refused.status, message(refused.getMessage()));
            refusal = " (" + refused.getMessage() + ")";
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            reply = new Reply(500, message("Erro interno do servidor."));
        }
        log(method + " " + path + " " + reply.status + refusal);
        try {
            if (reply.body == null) {
                exchange.sendResponseHeaders(reply.status, -1);
            } else {
                byte[] bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(reply.status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized Reply dispatch(String method, String path, String token, String text) {
        String[] segments = path.replaceAll("^/+|/+$", "").split("/");
        boolean known = false;
        for (Route route : routes) {
            String[] args = route.match(segments);
            if (args == null) continue;
            known = true;
            if (!route.method.equals(method)) continue;
            Guide guide = route.open ? null : authenticate(token);
            return route.action.run(guide, args, parse(text));
        }
        throw known ? new Refusal(405, "Método não permitido.") : new Refusal(404, "Recurso não encontrado.");
    }

    private Guide authenticate(String token) {
        if (token == null || token.trim().isEmpty()) throw new Refusal(401, "Acesso não autorizado: faça login.");
        Guide guide = tokens.get(token.trim());
        if (guide == null) throw new Refusal(401, "Sessão inválida ou expirada: faça login novamente.");
        return guide;
    }

    private static JsonElement parse(String text) {
        if (text.trim().isEmpty()) return JsonNull.INSTANCE;
        try {
            return new JsonParser().parse(text);
        } catch (JsonParseException e) {
            throw bad("Corpo da requisição inválido.");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static Reply created(Object body) {
        return new Reply(201, body);
    }

    private static final Reply NO_CONTENT = new Reply(204, null);

    private static Refusal bad(String message) {
        return new Refusal(400, message);
    }

    private static Map<String, Object> message(String text) {
        return obj("message", text);
    }

    private static void log(String line) {
        System.out.println("[stub-api] " + line);
        System.out.flush();
    }

    // ---------------------------------------------------------------- login, me, positions, assistance

    private Reply login(JsonElement body) {
        JsonObject login = object(body);
        String username = str(login, "username");
        String password = str(login, "password");
        Guide guide = null;
        for (Guide g : guides.values()) {
            if (username != null && g.username.equalsIgnoreCase(username.trim())) guide = g;
        }
        if (guide == null || !guide.password.equals(password)) {
            log("login refused for username " + username);
            throw new Refusal(401, "Usuário ou senha inválidos.");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), guide);
        log("login of guide " + guide.id + " (" + guide.username + ") at base " + str(login, "base") + ", vehicle "
            + str(login, "vehicle") + " " + str(login, "licensePlate") + ": token " + token.substring(0, 8) + "... issued");
        return ok(obj("token", token.toString(), "login", login, "user", user(guide)));
    }

    private static Map<String, Object> user(Guide guide) {
        return obj("id", guide.id, "name", guide.name, "username", guide.username);
    }

    private Reply changePassword(Guide guide, JsonElement body) {
        JsonObject o = object(body);
        String current = str(o, "password");
        String first = str(o, "new_password");
        if (!guide.password.equals(current)) throw new Refusal(403, "A senha atual está incorreta.");
        if (first == null || first.isEmpty()) throw bad("Informe a nova senha.");
        if (!first.equals(str(o, "new_password2"))) throw bad("A confirmação não confere com a nova senha.");
        guide.password = first;
        log("password of guide " + guide.id + " (" + guide.username + ") changed");
        return NO_CONTENT;
    }

    private Reply putPosition(Guide guide, JsonElement body) {
        JsonObject o = object(body);
        Double latitude = number(o.get("latitude"));
        Double longitude = number(o.get("longitude"));
        if (latitude == null || longitude == null || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            throw bad("Posição inválida: informe latitude e longitude.");
        }
        List<Map<String, Object>> list = positions.computeIfAbsent(guide.id, id -> new ArrayList<>());
        list.add(obj("latitude", latitude, "longitude", longitude, "dateTime", new Date()));
        log(String.format(Locale.ROOT, "position of guide %d stored: %.6f, %.6f (%d so far)",
            guide.id, latitude, longitude, list.size()));
        return NO_CONTENT;
    }

    // ---------------------------------------------------------------- appointments, check-ins, trips

    private List<Appointment> appointmentsOf(Guide guide) {
        List<Appointment> list = new ArrayList<>();
        for (Appointment a : appointments.values()) if (a.guide == guide.id) list.add(a);
        list.sort((x, y) -> x.dateTime.compareTo(y.dateTime));
        return list;
    }

    /** The guide's passengers: everyone in the events of the guide's appointments, by id. */
    private Map<Integer, Person> passengersOf(Guide guide) {
        Map<Integer, Person> map = new TreeMap<>();
        for (Appointment a : appointmentsOf(guide)) for (int id : a.paxIds()) map.put(id, passengers.get(id));
        return map;
    }

    private Appointment appointment(Guide guide, String id) {
        Appointment a = appointments.get(toInt(id));
        if (a == null || a.guide != guide.id) throw new Refusal(404, "Serviço " + id + " não encontrado.");
        return a;
    }

    private Reply appointments(Guide guide) {
        List<Object> list = new ArrayList<>();
        for (Appointment a : appointmentsOf(guide)) {
            List<Object> events = new ArrayList<>();
            for (Event e : a.events) {
                List<Object> group = new ArrayList<>();
                for (int id : e.group) group.add(pax(passengers.get(id), a.checkIns.get(id)));
                events.add(obj("id", e.id, "dateTime", e.dateTime, "service", obj("name", e.service), "group", group,
                    "fk_nroOS", e.fk_nroOS, "flight", e.flight, "showUpAt", e.showUpAt, "operator", e.operator));
            }
            list.add(obj("id", a.id, "fk_codItemEscala", a.fk_codItemEscala, "dateTime", a.dateTime,
                "showUpDateTime", a.showUpDateTime, "events", events));
        }
        List<Object> all = new ArrayList<>();
        for (Person p : passengersOf(guide).values()) all.add(pax(p, null));
        return ok(obj("appointments", list, "allGroup", all));
    }

    /** A Pax: checked is the stored check-in of the appointment, null when none is stored. */
    private Map<String, Object> pax(Person p, Boolean checked) {
        return obj("id", p.id, "name", p.name, "locator", p.locator,
            "checkin", checked == null ? null : obj("isChecked", checked), "observations", notesAbout(p.id));
    }

    private Reply checkIns(Appointment a) {
        List<Object> list = new ArrayList<>();
        for (int id : a.paxIds()) {
            Boolean checked = a.checkIns.get(id);
            if (checked != null) list.add(obj("pax", pax(passengers.get(id), null), "isChecked", checked));
        }
        return ok(list);
    }

    private Reply putCheckIns(Appointment a, JsonElement body) {
        if (!body.isJsonArray()) throw bad("Envie a lista de check-ins.");
        Set<Integer> members = a.paxIds();
        Map<Integer, Boolean> received = new LinkedHashMap<>();
        for (JsonElement element : body.getAsJsonArray()) {
            JsonObject checkIn = object(element);
            JsonElement pax = checkIn.get("pax");
            Integer id = pax != null && pax.isJsonObject() ? integer(pax.getAsJsonObject().get("id")) : null;
            if (id == null || !members.contains(id)) {
                throw bad("O passageiro " + id + " não faz parte do serviço " + a.id + ".");
            }
            JsonElement flag = checkIn.get("isChecked");
            received.put(id, flag != null && flag.isJsonPrimitive() && flag.getAsBoolean());
        }
        a.checkIns.putAll(received);
        int checked = 0;
        for (int id : members) if (Boolean.TRUE.equals(a.checkIns.get(id))) checked++;
        log("checkins stored for appointment " + a.id + ": " + checked + " of " + members.size()
            + " (" + received.size() + " received)");
        return NO_CONTENT;
    }

    private Reply trip(String locator) {
        Trip trip = trips.get(locator.trim().toUpperCase(Locale.ROOT));
        if (trip == null) throw new Refusal(404, "Nenhuma viagem encontrada para o localizador " + locator + ".");
        return ok(trip);
    }

    // ---------------------------------------------------------------- announcements, messages

    private Announcement announcement(Guide guide, String id) {
        Announcement a = announcements.get(toInt(id));
        if (a == null || a.guide != guide.id) throw new Refusal(404, "Notificação " + id + " não encontrada.");
        return a;
    }

    private Map<String, Object> announcementJson(Announcement a) {
        return obj("id", a.id, "to", obj("id", String.valueOf(a.to), "name", passengers.get(a.to).name),
            "createdAt", a.createdAt, "status", a.status, "text", a.text);
    }

    private Reply announcements(Guide guide) {
        List<Object> list = new ArrayList<>();
        for (Announcement a : announcements.values()) if (a.guide == guide.id) list.add(announcementJson(a));
        return ok(list);
    }

    private Reply postAnnouncement(Guide guide, JsonElement body) {
        JsonObject o = object(body);
        String text = requiredText(o, "Escreva a mensagem.");
        JsonElement users = o.get("users");
        if (users == null || !users.isJsonArray() || users.getAsJsonArray().size() == 0) {
            throw bad("Escolha ao menos um passageiro.");
        }
        Map<Integer, Person> mine = passengersOf(guide);
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonElement user : users.getAsJsonArray()) ids.add(ownPassenger(mine, integer(user)).id);
        List<Object> stored = new ArrayList<>();
        for (int id : ids) {
            Announcement a = new Announcement();
            a.id = nextAnnouncement++;
            a.guide = guide.id;
            a.to = id;
            a.text = text;
            a.status = "Enviada";
            a.createdAt = new Date();
            announcements.put(a.id, a);
            stored.add(announcementJson(a));
            log("announcement " + a.id + " stored: guide " + guide.id + " to passenger " + id);
        }
        return created(stored);
    }

    private Reply putAnnouncement(Announcement a, JsonElement body) {
        a.text = requiredText(object(body), "Escreva a mensagem.");
        log("announcement " + a.id + " edited");
        return ok(announcementJson(a));
    }

    private Reply deleteAnnouncement(Announcement a) {
        announcements.remove(a.id);
        log("announcement " + a.id + " deleted");
        return NO_CONTENT;
    }

    /** The guide's announcements as sent messages, newest first. */
    private Reply messages(Guide guide) {
        List<Announcement> sent = new ArrayList<>();
        for (Announcement a : announcements.values()) if (a.guide == guide.id) sent.add(a);
        sent.sort((x, y) -> y.createdAt.compareTo(x.createdAt));
        List<Object> list = new ArrayList<>();
        for (Announcement a : sent) {
            list.add(obj("to", passenger(passengers.get(a.to)), "text", a.text, "dateTime", a.createdAt));
        }
        return ok(list);
    }

    // ---------------------------------------------------------------- passengers, observations

    private static Map<String, Object> passenger(Person p) {
        return obj("id", String.valueOf(p.id), "name", p.name, "username", p.username, "document", p.document);
    }

    private Person ownPassenger(Map<Integer, Person> mine, Integer id) {
        Person p = id == null ? null : mine.get(id);
        if (p == null) throw bad("Passageiro " + id + " não encontrado.");
        return p;
    }

    private Map<String, Object> noteJson(Note n) {
        return obj("id", n.id, "text", n.text, "pax", passenger(passengers.get(n.pax)), "dateTime", n.dateTime);
    }

    private List<Object> notesAbout(int paxId) {
        List<Object> list = new ArrayList<>();
        for (Note n : observations.values()) if (n.pax == paxId) list.add(noteJson(n));
        return list;
    }

    private Note observation(Guide guide, String id) {
        Note n = observations.get(toInt(id));
        if (n == null || !passengersOf(guide).containsKey(n.pax)) {
            throw new Refusal(404, "Observação " + id + " não encontrada.");
        }
        return n;
    }

    private Reply passengers(Guide guide) {
        List<Object> list = new ArrayList<>();
        for (Person p : passengersOf(guide).values()) {
            list.add(obj("id", p.id, "name", p.name, "username", p.username, "document", p.document,
                "observations", notesAbout(p.id)));
        }
        return ok(list);
    }

    private Reply observations(Guide guide) {
        Map<Integer, Person> mine = passengersOf(guide);
        List<Object> list = new ArrayList<>();
        for (Note n : observations.values()) if (mine.containsKey(n.pax)) list.add(noteJson(n));
        return ok(list);
    }

    private static Integer paxId(JsonObject observation) {
        JsonElement pax = observation.get("pax");
        return pax != null && pax.isJsonObject() ? integer(pax.getAsJsonObject().get("id")) : null;
    }

    private Reply postObservation(Guide guide, JsonElement body) {
        JsonObject o = object(body);
        String text = requiredText(o, "Escreva a observação.");
        Note n = new Note();
        n.pax = ownPassenger(passengersOf(guide), paxId(o)).id;
        n.id = nextObservation++;
        n.text = text;
        n.dateTime = new Date();
        observations.put(n.id, n);
        log("observation " + n.id + " stored about passenger " + n.pax);
        return created(noteJson(n));
    }

    private Reply putObservation(Guide guide, Note n, JsonElement body) {
        JsonObject o = object(body);
        String text = requiredText(o, "Escreva a observação.");
        Integer pax = paxId(o);
        if (pax != null) n.pax = ownPassenger(passengersOf(guide), pax).id;
        n.text = text;
        log("observation " + n.id + " edited (passenger " + n.pax + ")");
        return NO_CONTENT;
    }

    // ---------------------------------------------------------------- packages, purchases

    private Reply packages() {
        return ok(new ArrayList<>(packages.values()));
    }

    /** packages/buy (pathId null: the guide buys for buyerUserId) and packages/{id}/buy (for the group). */
    private Reply buy(Guide guide, String pathId, JsonElement body) {
        JsonObject o = object(body);
        Integer bodyId = integer(o.get("packageId"));
        Integer packageId = pathId == null ? bodyId : toInt(pathId);
        if (pathId != null && bodyId != null && bodyId != 0 && !bodyId.equals(packageId)) {
            throw bad("O pacote do pedido (" + bodyId + ") difere do pacote " + pathId + ".");
        }
        Pack pack = packageId == null ? null : packages.get(packageId);
        if (pack == null) throw bad("Pacote " + (pathId != null ? pathId : bodyId) + " não encontrado.");
        Map<Integer, Person> mine = passengersOf(guide);
        List<Integer> group = new ArrayList<>();
        Integer buyer = null;
        if (pathId == null) {
            buyer = ownPassenger(mine, integer(o.get("buyerUserId"))).id;
        } else {
            JsonElement paxes = o.get("group");
            if (paxes == null || !paxes.isJsonArray() || paxes.getAsJsonArray().size() == 0) {
                throw bad("Escolha ao menos um passageiro.");
            }
            for (JsonElement pax : paxes.getAsJsonArray()) {
                group.add(ownPassenger(mine, pax.isJsonObject() ? integer(pax.getAsJsonObject().get("id")) : null).id);
            }
        }
        Date day = date(o.get("toDate"));
        if (day == null) throw bad("Informe a data do passeio.");
        for (Period period : pack.invalidDates) {
            if (dayKey(day) >= dayKey(period.startDate) && dayKey(day) <= dayKey(period.endDate)) {
                throw bad("O pacote \"" + pack.title + "\" não está disponível em "
                    + new SimpleDateFormat("dd/MM/yyyy").format(day) + ".");
            }
        }
        String form = str(o, "paymentForm");
        if (!PAYMENT_FORMS.contains(form)) throw bad("Forma de pagamento inválida: " + form + ".");
        JsonObject card = o.get("creditCard") != null && o.get("creditCard").isJsonObject()
            ? o.getAsJsonObject("creditCard") : null;
        if (form.equals("creditCard")) {
            String problem = cardProblem(card);
            if (problem != null) throw bad(problem);
        }
        Map<String, Object> purchase = obj("id", purchases.size() + 1, "guide", guide.id, "packageId", pack.id,
            "buyerUserId", buyer, "group", group, "paymentForm", form, "toDate", day, "createdAt", new Date(),
            "card", card != null, "cardEnding", card == null || str(card, "card_number") == null ? null
                : str(card, "card_number").substring(Math.max(0, str(card, "card_number").length() - 4)));
        purchases.add(purchase);
        log("purchase " + purchase.get("id") + " stored: package " + pack.id + " for "
            + (buyer != null ? "passenger " + buyer : "passengers " + group + " (bought by guide " + guide.id + ")")
            + " on " + new SimpleDateFormat("yyyy-MM-dd").format(day) + ", paid by " + form
            + ", card data " + (card != null ? "present" : "absent"));
        return created(obj("id", purchase.get("id"), "packageId", pack.id, "toDate", day, "paymentForm", form));
    }

    private static String cardProblem(JsonObject card) {
        if (card == null) return "Informe os dados do cartão de crédito.";
        if (!matches(str(card, "card_number"), "\\d{12,19}")) return "Número do cartão inválido.";
        if (!matches(str(card, "card_duedate"), "(0[1-9]|1[0-2])\\d{2}")) return "Validade do cartão inválida.";
        if (!matches(str(card, "card_cvv"), "\\d{3,4}")) return "Código de segurança do cartão inválido.";
        if (!matches(str(card, "holder_name"), ".*\\S.*")) return "Informe o nome do titular do cartão.";
        return null;
    }

    private static boolean matches(String value, String regex) {
        return value != null && value.trim().matches(regex);
    }

    /** Orders calendar days in the default zone, like the app's InvalidDate. */
    private static int dayKey(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    // ---------------------------------------------------------------- JSON helpers

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static JsonObject object(JsonElement element) {
        if (element == null || !element.isJsonObject()) throw bad("Corpo da requisição deve ser um objeto JSON.");
        return element.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static String requiredText(JsonObject o, String refusal) {
        String text = str(o, "text");
        if (text == null || text.trim().isEmpty()) throw bad(refusal);
        return text;
    }

    /** A number or numeric text, else null. */
    private static Integer integer(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return null;
        try {
            return Integer.valueOf(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static Double number(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return null;
        try {
            return Double.valueOf(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** A path id: a number, or 404. */
    private static int toInt(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            throw new Refusal(404, "Recurso " + id + " não encontrado.");
        }
    }

    private Date date(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return null;
        try {
            return gson.fromJson(e, Date.class);
        } catch (JsonParseException ex) {
            throw bad("Data inválida: " + e.getAsString() + ".");
        }
    }

    // ---------------------------------------------------------------- seed

    /** A seed date: "+N HH:mm" (N days from today, local time: "-1 18:00", "+0 09:30", "+2") or the app's pattern. */
    private Date seedDate(JsonElement e) {
        Matcher m = RELATIVE_DATE.matcher(e.getAsString().trim());
        if (!m.matches()) return date(e);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
        c.set(Calendar.MINUTE, m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
        return c.getTime();
    }

    private void seed(String json) {
        Seed seed = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (e, type, context) -> seedDate(e))
            .create().fromJson(json, Seed.class);
        assistance = seed.assistance;
        for (Guide g : seed.guides) guides.put(g.id, g);
        for (Person p : seed.passengers) passengers.put(p.id, p);
        for (Appointment a : seed.appointments) {
            for (Event e : a.events) {
                if (e.dateTime == null) e.dateTime = a.dateTime;
                if (e.showUpAt == null) e.showUpAt = a.showUpDateTime;
                for (int id : e.group) known(id);
            }
            for (int id : a.checkedIn) a.checkIns.put(known(id), true);
            appointments.put(a.id, a);
        }
        for (Note n : seed.observations) {
            observations.put(n.id, n);
            nextObservation = Math.max(nextObservation, n.id + 1);
            known(n.pax);
        }
        for (Announcement a : seed.announcements) {
            announcements.put(a.id, a);
            nextAnnouncement = Math.max(nextAnnouncement, a.id + 1);
            known(a.to);
        }
        for (Pack p : seed.packages) packages.put(p.id, p);
        for (Map.Entry<String, Trip> t : seed.trips.entrySet()) trips.put(t.getKey().toUpperCase(Locale.ROOT), t.getValue());
        log("seeded: " + guides.size() + " guides, " + passengers.size() + " passengers, " + appointments.size()
            + " appointments, " + observations.size() + " observations, " + announcements.size()
            + " announcements, " + packages.size() + " packages, " + trips.size() + " trips");
    }

    private int known(int paxId) {
        if (!passengers.containsKey(paxId)) throw new IllegalArgumentException("seed: unknown passenger " + paxId);
        return paxId;
    }
}
