/*
 * Builds parameter lists for the signal service's HTTP endpoints and turns the JSON those
 * endpoints describe into plain holder objects. Each Get/Set/Check method puts a Token pair first,
 * appends its filters as string pairs, and returns whatever Framework.SendRequest gives back for
 * that endpoint. Most requests read the exchange from the shared static pharosApp.Exchange when
 * they run. SetFavorite and GetSignalData take the exchange as an argument instead. The
 * Deserialize methods take JSON that has already been parsed and are all-or-nothing: a missing key
 * or a wrong type is logged under "CreateJsonExc" and the method returns null, never a partial
 * result.
 */
package welrorex.pharos;

import android.util.Log;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SignalsCharts {
    /**
     * One BTC signal row as filled by DeserializeBTCSignals. DateTime holds the text returned by
     * Framework.FormatDate, not the raw JSON value.
     */
    static class BTCSignal{
        public double Price = 0;
        public double Volume = 0;
        public boolean Side = false;
        public String DateTime;
    }

    // Получить графики сигналов
    public static String GetSignalsCharts(String token, int PairId, String Favorites ) {
        // The pairs are sent in the order Token, Exchange, Pair, Favorites. Exchange is read from
        // pharosApp.Exchange at call time, so changing that field beforehand changes which
        // exchange is requested.
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("Token", token));
        params.add(new Pair<String, String>("Exchange", String.valueOf(pharosApp.Exchange)));
        params.add(new Pair<String, String>("Pair", String.valueOf(PairId)));
        params.add(new Pair<String, String>("Favorites", Favorites));
        return Framework.SendRequest("https://api.signal-tools.example/api/v2/app/charts", params);
    }

    /**
     * Sends only the token, with no Exchange pair, unlike the coin requests.
     */
    public static String GetBTCSignals(String token ) {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("Token", token));

        return Framework.SendRequest("https://api.signal-tools.example/api/v2/app/btcsignals", params);
    }




    /**
     * Builds the same single-token request as GetBTCSignals but targets the btcsignalslast
     * endpoint.
     */
    public static String GetBTCLastSignals(String token ) {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("Token", token));

        return Framework.SendRequest("https://api.signal-tools.example/api/v2/app/btcsignalslast", params);
    }

    /**
     * Sends the token and the current pharosApp.Exchange, and is the only request here on the v4
     * path.
     */
    public static String GetCoinLastSignals(String token ) {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("Token", token));
        params.add(new Pair<String, String>("Exchange", String.valueOf(pharosApp.Exchange)));
        return Framework.SendRequest("https://api.signal-tools.example/api/v4/app/signalslast", params);
    }

    // Получить все сигналы
    public static String GetCoinSignals(String token, int SortByDateOrVolume, int FilterBuyOrSell, float MinVolume, int MinVolumeTypeBTC, float MinVolumeETH, int MinVolumeTypeETH, int MinVolumeUSD, int MinVolumeTypeUSD, int Favorite ) {
        // Each filter argument becomes a string pair named after it. String.valueOf(float) gives
        // decimal text, so MinVolume 2f is sent as "2.0", while an int such as MinVolumeUSD 500 is
        // sent as "500".
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("Token", token));
        params.add(new Pair<String, String>("Exchange", String.valueOf(pharosApp.Exchange)));
        params.add(new Pair<String, String>("SortByDateOrVolume", String.valueOf(SortByDateOrVolume)));
        params.add(new Pair<String, String>("FilterBuyOrSell", String.valueOf(FilterBuyOrSell)));
        params.add(new Pair<String, String>("MinVolume", String.valueOf(MinVolume)));
        params.add(new Pair<String, String>("MinVolumeTypeBTC", String.valueOf(MinVolumeTypeBTC)));
        params.add(new Pair<String, String>("MinVolumeETH", String.valueOf(MinVolumeETH)));
        params.add(new Pair<String, String>("MinVolumeTypeETH", String.valueOf(MinVolumeTypeETH)));
        params.add(new Pair<String, String>("MinVolumeUSD", String.valueOf(MinVolumeUSD)));
        params.add(new Pair<String, String>("MinVolumeTypeUSD", String.valueOf(MinVolumeTypeUSD)));
        params.add(new Pair<String, String>("Favorite", String.valueOf(Favorite)));
        return Framework.SendRequest("https://api.signal-tools.example/api/v2/app/signals", params);
    }

    // статистика
    public static String GetStatisticsLast(String token ) {
        // Builds the same Token plus Exchange list as GetStatistics and differs from it only in
        // the endpoint.
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("Token", token));
        params.add(new Pair<String, String>("Exchange", String.valueOf(pharosApp.Exchange)));
        return Framework.SendRequest("https://api.signal-tools.example/api/v2/app/getstatisticslast", params);
    }


    // статистика
    public static String GetStatistics(String token ) {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("Token", token));
        params.add(new Pair<String, String>("Exchange", String.valueOf(pharosApp.Exchange)));
        return Framework.SendRequest("https://api.signal-tools.example/api/v2/app/getstatistics", params);
    }

    // Добавить/удалить избранное
    public static String SetFavorite(String token, String Market, String Pair, String Add, int Exchange ) {
        // The exchange comes from the Exchange argument rather than pharosApp.Exchange, so a
        // favorite can be set for an exchange other than the current one. Add is forwarded exactly
        // as given.
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("Token", token));
        params.add(new Pair<String, String>("Exchange", String.valueOf(Exchange)));
        params.add(new Pair<String, String>("Market", Market));
        params.add(new Pair<String, String>("Pair", Pair));
        params.add(new Pair<String, String>("Add", Add));
        return Framework.SendRequest("https://api.signal-tools.example/api/v3/app/favorite", params);
    }


    // Список избранного
    public static String CheckFavorite(String token, String market ) {
        // Sends the market together with the current pharosApp.Exchange.
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("Token", token));
        params.add(new Pair<String, String>("Exchange", String.valueOf(pharosApp.Exchange)));
        params.add(new Pair<String, String>("Market", market));
        return Framework.SendRequest("https://api.signal-tools.example/api/v2/app/favoriteuser", params);
    }


    /**
     * Like the BTC requests, this sends only the token.
     */
    public static String GetOrdersBig(String token ) {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("Token", token));
        return Framework.SendRequest("https://api.signal-tools.example/api/v2/app/ordersbig", params);
    }




    /**
     * One card of the charts list, filled by DeserializeSignalsCharts. WallsRate is the only field
     * not read from JSON: it is computed from WallsCount and Count.
     */
    static class SignalChart{
        public int Exchange;
        public int ID;
        public String Market;
        public String Pair = "";
        public String ImageUrl = "";
        public double Price = 0;
        public double Volume = 0;
        public double Volume24 = 0;
        public double AvgPrice = 0;
        public double AvgPriceRate = 0;
        public int Favorite = 0;
        public int Count = 0;
        public int WallsCount = 0;
        public double WallsRate = 0;
        public double SignalsRate = 0;
        public double SignalsRateTotal = 0;
        public double SignalsRateTotal7d = 0;
    }

    /**
     * Reads Price, Volume, Side and DateTime from every object. An empty array gives an empty
     * list. Only JSONException is caught, so Arr must not be null.
     */
    static ArrayList<BTCSignal> DeserializeBTCSignals(JSONArray Arr) {
        ArrayList<BTCSignal> items = new ArrayList<BTCSignal>();
        try {

            for (int i = 0; i < Arr.length(); i++) {
                BTCSignal item = new BTCSignal();
                item.Price = Arr.getJSONObject(i).getDouble("Price");
                item.Volume = Arr.getJSONObject(i).getDouble("Volume");
                // Only 1 maps to true; 0, 2 or any other integer gives false.
                item.Side = Arr.getJSONObject(i).getInt("Side") == 1;
                item.DateTime = Framework.FormatDate(Arr.getJSONObject(i).getString("DateTime"));

                // The list grows by one on every pass, so i always equals its current size and
                // this call appends in array order.
                items.add(i, item);
            }
        } catch (JSONException e) {
            Log.e("CreateJsonExc", e.toString());
            return null;
        }
        return items;
    }



    static class SignalDataItem{
        public String Market;
        public String Pair;
        public double Volume = 0;
        public double Volume24 = 0;
        public double Price = 0;
        public double PriceChange = 0;
        public String DateTime = "";
        public int Buy = 0;
    }

    /**
     * Every listed key is required in every object; a single missing one makes the whole method
     * return null.
     */
    static ArrayList<SignalChart> DeserializeSignalsCharts(JSONArray Arr) {
        ArrayList<SignalChart> items = new ArrayList<SignalChart>();
        try {
            for (int i = 0; i < Arr.length(); i++) {

                SignalChart item = new SignalChart();
                item.Exchange = Arr.getJSONObject(i).getInt("Exchange");
                item.ID = Arr.getJSONObject(i).getInt("ID");
                item.Market = Arr.getJSONObject(i).getString("Market");
                item.Pair = Arr.getJSONObject(i).getString("Pair");
                item.ImageUrl = Arr.getJSONObject(i).getString("ImageUrl");
                item.AvgPrice = Arr.getJSONObject(i).getDouble("AvgPrice");
                item.AvgPriceRate = Arr.getJSONObject(i).getDouble("AvgPriceRate");
                item.Price = Arr.getJSONObject(i).getDouble("Price");
                item.Volume = Arr.getJSONObject(i).getDouble("Volume");
                item.Volume24 = Arr.getJSONObject(i).getDouble("Volume24");
                item.Favorite = Arr.getJSONObject(i).getInt("Favorite");
                item.Count = Arr.getJSONObject(i).getInt("Count");
                item.WallsCount = Arr.getJSONObject(i).getInt("WallsCount");
                // The cast makes this a floating-point division; with two ints the result would
                // truncate to 0. Example: WallsCount 3 and Count 12 give 0.25.
                item.WallsRate = (double)item.WallsCount / item.Count;
                item.SignalsRate = Arr.getJSONObject(i).getDouble("SignalsRate");
                item.SignalsRateTotal = Arr.getJSONObject(i).getDouble("SignalsRateTotal");
                item.SignalsRateTotal7d = Arr.getJSONObject(i).getDouble("SignalsRateTotal7d");

                items.add(i, item);
            }
        } catch (JSONException e) {
            Log.e("CreateJsonExc", e.toString());
            return null;
        }
        return items;
    }


    /**
     * Unlike the nested signals in DeserializeSignal, these entries also get Market and Pair from
     * each object.
     */
    static ArrayList<SignalDataItem> DeserializeSignals(JSONArray Arr) {
        ArrayList<SignalDataItem> items = new ArrayList<SignalDataItem>();
        try {

            for (int i = 0; i < Arr.length(); i++) {
                SignalDataItem item = new SignalDataItem();
                item.Market = Arr.getJSONObject(i).getString("Market");
                item.Pair = Arr.getJSONObject(i).getString("Pair");
                item.Price = Arr.getJSONObject(i).getDouble("Price");
                item.PriceChange = Arr.getJSONObject(i).getDouble("PriceChange");
                item.Volume = Arr.getJSONObject(i).getDouble("Volume");
                item.Volume24 = Arr.getJSONObject(i).getDouble("Volume24");
                item.Buy = Arr.getJSONObject(i).getInt("Buy");
                item.DateTime = Framework.FormatDate(Arr.getJSONObject(i).getString("DateTime"));

                items.add(i, item);
            }
        } catch (JSONException e) {
            Log.e("CreateJsonExc", e.toString());
            return null;
        }
        return items;
    }

    /**
     * Detail for one pair, built by DeserializeSignal with nested Signals and Orders lists. The
     * Exchange default of 1 is overwritten whenever parsing succeeds.
     */
    static class SignalItem{
        public int Exchange = 1;
        public String Market;
        public String Pair;
        public String ImageUrl = "";
        public double Price = 0;
        public double Volume = 0;
        public double Volume24 = 0;
        public double AvgPrice = 0;
        public double AvgPriceRate = 0;
        public int Count = 0;
        public int WallsCount = 0;
        public int Favorite = 0;
        public ArrayList<SignalDataItem> Signals;
        public ArrayList<OrderBigItemData> Orders;
    }

    /**
     * Any Exception is caught here, not just JSONException, so a null Obj also ends in a logged
     * error and a null return.
     */
    static SignalItem DeserializeSignal(JSONObject Obj) {
        SignalItem item = new SignalItem();
        try {
            item.Exchange = Obj.getInt("Exchange");
            item.Market = Obj.getString("Market");
            item.Pair = Obj.getString("Pair");
            item.ImageUrl = Obj.getString("ImageUrl");
            item.AvgPrice = Obj.getDouble("AvgPrice");
            item.AvgPriceRate = Obj.getDouble("AvgPriceRate");
            item.Price = Obj.getDouble("Price");
            item.Volume = Obj.getDouble("Volume");
            item.Volume24 = Obj.getDouble("Volume24");
            item.Count = Obj.getInt("Count");
            item.WallsCount = Obj.getInt("WallsCount");
            item.Favorite = Obj.getInt("Favorite");

            item.Signals = new ArrayList<SignalDataItem>();
            JSONArray signals = Obj.getJSONArray("Signals");
            for(int i=0; i<signals.length(); i++){
                // Nested entries set no Market or Pair, so those fields stay null; code that shows
                // them must take the values from the parent item.
                SignalDataItem signal = new SignalDataItem();
                signal.Buy = signals.getJSONObject(i).getInt("Buy");
                signal.Price = signals.getJSONObject(i).getDouble("Price");
                signal.PriceChange = signals.getJSONObject(i).getDouble("PriceChange");
                signal.Volume = signals.getJSONObject(i).getDouble("Volume");
                signal.Volume24 = signals.getJSONObject(i).getDouble("Volume24");
                signal.DateTime = Framework.FormatDate(signals.getJSONObject(i).getString("DateTime"));
                item.Signals.add(signal);
            }

            item.Orders = new ArrayList<OrderBigItemData>();
            // The JSON key is "OrdersBig", but the list is stored in Orders. getInt truncates a
            // fractional number, so a Volume of 12.9 becomes 12.
            JSONArray orders = Obj.getJSONArray("OrdersBig");
            for(int i=0; i<orders.length(); i++){
                OrderBigItemData o = new OrderBigItemData();
                o.DateTime = Framework.FormatDate(orders.getJSONObject(i).getString("DateTime"));
                o.Percent = orders.getJSONObject(i).getInt("Percent");
                o.Volume = orders.getJSONObject(i).getInt("Volume");
                o.Price = orders.getJSONObject(i).getDouble("Price");
                item.Orders.add(o);
            }
        } catch (Exception e) {
            Log.e("CreateJsonExc", e.toString());
            return null;
        }
        return item;
    }

    /**
     * One statistics point, built by DeserializeStatistics: a market, a formatted date and a rate.
     */
    static class StatisticsItem{
        public String Market;
        public String DateTime;
        public double Rate = 0;
    }



    /**
     * Requires Market, DateTime and Rate in every object; any failure returns null, as in the
     * other deserializers.
     */
    static ArrayList<StatisticsItem> DeserializeStatistics(JSONArray Arr) {
        ArrayList<StatisticsItem> items = new ArrayList<StatisticsItem>();
        try {
            for (int i = 0; i < Arr.length(); i++) {
                StatisticsItem item = new StatisticsItem();
                item.Market = Arr.getJSONObject(i).getString("Market");
                item.DateTime = Framework.FormatDate(Arr.getJSONObject(i).getString("DateTime"));
                item.Rate = Arr.getJSONObject(i).getDouble("Rate");
                items.add(i, item);
            }
        } catch (JSONException e) {
            Log.e("CreateJsonExc", e.toString());
            return null;
        }
        return items;
    }


    /**
     * Groups the big-order entries of a single market under that market's name.
     */
    static class OrderBigItem{
        public String Market = "";
        public List<OrderBigItemData> Items;
    }

    /**
     * Price is a boxed Double, while Volume and Percent are ints.
     */
    static class OrderBigItemData{
        public int Volume = 0;
        public Double Price = 0.0;
        public int Percent = 0;
        public String DateTime;
    }

    /**
     * Parses a two-level array: an outer entry per market and an inner "Items" array. A failure
     * inside any inner entry also discards every market already read and returns null.
     */
    static ArrayList<OrderBigItem> DeserializeOrdersBig(JSONArray Arr) {
        ArrayList<OrderBigItem> items = new ArrayList<OrderBigItem>();
        try {
            for (int i = 0; i < Arr.length(); i++) {
                OrderBigItem item = new OrderBigItem();
                item.Items = new ArrayList<OrderBigItemData>();
                item.Market = Arr.getJSONObject(i).getString("Market");
                JSONArray arr = Arr.getJSONObject(i).getJSONArray("Items");
                for(int j=0; j<arr.length(); j++)
                {
                    OrderBigItemData itemI = new OrderBigItemData();
                    itemI.DateTime = Framework.FormatDate(arr.getJSONObject(j).getString("DateTime"));
                    itemI.Percent = arr.getJSONObject(j).getInt("Percent");
                    itemI.Volume = arr.getJSONObject(j).getInt("Volume");
                    itemI.Price = arr.getJSONObject(j).getDouble("Price");
                    item.Items.add(itemI);
                }
                items.add(i, item);
            }
        } catch (JSONException e) {
            Log.e("CreateJsonExc", e.toString());
            return null;
        }
        return items;
    }


    // Получить сигнал
    public static String GetSignalData(String token, String Market, String Pair, int Exchange, int Period ) {
        // Exchange comes from the argument, and Period is sent as its decimal string, for example
        // 7 becomes "7".
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("Token", token));
        params.add(new Pair<String, String>("Exchange", String.valueOf(Exchange)));
        params.add(new Pair<String, String>("Market", Market));
        params.add(new Pair<String, String>("Pair", Pair));
        params.add(new Pair<String, String>("Period", String.valueOf(Period)));
        return Framework.SendRequest("https://api.signal-tools.example/api/v3/app/signal", params);
    }




}
