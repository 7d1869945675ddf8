/*
 * Drives the main screen under Robolectric. MainScreenJob launches the app, checks the stored
 * token and four formatted rows, and toggles a row's favourite while following the backend's count
 * of favourites. It then opens a row's signal screen, hands that screen's result back to the main
 * screen, and relaunches. Row, IsFav and FavoriteCount are the helpers those steps share. The two
 * other tests work without the list: one feeds backend JSON with a key removed to the
 * deserializers, and the other binds a SignalsChartsAdapter by hand to pin its number formats and
 * how it clears images.
 */
package welrorex.pharos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The main screen: the token, the rows, the favourite button, and a row's signal screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
    static View Row(RecyclerView list, int position) throws Exception
    {
        // A row that is off screen has no view holder until the list lays it out, so the list is
        // scrolled first and the holder is read only after the Host.Until condition sees it.
        list.scrollToPosition(position);
        Host.Until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean IsFav(View row)
    {
        // Robolectric's drawable shadow records the resource a drawable was created from, so a row
        // counts as favourite only when its button shows ic_fav_act; any other icon reads as not
        // favourite.
        return shadowOf(((ImageView) row.findViewById(R.id.FavoriteButton)).getDrawable()).getCreatedFromResId() == R.drawable.ic_fav_act;
    }

    static int FavoriteCount() throws Exception
    {
        // Counts the Items the backend answers for the app token with the arguments 0 and "1". The
        // test reads this count as the number of favourites, which must go to 1 and back to 0 as
        // the button is pressed twice.
        return new JSONObject(SignalsCharts.GetSignalsCharts(pharosApp.Token, 0, "1")).getJSONArray("Items").length();
    }

    @Test
    public void MainScreenJob() throws Exception
    {
        MainActivity main = Host.Launch().get();
        String token = pharosApp.Token;
        // The launch must leave a 36-character token in pharosApp that matches the one saved under
        // "Token" in PHAROS_PREFERENCES; the relaunch at the end checks that it stays the same.
        assertEquals(36, token.length());
        assertEquals(token, main.getSharedPreferences("PHAROS_PREFERENCES", Context.MODE_PRIVATE).getString("Token", ""));
        Host.Until(() -> main.findViewById(R.id.MainContainerCharts).getVisibility() == View.VISIBLE);

        RecyclerView list = main.findViewById(R.id.ChartsRecycler);
        // The backend answers four charts. Row 0 is a BTC pair and row 3 a USDT pair, whose
        // amounts are formatted differently, e.g. "152.37 btc" against "1 284.5 k usdt".
        assertEquals(4, list.getAdapter().getItemCount());
        View eth = Row(list, 0);
        assertEquals("ETH", Host.Text(eth, R.id.MarketTextView));
        assertEquals("/ BTC", Host.Text(eth, R.id.PairTextView));
        assertEquals("152.37 btc", Host.Text(eth, R.id.TotalTextView));
        assertEquals("4821 btc", Host.Text(eth, R.id.Vol24TextView));
        assertEquals("0.03398000", Host.Text(eth, R.id.AvgTextView));
        assertEquals("3 / 12", Host.Text(eth, R.id.WallsTextView));
        View sol = Row(list, 3);
        assertEquals("1 284.5 k usdt", Host.Text(sol, R.id.TotalTextView));
        assertEquals("48 231 k usdt", Host.Text(sol, R.id.Vol24TextView));

        // The favourite button: the icon, the item and the stand-in follow each press.
        sol.findViewById(R.id.FavoriteButton).performClick();
        assertEquals(true, IsFav(sol));
        // An exception from the request counts as "not yet", so a failed or slow call keeps the
        // wait going instead of ending the test.
        Host.Until(() -> { try { return FavoriteCount() == 1; } catch (Exception e) { return false; } });
        sol.findViewById(R.id.FavoriteButton).performClick();
        // The icon flips back at once on the second press, before the backend count is checked.
        assertEquals(false, IsFav(sol));
        Host.Until(() -> { try { return FavoriteCount() == 0; } catch (Exception e) { return false; } });

        // A row opens its signal screen; the favourite set there comes back to the row.
        Row(list, 0).performClick();
        // Robolectric records started activities instead of running them, so the intent is taken
        // from the shadow and checked for the row's market, pair and exchange 1.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SignalActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("ETH", opened.intent.getStringExtra("Market"));
        assertEquals("BTC", opened.intent.getStringExtra("Pair"));
        assertEquals(1, opened.intent.getIntExtra("Exchange", 0));

        // The signal screen is built from that same intent, and the menu click waits until its
        // Item is set.
        SignalActivity signal = Robolectric.buildActivity(SignalActivity.class, opened.intent).setup().get();
        Host.Until(() -> signal.Item != null);
        shadowOf(signal).clickMenuItem(R.id.action_fav);
        Host.Until(() -> signal.Item.Favorite == 1);
        signal.onBackPressed();
        // receiveResult hands the signal screen's result code and intent to the main screen as if
        // that screen had returned. Row 0's icon turning active then shows that the main screen
        // applied the favourite it was given.
        shadowOf(main).receiveResult(opened.intent, shadowOf(signal).getResultCode(), shadowOf(signal).getResultIntent());
        Host.Until(() -> IsFav(list.findViewHolderForAdapterPosition(0).itemView));
        assertEquals(1, FavoriteCount());

        // The next start reuses the token.
        main.finish();
        // A second launch after finish must leave pharosApp.Token equal to the token from the
        // first launch.
        Host.Launch();
        assertEquals(token, pharosApp.Token);
    }

    @Test
    public void DeserializersNeedEveryKey() throws Exception
    {
        Host.Start();
        // Takes the first chart item answered for the token "rules"; parsed whole, it gives
        // WallsRate 0.25.
        JSONObject chart = new JSONObject(SignalsCharts.GetSignalsCharts("rules", 0, "0")).getJSONArray("Items").getJSONObject(0);
        assertEquals(0.25, SignalsCharts.DeserializeSignalsCharts(new JSONArray().put(chart)).get(0).WallsRate, 1e-9);
        chart.remove("SignalsRateTotal7d");
        // Removing the single key SignalsRateTotal7d makes the deserializer return null for the
        // whole list, not a list without that item.
        assertNull(SignalsCharts.DeserializeSignalsCharts(new JSONArray().put(chart)));

        JSONObject signal = new JSONObject(SignalsCharts.GetSignalData("rules", "ETH", "BTC", 1, 0));
        assertEquals(3, SignalsCharts.DeserializeSignal(signal).Signals.size());
        signal.getJSONArray("OrdersBig").getJSONObject(0).remove("Percent");
        // One missing Percent in the first OrdersBig entry likewise makes DeserializeSignal return
        // null, though the same object gave three Signals before.
        assertNull(SignalsCharts.DeserializeSignal(signal));
    }

    @Test
    public void AdapterNumberFormats() throws Exception
    {
        Host.Start();
        Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
        SignalsCharts.SignalChart eth = new SignalsCharts.SignalChart();
        eth.Market = "LTC";
        eth.Pair = "ETH";
        eth.Volume = 1234.567;
        eth.Volume24 = 99999.5;
        SignalsCharts.SignalChart usd = new SignalsCharts.SignalChart();
        usd.Market = "DOT";
        usd.Pair = "USDT";
        usd.Volume = 12345;
        usd.Volume24 = 12999;

        ArrayList<SignalsCharts.SignalChart> items = new ArrayList<>();
        items.add(eth);
        items.add(usd);
        // The adapter gets two hand-built charts, one quoted in ETH and one in USDT. Each is bound
        // to a fresh holder, so nothing from the first bind carries into the second.
        SignalsChartsAdapter adapter = new SignalsChartsAdapter(items, ctx, 1080);
        RecyclerView parent = new RecyclerView(ctx);
        parent.setLayoutManager(new LinearLayoutManager(ctx));
        String[] total = new String[2], vol24 = new String[2];
        for(int i = 0; i < 2; i++)
        {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            total[i] = Host.Text(holder.itemView, R.id.TotalTextView);
            vol24[i] = Host.Text(holder.itemView, R.id.Vol24TextView);
        }
        // Worked values the adapter must produce: 1234.567 gives "1234.57 eth" and 99999.5 gives
        // "100000 eth"; for the USDT row, 12345 gives "12.35 k usdt" and 12999 gives "12 k usdt".
        assertEquals("1234.57 eth", total[0]);
        assertEquals("100000 eth", vol24[0]);
        assertEquals("12.35 k usdt", total[1]);
        assertEquals("12 k usdt", vol24[1]);

        // A recycled holder bound to a row with no image shows none.
        eth.ImageUrl = Host.Stub.Url() + "/img/chart.png?market=LTC";
        usd.ImageUrl = "";
        // One holder is bound to row 0 and then reused for row 1. A picture left over from row 0
        // would stay unless the bind for an empty ImageUrl clears it.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        ImageView image = holder.itemView.findViewById(R.id.Image);
        adapter.onBindViewHolder(holder, 0);
        Host.Until(() -> image.getDrawable() != null);
        adapter.onBindViewHolder(holder, 1);
        assertNull(image.getDrawable());
    }
}
