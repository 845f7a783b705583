// Stand-in for the app's web service (SmartDeviceWebServices router), which can't be had.
// Keeps everything in memory; used by the tests and by the start command.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@SuppressWarnings("unchecked")
public final class BackendServer {
    private static final String PATH = "/SmartDeviceWebServices/index.php/service_controller/router";
    private static final String[] PATIENT_FIELDS = {"name", "age", "blood_group", "sex", "phone_number",
            "alternative_phone_number", "address", "city", "state", "timestamp"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final class Account {
        String id, firstname, lastname, email, phone, password;
        final Set<String> tokens = new LinkedHashSet<>();
    }

    private static final class Patient {
        String id, owner, isActive = "1", remark = "";
        final Map<String, String> fields = new HashMap<>();
    }

    private static final class Reading {
        long rowId;
        String patientId, number, temp, time;
        boolean delivered;
    }

    private final HttpServer http;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> accountByMac = new HashMap<>();
    private final Map<String, Patient> patients = new LinkedHashMap<>();
    private final Map<List<String>, String> subscriptions = new LinkedHashMap<>(); // (patient, number) -> first seen
    private final List<Reading> readings = new ArrayList<>();                       // ascending row_id
    private final Set<List<String>> readingKeys = new HashSet<>();                  // (patient, number, time)
    private final Map<String, List<String>> pushes = new HashMap<>();               // token -> payloads
    private long accountSeq, patientSeq, rowSeq;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    public synchronized List<String> takePushes(String deviceToken) {
        List<String> queued = pushes.remove(deviceToken);
        return queued == null ? new ArrayList<>() : queued;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                reply = fail("Request not supported").toJSONString();
            } else {
                synchronized (this) {
                    reply = dispatch(parseForm(body)).toJSONString();
                }
            }
        } catch (Exception e) {
            reply = fail("Invalid request: " + e).toJSONString();
        }
        // Non-ASCII goes out as JSON unicode escapes, so the reply reads the same under any charset.
        StringBuilder ascii = new StringBuilder();
        for (char c : reply.toCharArray()) {
            if (c < 128) ascii.append(c); else ascii.append(String.format("\\u%04x", (int) c));
        }
        byte[] bytes = ascii.toString().getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            form.putIfAbsent(URLDecoder.decode(key, StandardCharsets.ISO_8859_1),
                    URLDecoder.decode(value, StandardCharsets.ISO_8859_1));
        }
        return form;
    }

    private JSONObject dispatch(Map<String, String> f) throws ParseException {
        return switch (v(f, "request_type")) {
            case "101" -> createAccount(f);
            case "102" -> savePatient(f);
            case "103" -> discardPatient(f);
            case "107" -> signIn(f);
            case "108" -> registerToken(f);
            case "112" -> upload(f);
            case "113" -> remoteAlert(f);
            case "114" -> newData(f);
            case "115" -> delivered(f);
            case "116" -> requestNewData(f);
            default -> fail("Request not supported");
        };
    }

    private JSONObject createAccount(Map<String, String> f) {
        if (accountByEmail(v(f, "email")) != null) return fail("Email id already registered");
        Account a = new Account();
        a.id = String.valueOf(++accountSeq);
        a.firstname = v(f, "firstname");
        a.lastname = v(f, "lastname");
        a.email = v(f, "email");
        a.phone = v(f, "phone_number");
        a.password = v(f, "password");
        accounts.put(a.id, a);
        return ok();
    }

    private JSONObject signIn(Map<String, String> f) {
        Account a = accountByEmail(v(f, "email"));
        if (a == null || !a.password.equals(v(f, "password"))) return fail("Invalid email id or password");
        accountByMac.put(v(f, "handset_mac_id"), a.id);
        JSONObject reply = ok();
        reply.put("account_id", a.id);
        reply.put("auth_token", UUID.randomUUID().toString());
        reply.put("firstname", a.firstname);
        reply.put("lastname", a.lastname);
        reply.put("email", v(f, "email"));
        reply.put("phone_number", a.phone);
        JSONArray own = new JSONArray();
        for (Patient p : patients.values()) {
            if (!p.owner.equals(a.id) || !"1".equals(p.isActive)) continue;
            JSONObject json = patientJson(p);
            json.put("patient_notes", new JSONArray());
            own.add(json);
        }
        reply.put("patients", own);
        String phone = normalize(a.phone);
        JSONArray shared = new JSONArray();
        for (Map.Entry<List<String>, String> s : subscriptions.entrySet()) {
            if (phone.isEmpty() || !s.getKey().get(1).equals(phone)) continue;
            Patient p = patients.get(s.getKey().get(0));
            Account owner = accounts.get(p.owner);
            JSONObject json = patientJson(p);
            json.put("details_shared_by", owner == null ? "" : owner.firstname + " " + owner.lastname);
            json.put("when_timestamp", s.getValue());
            JSONArray temps = new JSONArray();
            for (Reading r : readings) {
                if (!r.patientId.equals(p.id) || !r.number.equals(phone)) continue;
                temps.add(readingJson(r));
                r.delivered = true; // this handset now holds it, as if acknowledged (115)
            }
            json.put("body_temp", temps);
            shared.add(json);
        }
        reply.put("shared_patient_data", shared);
        return reply;
    }

    private JSONObject savePatient(Map<String, String> f) {
        Patient p;
        if (v(f, "patient_id").equals("-1")) {
            p = new Patient();
            do p.id = String.valueOf(++patientSeq); while (patients.containsKey(p.id));
            p.owner = v(f, "account_id");
            patients.put(p.id, p);
        } else {
            p = patients.get(v(f, "patient_id"));
            if (p == null || !p.owner.equals(v(f, "account_id"))) return fail("Patient not found");
        }
        for (String k : PATIENT_FIELDS) p.fields.put(k, v(f, k));
        JSONObject reply = ok();
        reply.put("patient_id", p.id);
        return reply;
    }

    private JSONObject discardPatient(Map<String, String> f) {
        Patient p = patients.get(v(f, "patient_id"));
        if (p == null) return fail("Patient not found");
        p.isActive = "0";
        p.remark = v(f, "remark");
        return ok();
    }

    private JSONObject registerToken(Map<String, String> f) {
        Account a = accounts.get(v(f, "account_id"));
        if (a == null) return fail("Account not found");
        a.tokens.add(v(f, "device_token"));
        return ok();
    }

    private JSONObject upload(Map<String, String> f) throws ParseException {
        Set<List<String>> out = new LinkedHashSet<>();
        for (Object o : (JSONArray) new JSONParser().parse(v(f, "upload_data"))) {
            JSONObject element = (JSONObject) o;
            String pid = str(element.get("patient_id")), number = normalize(str(element.get("subscriber_number")));
            if (pid.isEmpty()) continue;
            if (!patients.containsKey(pid)) { // known only from the upload: keep the id, details ""
                Patient p = new Patient();
                p.id = pid;
                p.owner = element.get("account_id") != null ? str(element.get("account_id")) : v(f, "account_id");
                p.isActive = "";
                for (String k : PATIENT_FIELDS) p.fields.put(k, "");
                patients.put(pid, p);
            }
            subscriptions.putIfAbsent(List.of(pid, number), LocalDateTime.now().format(TIME));
            JSONObject patientData = (JSONObject) element.get("patient_data");
            JSONArray data = patientData == null ? null : (JSONArray) patientData.get("data");
            boolean added = false;
            for (Object d : data == null ? new JSONArray() : data) {
                JSONObject value = (JSONObject) d;
                Reading r = new Reading();
                r.patientId = pid;
                r.number = number;
                r.temp = str(value.get("bodytemperature"));
                r.time = str(value.get("bodytemperature_timestamp"));
                if (!readingKeys.add(List.of(pid, number, r.time))) continue;
                r.rowId = ++rowSeq;
                readings.add(r);
                added = true;
            }
            if (added) queueToNumber(out, number, 5, pid);
        }
        flush(out);
        return ok();
    }

    private JSONObject remoteAlert(Map<String, String> f) throws ParseException {
        Set<List<String>> out = new LinkedHashSet<>();
        for (Object number : (JSONArray) new JSONParser().parse(v(f, "phone_numbers"))) {
            queueToNumber(out, normalize(str(number)), 6, v(f, "patient_id"));
        }
        flush(out);
        return ok();
    }

    private JSONObject newData(Map<String, String> f) throws ParseException {
        JSONArray shared = new JSONArray();
        if (!v(f, "requested_data").isBlank()) {
            for (Object o : (JSONArray) new JSONParser().parse(v(f, "requested_data"))) {
                JSONObject element = (JSONObject) o;
                String pid = str(element.get("patient_id"));
                Long after = number(element.get("row_id"));
                String phone = phoneOf(str(element.get("account_id")));
                Patient p = patients.get(pid);
                JSONArray inner = new JSONArray();
                for (Reading r : readings) {
                    if (r.delivered || !r.patientId.equals(pid) || phone.isEmpty() || !r.number.equals(phone)
                            || (after != null && r.rowId <= after)) continue;
                    JSONObject details = new JSONObject();
                    details.put("id", pid);
                    for (String k : PATIENT_FIELDS) details.put(k, p == null ? "" : p.fields.getOrDefault(k, ""));
                    JSONObject data = readingJson(r);
                    data.put("patient_id", pid);
                    JSONObject item = new JSONObject();
                    item.put("patient_details", details);
                    item.put("patient_data", data);
                    inner.add(item);
                }
                shared.add(inner);
            }
        }
        JSONObject reply = ok();
        reply.put("shared_data", shared);
        return reply;
    }

    private JSONObject delivered(Map<String, String> f) throws ParseException {
        for (Object o : (JSONArray) new JSONParser().parse(v(f, "remove_data"))) {
            JSONObject element = (JSONObject) o;
            Long upTo = number(element.get("row_id"));
            String pid = str(element.get("patient_id")), phone = phoneOf(str(element.get("account_id")));
            if (upTo == null || phone.isEmpty()) continue;
            for (Reading r : readings) {
                if (r.patientId.equals(pid) && r.number.equals(phone) && r.rowId <= upTo) r.delivered = true;
            }
        }
        return ok();
    }

    private JSONObject requestNewData(Map<String, String> f) {
        Account a = accounts.get(accountByMac.get(v(f, "handset_mac_id")));
        if (a == null) return fail("Account not found");
        String phone = normalize(a.phone);
        Set<List<String>> out = new LinkedHashSet<>();
        for (List<String> s : subscriptions.keySet()) {
            if (phone.isEmpty() || !s.get(1).equals(phone)) continue;
            for (Reading r : readings) {
                if (!r.delivered && r.patientId.equals(s.get(0)) && r.number.equals(phone)) {
                    for (String token : a.tokens) out.add(List.of(token, payload(5, s.get(0))));
                    break;
                }
            }
        }
        flush(out);
        return ok();
    }

    private void queueToNumber(Set<List<String>> out, String number, int action, String patientId) {
        if (number.isEmpty()) return;
        for (Account a : accounts.values()) {
            if (!normalize(a.phone).equals(number)) continue;
            for (String token : a.tokens) out.add(List.of(token, payload(action, patientId)));
        }
    }

    private void flush(Set<List<String>> out) {
        for (List<String> push : out) pushes.computeIfAbsent(push.get(0), k -> new ArrayList<>()).add(push.get(1));
    }

    private static String payload(int action, String patientId) {
        JSONObject json = new JSONObject();
        json.put("action_code", (long) action);
        json.put("patient_id", patientId);
        return json.toJSONString();
    }

    private static JSONObject readingJson(Reading r) {
        JSONObject json = new JSONObject();
        json.put("row_id", String.valueOf(r.rowId));
        json.put("bodytemperature", r.temp);
        json.put("bodytemperature_timestamp", r.time);
        return json;
    }

    private JSONObject patientJson(Patient p) {
        JSONObject json = new JSONObject();
        json.put("patient_id", p.id);
        for (String k : PATIENT_FIELDS) json.put(k, p.fields.getOrDefault(k, ""));
        json.put("is_active", p.isActive);
        return json;
    }

    private Account accountByEmail(String email) {
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    private String phoneOf(String accountId) {
        Account a = accounts.get(accountId);
        return a == null ? "" : normalize(a.phone);
    }

    /** Digits only, last 10 of them. */
    private static String normalize(String number) {
        String digits = number.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    private static Long number(Object value) {
        try {
            return Long.valueOf(str(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String str(Object value) {
        return value == null ? "" : value.toString();
    }

    private static String v(Map<String, String> form, String key) {
        return form.getOrDefault(key, "");
    }

    private static JSONObject ok() {
        JSONObject json = new JSONObject();
        json.put("success", true);
        return json;
    }

    private static JSONObject fail(String message) {
        JSONObject json = new JSONObject();
        json.put("success", false);
        json.put("http_message", message);
        return json;
    }
}
