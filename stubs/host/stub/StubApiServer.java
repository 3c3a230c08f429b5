// Stand-in for the game's API server, which this project doesn't hold: answers the three paths that APPApi
// names on loopback, its state in memory, seeded from stubs/api-data.json.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * Each handler gets the parsed JSON body under this object's lock, checks its app_key first, and
 * answers with string "status" values "true" or "false"; a deposit of amount within min_amt and
 * max_amt inclusive is appended with status "0" as the user's newest request, which
 * last_fund_request_detail then returns, and its id is the count of all stored requests plus one.
 * The counter rises only after a reply is sent, and the port is chosen by the system at start, so
 * callers read url().
 */
public class StubApiServer {
    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, List<JsonObject>> requests = new HashMap<>();
    private final AtomicInteger answered = new AtomicInteger();

    public StubApiServer() throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of("stubs/api-data.json"))).getAsJsonObject();
        for (Map.Entry<String, JsonElement> user : data.remove("fund_requests").getAsJsonObject().entrySet()) {
            for (JsonElement request : user.getValue().getAsJsonArray()) {
                requests.computeIfAbsent(user.getKey(), k -> new ArrayList<>()).add(request.getAsJsonObject());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/admin_bank_details", exchange -> answer(exchange, this::bankDetails));
        server.createContext("/last_fund_request_detail", exchange -> answer(exchange, this::lastFundRequest));
        server.createContext("/add_money_via_upi", exchange -> answer(exchange, this::addMoney));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void setGateway(String gateway) {
        data.getAsJsonObject("bank_details").addProperty("active_getway", gateway);
    }

    public int answered() {
        return answered.get();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject bankDetails(JsonObject in) {
        JsonObject out = new JsonObject();
        if (keyAccepted(in, out)) {
            JsonArray details = new JsonArray();
            details.add(data.get("bank_details").deepCopy());
            out.addProperty("status", "true");
            out.add("bank_details", details);
        }
        return out;
    }

    private JsonObject lastFundRequest(JsonObject in) {
        JsonObject out = new JsonObject();
        out.add("min_amt", data.get("min_amt"));
        out.add("max_amt", data.get("max_amt"));
        if (keyAccepted(in, out)) {
            List<JsonObject> list = requests.getOrDefault(text(in, "user_id"), List.of());
            if (list.isEmpty()) {
                refuse(out, "No deposit request yet");
            } else {
                JsonArray last = new JsonArray();
                last.add(list.get(list.size() - 1));
                out.addProperty("status", "true");
                out.add("last_req_detail", last);
            }
        }
        return out;
    }

    private JsonObject addMoney(JsonObject in) {
        JsonObject out = new JsonObject();
        if (keyAccepted(in, out)) {
            int amount;
            try {
                amount = Integer.parseInt(text(in, "amount"));
            } catch (NumberFormatException e) {
                amount = -1;
            }
            if (amount < data.get("min_amt").getAsInt() || amount > data.get("max_amt").getAsInt()) {
                refuse(out, "Amount must be between " + data.get("min_amt").getAsString() + " and " + data.get("max_amt").getAsString());
            } else {
                JsonObject request = new JsonObject();
                request.addProperty("fund_request_id", String.valueOf(requests.values().stream().mapToInt(List::size).sum() + 1));
                request.addProperty("request_amount", String.valueOf(amount));
                request.addProperty("request_number", text(in, "txn_ref"));
                request.addProperty("request_status", "0");
                request.addProperty("insert_date", LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
                requests.computeIfAbsent(text(in, "user_id"), k -> new ArrayList<>()).add(request);
                out.addProperty("status", "true");
                out.addProperty("msg", "Deposit request added");
            }
        }
        return out;
    }

    private boolean keyAccepted(JsonObject in, JsonObject out) {
        if (data.get("app_key").getAsString().equals(text(in, "app_key"))) {
            return true;
        }
        refuse(out, "Invalid app key");
        return false;
    }

    private static void refuse(JsonObject out, String msg) {
        out.addProperty("status", "false");
        out.addProperty("msg", msg);
    }

    private static String text(JsonObject in, String name) {
        JsonElement value = in.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private void answer(HttpExchange exchange, Function<JsonObject, JsonObject> handler) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject out;
        synchronized (this) {
            out = handler.apply(JsonParser.parseString(body).getAsJsonObject());
        }
        byte[] reply = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
        answered.incrementAndGet();
    }
}
