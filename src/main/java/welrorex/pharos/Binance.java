/*
 * Requests recent BTC/USDT candles from the exchange's klines endpoint, and declares a holder for
 * one candle.
 */
package welrorex.pharos;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Binance
{
    public static String GetCandles(String Type)
    {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("symbol", "BTCUSDT"));
        params.add(new Pair<String, String>("interval", Type));
        // Type is passed through unchanged as the interval. The limit caps the answer at 70
        // candles.
        params.add(new Pair<String, String>("limit", String.valueOf(70)));

        return Framework.SendRequestExchange("https://api.binance.com/api/v1/klines",params);
    }

    static class Candle
    {
        public int Open = 0;
        public int Close = 0;
        public int High = 0;
        public int Low = 0;
        public int Volume = 0;
        public Date OpenTime;
        public Date CloseTime;
    }

}
