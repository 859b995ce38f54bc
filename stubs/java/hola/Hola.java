/*
 * Stand-in for the self-registration web service ("Hola", an XML .asmx service of the operator)
 * that SelfRegistration talks to through SRSoapClient, written for this project. It runs on
 * 127.0.0.1 with a port of its own; the app is pointed at it by the PTT_PREFS setting WS_ADDRESS.
 * Its subscribers, SMS codes, tariffs and login information come from a plain data file
 * (stubs/hola/hola.json).
 */
package hola;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The self-registration service. Each operation is a POST to "base/Operation" with its parameters
 * as a form; the answer is XML with RetCode, Desc and ContinueWS (the next operation) and the
 * operation's own elements. Codes as the client reads them: 200 OK, 201 missing or wrong
 * parameter, 202 already active, 204 not in the service, 205 number not provisioned, 300/301
 * redirect with or without the number known, 500 error, 508 insufficient credit.
 *
 * <p>The client sends no session: after BeginAuthentication and AuthenticationCode the service
 * knows the subscriber by the address the requests come from. The SMS it "sends" is kept in
 * {@link #sms(String)}, from where a run or test puts it into the phone's inbox.
 *
 * <p>AttachTariff is a purchase. The stand-in has no billing behind it, so no charge goes through
 * and the answer is 508, unless {@link #setBilling(Billing)} is given one that approves.
 */
public final class Hola {

    /** Whether the charge for a tariff went through. */
    public interface Billing {
        boolean paid(String msisdn, String tariffReference);
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    private final JSONObject data;
    private final HttpServer server;
    private final String path;
    /** Per client address: the number it authenticates and whether the code was right. */
    private final Map<String, String> pending = new HashMap<>(), authenticated = new HashMap<>();
    /** Per number: the subscription, as GetLoginInfo reports it. */
    private final Map<String, JSONObject> subscriptions = new HashMap<>();
    /** Per number: the SMS texts sent to it, oldest first. */
    private final Map<String, List<String>> sent = new HashMap<>();
    private volatile Billing billing = (msisdn, tariffReference) -> false;

    private Hola(JSONObject data) throws IOException, JSONException {
        this.data = data;
        path = data.optString("path", "/service.asmx");
        JSONArray subs = data.getJSONArray("subscribers");
        for (int i = 0; i < subs.length(); i++) {
            JSONObject s = subs.getJSONObject(i).optJSONObject("subscription");
            if (s != null)
                subscriptions.put(subs.getJSONObject(i).getString("msisdn"), s);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Reads the data file named by the system property hola.data, or else hola/hola.json on the
     * class path, and starts the service on 127.0.0.1 on a free port.
     */
    public static Hola start() throws IOException {
        String file = System.getProperty("hola.data");
        try (InputStream in = file != null ? new FileInputStream(file) : Hola.class.getResourceAsStream("/hola/hola.json")) {
            if (in == null)
                throw new IOException("no data: set -Dhola.data or put hola/hola.json on the class path");
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                all.write(buf, 0, n);
            return new Hola(new JSONObject(new String(all.toByteArray(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad data: " + e.getMessage(), e);
        }
    }

    /** The service's address, the value for WS_ADDRESS. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    public void setBilling(Billing billing) {
        this.billing = billing;
    }

    /** The texts of the SMS the service sent to the number, oldest first. */
    public synchronized List<String> sms(String msisdn) {
        return new ArrayList<>(sent.getOrDefault(msisdn, new ArrayList<>()));
    }

    /** The number the SMS come from. */
    public String smsSource() {
        return data.optString("smsSource");
    }

    private void handle(HttpExchange ex) throws IOException {
        String uri = ex.getRequestURI().getPath();
        int slash = uri.lastIndexOf('/');
        byte[] out;
        int status = 200;
        if (!"POST".equals(ex.getRequestMethod()) || !uri.substring(0, slash).equals(path)) {
            status = 404;
            out = new byte[0];
        } else {
            Map<String, String> form = form(ex.getRequestBody());
            String op = uri.substring(slash + 1);
            String reply;
            synchronized (this) {
                try {
                    reply = answer(op, form, ex.getRemoteAddress().getAddress().getHostAddress());
                } catch (JSONException e) {
                    reply = result("500", "Service data: " + e.getMessage(), null);
                }
            }
            if (reply == null) {
                status = 404;
                out = new byte[0];
            } else {
                out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><" + op + "Result>" + reply + "</" + op + "Result>")
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            }
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /** The XML inside the answer of one operation, or null for an operation the service lacks. */
    private String answer(String op, Map<String, String> form, String client) throws JSONException {
        String msisdn = authenticated.get(client);
        switch (op) {
            case "Hola":
                return result(msisdn == null ? "301" : "300", "Welcome", url());
            case "BeginAuthentication":
            case "CancelSubscriptionWOHE": {
                String number = form.get("MSISDN");
                if (number == null || number.isEmpty())
                    return result("201", "MSISDN missing", null);
                JSONObject sub = subscriber(number);
                if (sub == null)
                    return result("205", "The number " + number + " is not provisioned", null);
                pending.put(client, number);
                authenticated.remove(client);
                send(number, String.format(data.getString("smsText"), sub.getString("code")));
                if (op.equals("CancelSubscriptionWOHE"))
                    return result("200", "A code was sent by SMS", "BeginAuthentication");
                return result("200", "A code was sent by SMS", "AuthenticationCode")
                        + el("TimeOutS", String.valueOf(data.getInt("smsTimeoutS"))) + el("SMSSource", smsSource());
            }
            case "AuthenticationCode": {
                String number = pending.get(client);
                if (number == null)
                    return result("201", "No authentication begun", null);
                if (!subscriber(number).getString("code").equals(form.get("Code")))
                    return result("500", "Wrong code", null);
                pending.remove(client);
                authenticated.put(client, number);
                return result("200", "Authenticated", "Hello");
            }
            case "SendSMSInfo":
            case "SendSMSInfoWOHE": {
                String number = op.equals("SendSMSInfo") ? msisdn : form.get("MSISDN");
                JSONObject sub = number == null ? null : subscriber(number);
                if (sub == null || active(number) == null)
                    return result("204", "No subscription", null);
                JSONObject login = sub.getJSONObject("login");
                send(number, "User " + login.getString("username") + ", password " + login.getString("password"));
                return result("200", "The account information was sent by SMS", null);
            }
        }
        if (msisdn == null)
            return op.matches("Hello|GetTariffs|AttachTariff|GetLoginInfo|GetSubscriptionInfo|CancelSubscription")
                    ? result("201", "Authenticate first", null) : null;
        JSONObject subscription = active(msisdn);
        switch (op) {
            case "Hello":
                return subscription != null ? result("202", "Subscription active", "getlogininfo")
                        : result("200", "No subscription", "getTariffs");
            case "GetTariffs": {
                StringBuilder list = new StringBuilder(result("200", data.getString("tariffsDesc"), "AttachTariff"));
                JSONArray ts = data.getJSONArray("tariffs");
                for (int i = 0; i < ts.length(); i++) {
                    JSONObject t = ts.getJSONObject(i);
                    list.append("<Tariff>").append(el("tariffreference", t.getString("reference")))
                            .append(el("tariffid", t.getString("id"))).append(el("description", t.getString("description")))
                            .append(el("NumberOfDays", String.valueOf(t.getInt("days")))).append(el("Tariff_price", t.getString("price")))
                            .append(el("currency", t.getString("currency")))
                            .append(el("AutoRenewable", String.valueOf(t.getBoolean("autoRenewable"))))
                            .append(el("AutoRenewableMandatory", String.valueOf(t.getBoolean("autoRenewableMandatory"))))
                            .append("</Tariff>");
                }
                return list.toString();
            }
            case "AttachTariff": {
                String reference = form.get("TariffReferenceID");
                if (tariff(reference) == null)
                    return result("201", "Unknown tariff", null);
                if (!billing.paid(msisdn, reference))
                    return result("508", data.getString("unpaidDesc"), null);
                subscriptions.put(msisdn, new JSONObject().put("tariff", reference)
                        .put("commence", TIME.format(Instant.now().truncatedTo(ChronoUnit.SECONDS)))
                        .put("autoRenewal", "true".equals(form.get("isRecurrent"))));
                return result("200", "Tariff attached", "getlogininfo");
            }
            case "GetLoginInfo":
            case "GetSubscriptionInfo": {
                if (subscription == null)
                    return result("204", "No subscription", null);
                JSONObject login = subscriber(msisdn).getJSONObject("login");
                return result("200", "Login information", null)
                        + (op.equals("GetSubscriptionInfo") ? "" : "<LoginInformation>" + el("Username", login.getString("username"))
                        + el("Password", login.getString("password")) + el("ServerIP", login.getString("server"))
                        + el("SecondaryServerIP", login.getString("secondaryServer"))
                        + el("NAT", String.valueOf(login.getInt("nat"))) + "</LoginInformation>")
                        + subscriptionInformation(subscription);
            }
            case "CancelSubscription":
                if (subscription == null)
                    return result("204", "No subscription", null);
                subscription.put("cancelled", TIME.format(Instant.now().truncatedTo(ChronoUnit.SECONDS)));
                return result("200", "Your subscription ends on " + end(subscription).replace('T', ' ').replace("Z", ""), null);
            default:
                return null;
        }
    }

    private String subscriptionInformation(JSONObject s) throws JSONException {
        JSONObject t = tariff(s.getString("tariff"));
        return "<SubscriptionInformation>" + el("CommenceTime", s.getString("commence")) + el("EndTime", end(s))
                + el("AutoRenewal", String.valueOf(s.optBoolean("autoRenewal"))) + el("Msg", t.getString("description"))
                + (s.has("cancelled") ? el("CancellationTime", s.getString("cancelled")) : "") + "</SubscriptionInformation>";
    }

    /** The subscription of the number while it runs, or null. */
    private JSONObject active(String msisdn) throws JSONException {
        JSONObject s = subscriptions.get(msisdn);
        if (s == null)
            return null;
        boolean renews = s.optBoolean("autoRenewal") && !s.has("cancelled");
        return renews || Instant.now().isBefore(Instant.parse(end(s))) ? s : null;
    }

    private String end(JSONObject s) throws JSONException {
        return TIME.format(Instant.parse(s.getString("commence")).plus(tariff(s.getString("tariff")).getInt("days"), ChronoUnit.DAYS));
    }

    private JSONObject subscriber(String msisdn) throws JSONException {
        JSONArray subs = data.getJSONArray("subscribers");
        for (int i = 0; i < subs.length(); i++)
            if (subs.getJSONObject(i).getString("msisdn").equals(msisdn))
                return subs.getJSONObject(i);
        return null;
    }

    private JSONObject tariff(String reference) throws JSONException {
        JSONArray ts = data.getJSONArray("tariffs");
        for (int i = 0; i < ts.length(); i++)
            if (ts.getJSONObject(i).getString("reference").equals(reference))
                return ts.getJSONObject(i);
        return null;
    }

    private void send(String msisdn, String text) {
        sent.computeIfAbsent(msisdn, k -> new ArrayList<>()).add(text);
    }

    private static String result(String code, String desc, String continueWS) {
        return el("RetCode", code) + el("Desc", desc) + (continueWS == null ? "" : el("ContinueWS", continueWS));
    }

    private static String el(String name, String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    private static Map<String, String> form(InputStream body) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = body.read(buf)) > 0; )
            all.write(buf, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(all.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
