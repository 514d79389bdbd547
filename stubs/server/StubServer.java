/*
 * Stand-in for the app's server, the one behind the addresses in res/values/strings.xml: a small
 * HTTP server on 127.0.0.1:8089 that computes every answer from data.json (beside this file) and
 * from what it is sent. Users, favourites, seen marks and orders live in memory while it runs.
 * Every image address (/img/...) answers with one placeholder PNG; /pages/... are plain HTML
 * pages; /google/userinfo stands in for the Google profile service.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

    static final int PORT = 8089;
    static final String BASE = "http://127.0.0.1:" + PORT;
    static final String JSON = "application/json; charset=utf-8";

    private static HttpServer server;
    private static JSONObject data;
    private static List<JSONObject> brands, models, cars;
    private static byte[] png;
    private static final Map<String, JSONObject> users = new LinkedHashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, Set<String>> favorites = new HashMap<>();
    private static final Map<String, Set<String>> seen = new HashMap<>();
    public static final List<Map<String, String>> orders = new ArrayList<>();
    /**
     * Paths that fail as a broken server does: each is answered with its page and status 500, or,
     * when the page is empty, the connection is closed with no answer (a network failure).
     */
    public static final Map<String, String> broken = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Starts the server once. When the port is already bound (an earlier
     * instance, e.g. from another class loader of this JVM), that one is left to answer.
     */
    public static synchronized void start() {
        if (server != null)
            return;
        try {
            data = new JSONObject(new String(StubServer.class.getResourceAsStream("data.json").readAllBytes(),
                    StandardCharsets.UTF_8));
            brands = list("brands");
            models = list("models");
            cars = list("cars");
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++)
                for (int y = 0; y < 64; y++)
                    img.setRGB(x, y, 0x90A4AE);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bytes);
            png = bytes.toByteArray();

            final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", new StubServer());
            // Started from a daemon thread, so the server's own thread is a daemon too and does
            // not keep a test run alive; main() keeps itself alive.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    s.start();
                }
            });
            t.setDaemon(true);
            t.start();
            t.join();
            server = s;
        } catch (BindException e) {
            System.out.println("StubServer: port " + PORT + " already served");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("StubServer on " + BASE);
        Thread.currentThread().join();
    }

    /**
     * One handler for every path. Query and form fields (URL-encoded, UTF-8) go into one map; the
     * server's single thread answers one request at a time, so the in-memory state needs no locks.
     */
    @Override
    public void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String type = JSON;
            int code = 200;
            byte[] out;
            String page = broken.get(path);
            if ("".equals(page))
                return;
            try {
                if (page != null) {
                    type = "text/html; charset=utf-8";
                    code = 500;
                    out = bytes(page);
                } else if (path.startsWith("/img/")) {
                    type = "image/png";
                    out = png;
                } else if (path.startsWith("/pages/")) {
                    type = "text/html; charset=utf-8";
                    out = page(path.substring(7).replace(".html", ""));
                } else if (path.equals("/google/userinfo")) {
                    String token = p.get("access_token");
                    if (token == null || token.isEmpty() || token.equals("null")) {
                        code = 401;
                        out = bytes("{\"error\":\"invalid_token\"}");
                    } else {
                        out = bytes(profile(token).toString());
                    }
                } else {
                    JSONArray a = answer(path, p);
                    out = a == null ? null : bytes(a.toString());
                }
                if (out == null) {
                    type = JSON;
                    code = 404;
                    out = bytes("[]");
                }
            } catch (Exception e) {
                e.printStackTrace();
                type = JSON;
                code = 500;
                out = bytes("[]");
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /**
     * The JSON array answer of an API path, or null for an unknown path.
     */
    static JSONArray answer(String path, Map<String, String> p) throws Exception {
        String action = p.get("action");
        switch (path) {
            case "/brands":
                return brands(p.get("typebrand"));
            case "/ads":
                return data.getJSONArray("ads");
            case "/models": {
                JSONArray out = new JSONArray();
                for (JSONObject m : models)
                    if (m.getString("brand").equals(p.get("brandid")))
                        out.put(model(m, p.get("agent_id")));
                return out;
            }
            case "/favorites":
                return favorites(action, p.get("agent_id"), p.get("car_id"));
            case "/car": {
                JSONObject c = find(cars, p.get("carid"));
                return c == null ? new JSONArray() : one(fullCar(c));
            }
            case "/prices":
                return prices(p);
            case "/search":
                return search();
            case "/compare":
                return compare(find(cars, p.get("carid1")), find(cars, p.get("carid2")));
            case "/notifications":
                if ("view".equals(action))
                    return one(new JSONObject().put("count", "" + unseen(p.get("user_id")).size()));
                return "read".equals(action) ? priceList(unseen(p.get("user_id"))) : new JSONArray();
            case "/seen": {
                String user = p.get("user_id");
                if (!users.containsKey(user) || find(cars, p.get("car_id")) == null)
                    return save("error");
                set(seen, user).add(p.get("car_id"));
                return save("done");
            }
            case "/jobs": {
                JSONArray out = new JSONArray();
                for (JSONObject j : list("jobs")) {
                    JSONArray rules = new JSONArray();
                    for (int i = 0; i < j.getJSONArray("rules").length(); i++)
                        rules.put(new JSONObject().put("title", j.getJSONArray("rules").getString(i)));
                    out.put(named(j).put("rules", rules));
                }
                return out;
            }
            case "/installments": {
                JSONArray out = new JSONArray();
                for (JSONObject i : list("installments"))
                    out.put(named(i).put("value", "" + i.getInt("value")).put("ratio", i.getString("ratio"))
                            .put("years", "" + i.getInt("years")));
                return out;
            }
            case "/order":
                if (!users.containsKey(p.get("agentid")) || find(cars, p.get("carid")) == null)
                    return save("error");
                orders.add(new HashMap<>(p));
                System.out.println("StubServer: order " + p);
                return save("done");
            case "/users":
                return users(p);
            case "/user": {
                JSONObject u = users.get(p.get("id"));
                if (u == null)
                    return new JSONArray();
                if ("edit".equals(action))
                    update(u, p);
                return one(u);
            }
            default:
                return null;
        }
    }

    /**
     * All brands, or those of one group; type_brand is the group (1 agent, 2 Gulf).
     */
    static JSONArray brands(String type) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject b : brands)
            if (type == null || type.equals("" + b.getInt("type")))
                out.put(named(b).put("img", b.getString("img")).put("type_brand", b.getInt("type")));
        return out;
    }

    /**
     * A model with its cars; fav tells whether the user has it among the favourites.
     */
    static JSONObject model(JSONObject m, String user) throws Exception {
        JSONArray list = new JSONArray();
        List<JSONObject> cs = carsOf(m);
        for (JSONObject c : cs)
            list.put(named(c).put("price", "" + c.getLong("price")).put("formalprice", "" + c.getLong("formalprice"))
                    .put("instellment", "" + monthly(c.getLong("price"), 50)));
        return named(m).put("img", m.getString("img")).put("minprice", cs.isEmpty() ? "0" : "" + min(cs))
                .put("fav", set(favorites, user).contains(m.getString("id")) ? "1" : "0").put("cars", list);
    }

    /**
     * view lists the user's favourite models; add and del change them (car_id is a model's id).
     */
    static JSONArray favorites(String action, String user, String modelId) throws Exception {
        if ("view".equals(action)) {
            JSONArray out = new JSONArray();
            for (String id : set(favorites, user)) {
                JSONObject m = find(models, id);
                out.put(model(m, user).put("typebrand", typeOf(m)));
            }
            return out;
        }
        if (!users.containsKey(user) || find(models, modelId) == null
                || !("add".equals(action) || "del".equals(action)))
            return save("error");
        if (action.equals("add"))
            set(favorites, user).add(modelId);
        else
            set(favorites, user).remove(modelId);
        return save("done");
    }

    /**
     * The whole price list, or with search=1 the cars of one group whose price lies in
     * [min, max], of one brand (brandid) or one model (carmodelid) when given.
     */
    static JSONArray prices(Map<String, String> p) throws Exception {
        double min = number(p.get("min"), 0), max = number(p.get("max"), Double.MAX_VALUE);
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject c : cars) {
            JSONObject m = find(models, c.getString("model"));
            long price = c.getLong("price");
            if (!p.containsKey("search") || (typeOf(m).equals(p.get("typebrand")) && price >= min && price <= max
                    && (!p.containsKey("brandid") || m.getString("brand").equals(p.get("brandid")))
                    && (!p.containsKey("carmodelid") || m.getString("id").equals(p.get("carmodelid")))))
                ids.add(c.getString("id"));
        }
        return priceList(ids);
    }

    /**
     * The given cars grouped by model; models left without cars are left out.
     */
    static JSONArray priceList(Set<String> ids) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject m : models) {
            JSONArray list = new JSONArray();
            for (JSONObject c : carsOf(m))
                if (ids.contains(c.getString("id")))
                    list.put(priceCar(c));
            if (list.length() > 0)
                out.put(named(m).put("img", m.getString("img")).put("cars", list));
        }
        return out;
    }

    /**
     * Groups (in typebrand order), brands and models with the lowest and highest price of the
     * cars below each; brands and models without cars are left out.
     */
    static JSONArray search() throws Exception {
        Set<Integer> types = new TreeSet<>();
        for (JSONObject b : brands)
            types.add(b.getInt("type"));
        JSONArray out = new JSONArray();
        for (int type : types) {
            List<JSONObject> groupCars = new ArrayList<>();
            JSONArray brandList = new JSONArray();
            for (JSONObject b : brands) {
                if (b.getInt("type") != type)
                    continue;
                List<JSONObject> brandCars = new ArrayList<>();
                JSONArray modelList = new JSONArray();
                for (JSONObject m : models) {
                    List<JSONObject> cs = carsOf(m);
                    if (!m.getString("brand").equals(b.getString("id")) || cs.isEmpty())
                        continue;
                    JSONArray carList = new JSONArray();
                    for (JSONObject c : cs)
                        carList.put(named(c).put("price", "" + c.getLong("price")));
                    modelList.put(range(named(m), cs).put("cars", carList));
                    brandCars.addAll(cs);
                }
                if (!brandCars.isEmpty())
                    brandList.put(range(named(b), brandCars).put("carmodels", modelList));
                groupCars.addAll(brandCars);
            }
            out.put(range(new JSONObject().put("typebrand", type), groupCars).put("brands", brandList));
        }
        return out;
    }

    /**
     * Two cars side by side: one row for each spec name of either car, "-" where a car has none.
     */
    static JSONArray compare(JSONObject c1, JSONObject c2) throws Exception {
        if (c1 == null || c2 == null)
            return new JSONArray();
        Map<String, String[]> rows = new LinkedHashMap<>();
        JSONObject[] both = {c1, c2};
        for (int side = 0; side < 2; side++) {
            for (String key : new String[]{"overview", "other"}) {
                JSONArray specs = both[side].getJSONArray(key);
                for (int i = 0; i < specs.length(); i++) {
                    String name = specs.getJSONArray(i).getString(0);
                    if (!rows.containsKey(name))
                        rows.put(name, new String[]{"-", "-"});
                    rows.get(name)[side] = specs.getJSONArray(i).getString(1);
                }
            }
        }
        JSONArray overview = new JSONArray();
        for (Map.Entry<String, String[]> row : rows.entrySet())
            overview.put(new JSONObject().put("name", row.getKey()).put("value1", row.getValue()[0])
                    .put("value2", row.getValue()[1]));
        return one(new JSONObject().put("title1", c1.getString("title")).put("title2", c2.getString("title"))
                .put("price1", "" + c1.getLong("price")).put("price2", "" + c2.getLong("price"))
                .put("overview", overview));
    }

    /**
     * A user's notifications: the cars of the models among the favourites, less those seen.
     */
    static Set<String> unseen(String user) throws Exception {
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject c : cars)
            if (set(favorites, user).contains(c.getString("model")) && !set(seen, user).contains(c.getString("id")))
                ids.add(c.getString("id"));
        return ids;
    }

    /**
     * With Type (1 email, 2 Facebook, 3 Google) registers; type 1 refuses a taken email, types 2
     * and 3 answer the user already registered with it. Without Type, Email and Password sign in.
     */
    static JSONArray users(Map<String, String> p) throws Exception {
        String email = p.get("Email");
        JSONObject u = null;
        for (JSONObject each : users.values())
            if (each.getString("Email").equalsIgnoreCase(email))
                u = each;
        if (!p.containsKey("Type")) {
            String password = p.get("Password");
            return u != null && password != null && password.equals(passwords.get(u.getString("id")))
                    ? one(u) : new JSONArray();
        }
        if (u != null)
            return p.get("Type").equals("1") ? new JSONArray() : one(u);
        if (email == null || email.isEmpty())
            return new JSONArray();
        String id = "" + (users.size() + 1);
        u = new JSONObject().put("id", id);
        users.put(id, u);
        if (!p.get("Type").equals("1"))
            p.remove("Password");
        return one(update(u, p));
    }

    /**
     * Copies the sent fields into the user; a missing one reads "0", as does a missing image. A
     * password of "0" (or none) keeps the old one.
     */
    static JSONObject update(JSONObject u, Map<String, String> p) throws Exception {
        for (String key : new String[]{"First_Name", "Last_Name", "Full_Name", "Email", "Phone", "Image"}) {
            String value = p.get(key);
            if (value != null && !value.isEmpty())
                u.put(key, value);
            else if (!u.has(key))
                u.put(key, "0");
        }
        String password = p.get("Password");
        if (password != null && !password.isEmpty() && !password.equals("0"))
            passwords.put(u.getString("id"), password);
        return u;
    }

    /**
     * The Google profile for a token. The stand-in issues no tokens of its own: it reads the token
     * as the account's name (an email, "@gmail.com" added when missing).
     */
    static JSONObject profile(String token) throws Exception {
        String email = token.contains("@") ? token : token + "@gmail.com";
        String[] names = email.substring(0, email.indexOf('@')).split("[._]", 2);
        String given = capital(names[0]), family = names.length > 1 ? capital(names[1]) : "";
        String id = "" + (email.toLowerCase().hashCode() & 0x7fffffff);
        return new JSONObject().put("id", id).put("email", email).put("name", (given + " " + family).trim())
                .put("given_name", given).put("family_name", family).put("picture", BASE + "/img/google" + id + ".png");
    }

    static byte[] page(String name) throws Exception {
        JSONArray page = data.getJSONObject("pages").optJSONArray(name);
        if (page == null)
            return null;
        String title = page.getString(0);
        return bytes("<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + page.getString(1) + "</p></body></html>");
    }

    /**
     * A car of the price list. Down payment: that percent of the price; monthly instalment: the
     * rest plus 10 % a year, spread over 5 years.
     */
    static JSONObject priceCar(JSONObject c) throws Exception {
        long price = c.getLong("price");
        JSONObject o = named(c).put("price", "" + price).put("formalprice", "" + c.getLong("formalprice"))
                .put("typebrand", typeOf(find(models, c.getString("model")))).put("date", c.getString("date"));
        for (int percent = 30; percent <= 50; percent += 10)
            o.put("downpayment" + percent, "" + price * percent / 100).put("instellment" + percent, "" + monthly(price, percent));
        return o;
    }

    static JSONObject fullCar(JSONObject c) throws Exception {
        JSONObject o = priceCar(c).put("modelimg", find(models, c.getString("model")).getString("img"))
                .put("all_access", c.getString("all_access"));
        JSONArray images = new JSONArray();
        for (int i = 0; i < c.getJSONArray("images").length(); i++)
            images.put(new JSONObject().put("id", "" + (i + 1)).put("img", c.getJSONArray("images").getString(i)));
        o.put("images", images);
        for (String key : new String[]{"overview", "other"}) {
            JSONArray specs = new JSONArray();
            for (int i = 0; i < c.getJSONArray(key).length(); i++)
                specs.put(new JSONObject().put("name", c.getJSONArray(key).getJSONArray(i).getString(0))
                        .put("value", c.getJSONArray(key).getJSONArray(i).getString(1)));
            o.put(key, specs);
        }
        return o;
    }

    static long monthly(long price, int percent) {
        return Math.round(price * (100 - percent) / 100.0 * 1.5 / 60);
    }

    static JSONObject range(JSONObject o, List<JSONObject> cs) throws Exception {
        long max = 0;
        for (JSONObject c : cs)
            max = Math.max(max, c.getLong("price"));
        return o.put("minprice", "" + (cs.isEmpty() ? 0 : min(cs))).put("maxprice", "" + max);
    }

    static long min(List<JSONObject> cs) throws Exception {
        long min = Long.MAX_VALUE;
        for (JSONObject c : cs)
            min = Math.min(min, c.getLong("price"));
        return min;
    }

    static String typeOf(JSONObject model) throws Exception {
        return "" + find(brands, model.getString("brand")).getInt("type");
    }

    static List<JSONObject> carsOf(JSONObject m) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : cars)
            if (c.getString("model").equals(m.getString("id")))
                out.add(c);
        return out;
    }

    static JSONObject find(List<JSONObject> list, String id) throws Exception {
        for (JSONObject o : list)
            if (o.getString("id").equals(id))
                return o;
        return null;
    }

    static List<JSONObject> list(String name) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < data.getJSONArray(name).length(); i++)
            out.add(data.getJSONArray(name).getJSONObject(i));
        return out;
    }

    static JSONObject named(JSONObject o) throws Exception {
        return new JSONObject().put("id", o.getString("id")).put("title", o.getString("title"));
    }

    static Set<String> set(Map<String, Set<String>> map, String user) {
        if (!map.containsKey(user))
            map.put(user, new LinkedHashSet<String>());
        return map.get(user);
    }

    static JSONArray one(JSONObject o) {
        return new JSONArray().put(o);
    }

    static JSONArray save(String result) throws Exception {
        return one(new JSONObject().put("save", result));
    }

    static double number(String s, double otherwise) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    static String capital(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Splits name=value pairs on & and = and URL-decodes them; leniently, as the app builds its
     * queries by plain concatenation.
     */
    static void parse(String s, Map<String, String> p) {
        if (s == null)
            return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty())
                p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
