package welrorex.pharos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The BTC signals, the statistics and their help screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BTCSignalsAndStatisticsTest
{
    static View Row(RecyclerView list, int count) throws Exception
    {
        Host.Until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void BTCSignalsJob() throws Exception
    {
        MainActivity main = Host.Launch().get();
        shadowOf(main).clickMenuItem(R.id.action_btc_signals);
        BTCSignalsActivity btc = Host.Next(main);
        RecyclerView list = btc.findViewById(R.id.BTCSignalsRecycler);
        View first = Row(list, 6);
        assertEquals("$43210", Host.Text(first, R.id.BTCAlertPriceText));
        assertEquals("12 / мин", Host.Text(first, R.id.BTCAlertVolText));
        assertEquals(ContextCompat.getColor(btc, R.color.colorGreen), ((TextView) first.findViewById(R.id.BTCAlertVolText)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(btc, R.color.colorRed), ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.BTCAlertVolText)).getCurrentTextColor());

        // A trade that reaches the backend now shows at the next poll.
        Host.Stub.AddBTCTrade(44005.75, 77.3, 0);
        assertEquals("$44005", Host.Text(Row(list, 7), R.id.BTCAlertPriceText));

        shadowOf(btc).clickMenuItem(R.id.action_help);
        Intent help = shadowOf(btc).getNextStartedActivity();
        assertEquals(DescriptionActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(3, help.getIntExtra("Type", 0));
        btc.onBackPressed();

        // A screen destroyed without back, as on rotation, polls no more.
        ActivityController<BTCSignalsActivity> rotated = Robolectric.buildActivity(BTCSignalsActivity.class).setup();
        Row(rotated.get().findViewById(R.id.BTCSignalsRecycler), 7);
        Object last = rotated.get().tRequest;
        rotated.pause().stop().destroy();
        long end = System.currentTimeMillis() + 6000;
        Host.Until(() -> System.currentTimeMillis() > end);
        assertSame(last, rotated.get().tRequest);
    }

    @Test
    public void StatisticsJob() throws Exception
    {
        MainActivity main = Host.Launch().get();
        shadowOf(main).clickMenuItem(R.id.action_statistics);
        StatisticsActivity stats = Host.Next(main);
        View first = Row(stats.findViewById(R.id.StatisticsRecycler), 4);
        assertEquals("LINK, профит 3.8%", Host.Text(first, R.id.StatisticsTextView));

        // A row opens its signal screen only while the purchase flag is set.
        first.performClick();
        assertNull(shadowOf(stats).getNextStartedActivity());
        pharosApp.IsActive = true;
        try
        {
            first.performClick();
        }
        finally
        {
            pharosApp.IsActive = false;
        }
        Intent signal = shadowOf(stats).getNextStartedActivity();
        assertEquals(SignalActivity.class.getName(), signal.getComponent().getClassName());
        assertEquals("LINK", signal.getStringExtra("Market"));
        assertEquals("BTC", signal.getStringExtra("Pair"));

        // Help shows the statistics' text, and its up arrow closes it.
        shadowOf(stats).clickMenuItem(R.id.action_help);
        DescriptionActivity help = Host.Next(stats);
        assertTrue(Host.Text(help.getWindow().getDecorView(), R.id.DescriptionTextView).startsWith("Статистика"));
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }

    @Test
    public void DeserializersNeedEveryKey() throws Exception
    {
        Host.Start();
        JSONArray signals = new JSONObject(SignalsCharts.GetCoinSignals("rules", 1, -1, 0, 1, 0, 1, 0, 1, 0)).getJSONArray("Items");
        JSONArray btc = new JSONObject(SignalsCharts.GetBTCSignals("rules")).getJSONArray("Items");
        JSONArray stats = new JSONObject(SignalsCharts.GetStatistics("rules")).getJSONArray("Items");
        assertEquals(11, SignalsCharts.DeserializeSignals(signals).size());

        signals.getJSONObject(3).remove("PriceChange");
        btc.getJSONObject(2).remove("Side");
        stats.getJSONObject(1).remove("Rate");
        assertNull(SignalsCharts.DeserializeSignals(signals));
        assertNull(SignalsCharts.DeserializeBTCSignals(btc));
        assertNull(SignalsCharts.DeserializeStatistics(stats));

        assertEquals(0, SignalsCharts.DeserializeSignals(new JSONArray()).size());
        assertEquals(0, SignalsCharts.DeserializeBTCSignals(new JSONArray()).size());
        assertEquals(0, SignalsCharts.DeserializeStatistics(new JSONArray()).size());
    }
}
