/*
 * BackendStub: a stand-in for the three servers the app calls (signals, notification settings and
 * Binance's candles), for the tests and the README's start. A small HTTP server on this machine
 * (the JDK's com.sun.net.httpserver) that computes every answer from data.json beside it and the
 * request's parameters. Favourites, settings and full users are kept per Token in memory. Times in
 * data.json are ages in minutes before now.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub
{
    static final int LAST_COUNT = 5;
    static final int MINUTES_2D = 2 * 24 * 60;
    static final int MINUTES_7D = 7 * 24 * 60;

    HttpServer Server;
    JSONObject Data;
    byte[] Chart;

    final Map<String, Set<String>> Favorites = new ConcurrentHashMap<>();
    final Map<String, JSONObject> Settings = new ConcurrentHashMap<>();
    final Set<String> FullUsers = ConcurrentHashMap.newKeySet();
    final List<JSONObject> NewTrades = new CopyOnWriteArrayList<>();

    /**
     * Starts on a free port of 127.0.0.1.
     */
    public static BackendStub Start() throws IOException, JSONException
    {
        BackendStub stub = new BackendStub();
        stub.Data = new JSONObject(new String(Read("data.json"), StandardCharsets.UTF_8));
        stub.Chart = Read("chart.png");
        stub.Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stub.Server.createContext("/", stub::Handle);
        stub.Server.setExecutor(Executors.newFixedThreadPool(4));
        stub.Server.start();
        return stub;
    }

    public String Url()
    {
        return "http://127.0.0.1:" + Server.getAddress().getPort();
    }

    public void Stop()
    {
        Server.stop(0);
    }

    /**
     * A purchase for the token: only a test's own call makes one. Every other token is on trial.
     */
    public void MakeFullUser(String Token)
    {
        FullUsers.add(Token);
    }

    /**
     * A big BTC trade that reaches the backend now.
     */
    public void AddBTCTrade(double Price, double Volume, int Side) throws JSONException
    {
        NewTrades.add(new JSONObject().put("Price", Price).put("Volume", Volume).put("Side", Side)
                .put("Time", System.currentTimeMillis()));
    }

    static byte[] Read(String name) throws IOException
    {
        try (InputStream in = BackendStub.class.getResourceAsStream(name))
        {
            return in.readAllBytes();
        }
    }

    void Handle(HttpExchange ex) throws IOException
    {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try
        {
            Map<String, String> p = Params(ex);
            String path = ex.getRequestURI().getPath();
            Object res = Answer(path, p, "http://" + ex.getRequestHeaders().getFirst("Host"));
            if(res == null)
            {
                status = 404;
                body = "{}".getBytes(StandardCharsets.UTF_8);
            }
            else if(res instanceof byte[])
            {
                type = "image/png";
                body = (byte[]) res;
            }
            else
                body = res.toString().getBytes(StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            status = 400;
            body = ("{\"Error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(body);
        }
    }

    /**
     * The query's parameters and, for a POST, the form's.
     */
    static Map<String, String> Params(HttpExchange ex) throws IOException
    {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(form);
        for(String part : ((query == null ? "" : query) + "&" + form.toString(StandardCharsets.UTF_8)).split("&"))
        {
            int eq = part.indexOf('=');
            if(eq > 0)
                p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    Object Answer(String path, Map<String, String> p, String host) throws JSONException
    {
        String token = p.getOrDefault("Token", "");
        switch (path)
        {
            case "/api/v2/app/charts":
                return Items(Charts(p, token, host));
            case "/api/v3/app/favorite":
                SetFavorite(token, Int(p, "Exchange"), p.get("Market"), "1".equals(p.get("Add")));
                return new JSONObject().put("Result", 1);
            case "/api/v2/app/favoriteuser":
                return new JSONObject().put("Favorite", IsFavorite(token, Int(p, "Exchange"), p.get("Market")) ? 1 : 0);
            case "/api/v2/app/signals":
                return Items(Signals(p, token));
            case "/api/v4/app/signalslast":
                return Items(Last(Signals(Int(p, "Exchange"), MINUTES_7D)));
            case "/api/v3/app/signal":
                return Signal(p, token, host);
            case "/api/v2/app/btcsignals":
                return Items(BTCSignals());
            case "/api/v2/app/btcsignalslast":
                return Items(Last(BTCSignals()));
            case "/api/v2/app/getstatistics":
                return Items(Statistics(Int(p, "Exchange")));
            case "/api/v2/app/getstatisticslast":
                return Items(Last(Statistics(Int(p, "Exchange"))));
            case "/api/v2/app/ordersbig":
                return Items(OrdersBig());
            case "/api/v1/pharos/getnotifysettingsandroid":
                return new JSONObject(UserSettings(token).toString()).put("UserTrial", FullUsers.contains(token) ? 0 : 1);
            case "/api/v2/pharos/setnotifysettingsandroid":
                SetSettings(token, p);
                return new JSONObject().put("Result", 1);
            case "/api/v1/klines":
                // Int throws when limit is missing and Handle then answers 400, whereas Binance
                // treats limit as optional with a default of 500; startTime and endTime are
                // ignored here.
                return Klines(p.get("symbol"), p.get("interval"), Int(p, "limit"));
            case "/img/chart.png":
                return Chart;
            default:
                return null;
        }
    }

    static int Int(Map<String, String> p, String name)
    {
        return Integer.parseInt(p.get(name));
    }

    static JSONObject Items(List<JSONObject> items)
    {
        try
        {
            return new JSONObject().put("Items", new JSONArray(items));
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static List<JSONObject> List(JSONArray arr) throws JSONException
    {
        List<JSONObject> items = new ArrayList<>();
        for(int i = 0; i < arr.length(); i++)
            items.add(arr.getJSONObject(i));
        return items;
    }

    static List<JSONObject> Last(List<JSONObject> newestFirst)
    {
        return newestFirst.subList(0, Math.min(LAST_COUNT, newestFirst.size()));
    }

    /**
     * The backend's DateTime for a time in milliseconds.
     */
    static String DateTime(long millis)
    {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(millis));
    }

    static String Ago(JSONObject o) throws JSONException
    {
        return DateTime(System.currentTimeMillis() - o.getLong("Age") * 60000L);
    }

    JSONObject Exchange(int exchange) throws JSONException
    {
        return Data.getJSONObject("Exchanges").getJSONObject(String.valueOf(exchange));
    }

    Set<String> UserFavorites(String token)
    {
        return Favorites.computeIfAbsent(token, t -> ConcurrentHashMap.newKeySet());
    }

    void SetFavorite(String token, int exchange, String market, boolean add)
    {
        if(add)
            UserFavorites(token).add(exchange + "/" + market);
        else
            UserFavorites(token).remove(exchange + "/" + market);
    }

    boolean IsFavorite(String token, int exchange, String market)
    {
        return UserFavorites(token).contains(exchange + "/" + market);
    }

    /**
     * The exchange's markets; Favorites "1" keeps the token's favourites only.
     */
    List<JSONObject> Charts(Map<String, String> p, String token, String host) throws JSONException
    {
        int exchange = Int(p, "Exchange");
        List<JSONObject> items = new ArrayList<>();
        for(JSONObject m : List(Exchange(exchange).getJSONArray("Markets")))
        {
            boolean fav = IsFavorite(token, exchange, m.getString("Market"));
            if("1".equals(p.get("Favorites")) && !fav)
                continue;
            items.add(new JSONObject(m.toString()).put("Exchange", exchange).put("Favorite", fav ? 1 : 0)
                    .put("ImageUrl", host + "/img/chart.png?market=" + m.getString("Market")));
        }
        return items;
    }

    /**
     * The exchange's signals of the last maxAge minutes, newest first, each with its DateTime.
     */
    List<JSONObject> Signals(int exchange, int maxAge) throws JSONException
    {
        List<JSONObject> items = new ArrayList<>();
        for(JSONObject s : List(Exchange(exchange).getJSONArray("Signals")))
            if(s.getInt("Age") <= maxAge)
                items.add(new JSONObject(s.toString()).put("DateTime", Ago(s)));
        items.sort(Comparator.comparingInt(s -> s.optInt("Age")));
        return items;
    }

    /**
     * The signals list: buy/sell filter, each quote's minimum as an amount (type 1) or as a percent
     * of Volume24 (type 0), favourites only, and newest or largest first.
     */
    List<JSONObject> Signals(Map<String, String> p, String token) throws JSONException
    {
        int exchange = Int(p, "Exchange");
        int filter = Int(p, "FilterBuyOrSell");
        List<JSONObject> items = new ArrayList<>();
        for(JSONObject s : Signals(exchange, MINUTES_7D))
        {
            if(filter != -1 && s.getInt("Buy") != filter)
                continue;
            if("1".equals(p.get("Favorite")) && !IsFavorite(token, exchange, s.getString("Market")))
                continue;

            String quote = s.getString("Pair");
            String suffix = quote.equals("BTC") ? "" : quote.equals("ETH") ? "ETH" : "USD";
            double min = Double.parseDouble(p.get("MinVolume" + suffix));
            String type = p.get("MinVolumeType" + (suffix.length() == 0 ? "BTC" : suffix));
            double volume = "1".equals(type) ? s.getDouble("Volume") : s.getDouble("Volume") * 100 / s.getDouble("Volume24");
            if(volume < min)
                continue;
            items.add(s);
        }
        if("0".equals(p.get("SortByDateOrVolume")))
            items.sort(Comparator.comparingDouble((JSONObject s) -> s.optDouble("Volume")).reversed());
        for(JSONObject s : items)
            s.remove("Age");
        return items;
    }

    List<JSONObject> Orders(String market) throws JSONException
    {
        List<JSONObject> items = new ArrayList<>();
        for(JSONObject g : List(Data.getJSONArray("OrdersBig")))
            if(g.getString("Market").equals(market))
                for(JSONObject o : List(g.getJSONArray("Items")))
                    items.add(new JSONObject().put("DateTime", Ago(o)).put("Percent", o.getInt("Percent"))
                            .put("Volume", o.getDouble("Volume")).put("Price", o.getDouble("Price")));
        return items;
    }

    /**
     * One market with its signals of 2 days (Period 0) or 7 days (Period 1), its big orders and the
     * token's favourite flag.
     */
    JSONObject Signal(Map<String, String> p, String token, String host) throws JSONException
    {
        String market = p.get("Market");
        String pair = p.get("Pair");
        for(JSONObject chart : Charts(p, token, host))
        {
            if(!chart.getString("Market").equals(market) || !chart.getString("Pair").equals(pair))
                continue;
            JSONArray signals = new JSONArray();
            for(JSONObject s : Signals(Int(p, "Exchange"), Int(p, "Period") == 1 ? MINUTES_7D : MINUTES_2D))
                if(s.getString("Market").equals(market) && s.getString("Pair").equals(pair))
                    signals.put(s);
            return chart.put("Signals", signals).put("OrdersBig", new JSONArray(Orders(market)));
        }
        return null;
    }

    /**
     * The data's trades and those added since, newest first.
     */
    List<JSONObject> BTCSignals() throws JSONException
    {
        List<JSONObject> trades = new ArrayList<>();
        long now = System.currentTimeMillis();
        for(JSONObject t : List(Data.getJSONArray("BTCSignals")))
            trades.add(new JSONObject(t.toString()).put("Time", now - t.getLong("Age") * 60000L));
        trades.addAll(NewTrades);
        trades.sort(Comparator.comparingLong((JSONObject t) -> t.optLong("Time")).reversed());

        List<JSONObject> items = new ArrayList<>();
        for(JSONObject t : trades)
            items.add(new JSONObject().put("Price", t.getDouble("Price")).put("Volume", t.getDouble("Volume"))
                    .put("Side", t.getInt("Side")).put("DateTime", DateTime(t.getLong("Time"))));
        return items;
    }

    /**
     * Profit per market after its signal, newest first.
     */
    List<JSONObject> Statistics(int exchange) throws JSONException
    {
        List<JSONObject> stats = List(Exchange(exchange).getJSONArray("Statistics"));
        stats.sort(Comparator.comparingInt(s -> s.optInt("Age")));
        List<JSONObject> items = new ArrayList<>();
        for(JSONObject s : stats)
            items.add(new JSONObject().put("Market", s.getString("Market")).put("DateTime", Ago(s)).put("Rate", s.getDouble("Rate")));
        return items;
    }

    List<JSONObject> OrdersBig() throws JSONException
    {
        List<JSONObject> items = new ArrayList<>();
        for(JSONObject g : List(Data.getJSONArray("OrdersBig")))
            items.add(new JSONObject().put("Market", g.getString("Market")).put("Items", new JSONArray(Orders(g.getString("Market")))));
        return items;
    }

    JSONObject UserSettings(String token)
    {
        return Settings.computeIfAbsent(token, t -> {
            try
            {
                return new JSONObject(Data.getJSONObject("Settings").toString());
            }
            catch (JSONException e)
            {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * The posted names are shorter than the keys: Volume is Vol, VolumeSell is VolS, VolumeBTCSell
     * is VolBTCS, and the BTC groups' Enabled has no suffix (VolBTCBuy, VolBTCS).
     */
    static String PostedName(String key)
    {
        String name = key.replace("VolumeBTCSell", "VolBTCS").replace("VolumeSell", "VolS").replace("Volume", "Vol");
        if(name.startsWith("VolBTC") && name.endsWith("Enabled"))
            name = name.substring(0, name.length() - "Enabled".length());
        return name;
    }

    void SetSettings(String token, Map<String, String> p) throws JSONException
    {
        JSONObject defaults = Data.getJSONObject("Settings");
        JSONObject s = UserSettings(token);
        synchronized (s)
        {
            for(Iterator<String> keys = defaults.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                String value = p.get(PostedName(key));
                if(value == null)
                    continue;
                if(defaults.get(key) instanceof Double)
                    s.put(key, Double.parseDouble(value));
                else
                    s.put(key, Integer.parseInt(value));
            }
        }
    }

    static long IntervalMillis(String interval)
    {
        long n = Long.parseLong(interval.substring(0, interval.length() - 1));
        switch (interval.charAt(interval.length() - 1))
        {
            case 'm': return n * 60000L;
            case 'h': return n * 3600000L;
            case 'd': return n * 86400000L;
            case 'w': return n * 7 * 86400000L;
            // Binance also accepts seconds (1s) and months (1M); here any other suffix throws and
            // the request gets a 400.
            default: throw new IllegalArgumentException("interval " + interval);
        }
    }

    /**
     * The last limit candles in Binance's array form, the newest one open now.
     */
    JSONArray Klines(String symbol, String interval, int limit) throws JSONException
    {
        JSONArray candles = Data.getJSONObject("Klines").getJSONObject(symbol).getJSONArray(interval);
        long step = IntervalMillis(interval);
        // Aligning to epoch multiples of the step matches Binance for minutes, hours and days, but
        // not for weeks: Binance starts weeks on Monday, while these week candles start on
        // Thursday, the weekday of the epoch.
        long open = System.currentTimeMillis() / step * step - (candles.length() - 1) * step;
        JSONArray res = new JSONArray();
        for(int i = 0; i < candles.length(); i++, open += step)
        {
            if(i < candles.length() - limit)
                continue;
            JSONArray c = candles.getJSONArray(i);
            // Each candle has 8 elements, where Binance sends 12 (it adds the trade count, the
            // taker buy base and quote volumes and an ignored field); the quote volume here is
            // volume times close, not a sum over the trades.
            res.put(new JSONArray().put(open).put(String.valueOf(c.getDouble(0))).put(String.valueOf(c.getDouble(1)))
                    .put(String.valueOf(c.getDouble(2))).put(String.valueOf(c.getDouble(3))).put(String.valueOf(c.getDouble(4)))
                    .put(open + step - 1).put(String.valueOf(c.getDouble(4) * c.getDouble(3))));
        }
        return res;
    }
}
