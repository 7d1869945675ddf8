package welrorex.pharos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The calls that no screen makes, through the app's own methods against the stand-in, and the
 * rules of Framework that every call rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest
{
    @Before
    public void SetUp() throws Exception
    {
        Host.Start();
        pharosApp.Token = "calls-" + System.nanoTime();
        pharosApp.Exchange = 1;
    }

    @Test
    public void CallsWithoutScreens() throws Exception
    {
        JSONArray last = new JSONObject(SignalsCharts.GetCoinLastSignals(pharosApp.Token)).getJSONArray("Items");
        ArrayList<SignalsCharts.SignalDataItem> signals = SignalsCharts.DeserializeSignals(last);
        assertEquals(5, signals.size());
        assertEquals("ETH", signals.get(0).Market);

        ArrayList<SignalsCharts.BTCSignal> btc = SignalsCharts.DeserializeBTCSignals(new JSONObject(SignalsCharts.GetBTCLastSignals(pharosApp.Token)).getJSONArray("Items"));
        ArrayList<SignalsCharts.BTCSignal> all = SignalsCharts.DeserializeBTCSignals(new JSONObject(SignalsCharts.GetBTCSignals(pharosApp.Token)).getJSONArray("Items"));
        assertEquals(5, btc.size());
        assertTrue(all.size() > 5);
        assertEquals(all.get(4).Price, btc.get(4).Price, 1e-9);

        ArrayList<SignalsCharts.StatisticsItem> stats = SignalsCharts.DeserializeStatistics(new JSONObject(SignalsCharts.GetStatisticsLast(pharosApp.Token)).getJSONArray("Items"));
        assertEquals("LINK", stats.get(0).Market);

        assertEquals(0, new JSONObject(SignalsCharts.CheckFavorite(pharosApp.Token, "ADA")).getInt("Favorite"));
        SignalsCharts.SetFavorite(pharosApp.Token, "ADA", "ETH", "1", 1);
        assertEquals(1, new JSONObject(SignalsCharts.CheckFavorite(pharosApp.Token, "ADA")).getInt("Favorite"));

        ArrayList<SignalsCharts.OrderBigItem> orders = SignalsCharts.DeserializeOrdersBig(new JSONObject(SignalsCharts.GetOrdersBig(pharosApp.Token)).getJSONArray("Items"));
        assertEquals("ETH", orders.get(0).Market);
        assertEquals(250, orders.get(0).Items.get(0).Volume);

        JSONArray candles = new JSONArray(Binance.GetCandles("1h"));
        assertEquals(5, candles.length());
        assertEquals("43210.9", candles.getJSONArray(4).getString(4));
        assertEquals(3600000L - 1, candles.getJSONArray(4).getLong(6) - candles.getJSONArray(4).getLong(0));
    }

    @Test
    public void FailedCallGivesNull() throws Exception
    {
        List<Pair<String, String>> none = Collections.emptyList();
        assertNull(Framework.SendRequest("https://api.signal-tools.example/api/v9/none", none));

        String server = System.getProperty("pharos.server");
        System.setProperty("pharos.server", "http://127.0.0.1:1");
        try
        {
            assertNull(SignalsCharts.GetBTCSignals(pharosApp.Token));
            assertNull(Binance.GetCandles("1h"));
        }
        finally
        {
            System.setProperty("pharos.server", server);
        }
    }

    @Test
    public void FormatDateAndSetting()
    {
        assertEquals("17.12.2026 09:05", Framework.FormatDate("2026-12-17T09:05:42"));
        assertEquals("вчера", Framework.FormatDate("вчера"));

        System.setProperty("pharos.server", "http://127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080/api/v1/klines", Framework.ServerUrl("https://api.binance.com/api/v1/klines"));
        System.clearProperty("pharos.server");
        assertEquals("https://api.binance.com/api/v1/klines", Framework.ServerUrl("https://api.binance.com/api/v1/klines"));
    }
}
