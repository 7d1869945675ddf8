/*
 * Robolectric tests that open the signals screen from the main screen's menu, change its filters
 * through popups, text inputs and switches, and check both the rows shown and the values saved
 * under PHAROS_PREFERENCES. Every test starts with Open. After each change, Rows is called to wait
 * until no request is pending and the expected row count shows. The expected markets and counts
 * are fixed strings and numbers, so they hold only for one fixed set of signal data.
 * PollsWhileShown checks that Items is replaced while the screen is shown and stays the same after
 * back is pressed.
 */
package welrorex.pharos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The signals list: its saved filters, each change, the polling and a row's signal screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalsListTest
{
    /**
     * Taps the signals menu item, takes the next started activity as the signals screen and waits
     * until its Adapter is set, so callers can touch the list right away.
     */
    static SignalsActivity Open() throws Exception
    {
        MainActivity main = Host.Launch().get();
        shadowOf(main).clickMenuItem(R.id.action_signals);
        SignalsActivity signals = Host.Next(main);
        Host.Until(() -> signals.Adapter != null);
        return signals;
    }

    /**
     * Key names read and seeded through this file must match the ones the activity writes, or the
     * assertions compare against defaults.
     */
    static SharedPreferences Prefs()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PHAROS_PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * Waits for the list to show this many rows and gives the first row's market line.
     */
    static String Rows(SignalsActivity signals, int count) throws Exception
    {
        RecyclerView list = signals.findViewById(R.id.SignalsRecycler);
        // Both conditions are needed: the row count alone could match a stale list while a request
        // is still pending, and row 0 must be bound or the next line reads from a null view
        // holder.
        Host.Until(() -> !signals.bRequestPending && list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(0) != null);
        return Host.Text(list.findViewHolderForAdapterPosition(0).itemView, R.id.CoinSignalMarketText);
    }

    /**
     * Picks an item of the popup menu that the view opens, as a user's tap does.
     */
    static void Pick(SignalsActivity signals, int view, int position)
    {
        signals.findViewById(view).performClick();
        // Reads the most recent popup Robolectric recorded and casts its content to a ListView, so
        // this works only for popups that show a list.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, position, items.getAdapter().getItemId(position));
    }

    @Test
    public void SignalsListJob() throws Exception
    {
        SignalsActivity signals = Open();
        assertEquals("ETH / BTC", Rows(signals, 11));
        RecyclerView list = signals.findViewById(R.id.SignalsRecycler);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("41.20 btc", Host.Text(first, R.id.CoinSignalVolText));
        assertEquals(ContextCompat.getColor(signals, R.color.colorGreen), ((TextView) first.findViewById(R.id.CoinSignalVolText)).getCurrentTextColor());
        assertEquals("0.03412000 (+0.35)", Host.Text(first, R.id.CoinSignalPriceText));

        // Buys only, then the largest volume first, back at the top of the list.
        list.scrollToPosition(4);
        // Popup position 1 of the filter menu is Buy, which is stored as PREF_FILTER_BUYSELL 1.
        Pick(signals, R.id.FilterView, 1);
        assertEquals("Buy", Host.Text(signals.getWindow().getDecorView(), R.id.FilterTextView));
        assertEquals("ETH / BTC", Rows(signals, 5));
        // Sort position 1 puts the largest volume first but is stored as PREF_FILTER_SORT 0, so
        // popup position and stored value do not match one to one.
        Pick(signals, R.id.SortView, 1);
        assertEquals("SOL / USDT", Rows(signals, 5));
        // Checks that the sort scrolled the list back to the top, since it was at position 4
        // before.
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(1, Prefs().getInt("PREF_FILTER_BUYSELL", -1));
        assertEquals(0, Prefs().getInt("PREF_FILTER_SORT", -1));

        // A BTC minimum with a comma, then as a percent of the 24 h volume.
        ((EditText) signals.findViewById(R.id.MinVolumeInput)).setText("40,5");
        // Asserted right after setText, so the value is saved on each text change; the comma in
        // "40,5" is read as a decimal point and gives 40.5.
        assertEquals(40.5f, Prefs().getFloat("PREF_FILTER_MINVOLUME", 0), 1e-6);
        Rows(signals, 3);
        ((Switch) signals.findViewById(R.id.VolumeTypeSwitch)).setChecked(false);
        assertEquals("%", Host.Text(signals.getWindow().getDecorView(), R.id.VolumeTypeTextView));
        // Switching the volume type to percent leaves one row whose volume is at least 40.5
        // percent of its 24 h volume.
        assertEquals("SOL / USDT", Rows(signals, 1));

        // Favourites only.
        ((EditText) signals.findViewById(R.id.MinVolumeInput)).setText("0");
        Rows(signals, 5);
        // The favourite is set before the switch is turned on, so the reload the switch causes
        // already includes it.
        SignalsCharts.SetFavorite(pharosApp.Token, "LINK", "BTC", "1", 1);
        ((Switch) signals.findViewById(R.id.FavOnlySwitch)).setChecked(true);
        assertEquals("LINK / BTC", Rows(signals, 1));
        assertEquals(true, Prefs().getBoolean("PREF_FILTER_FAV", false));

        // A row opens its signal screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row click is expected to start SignalActivity with the row's market and pair as
        // extras.
        Intent open = shadowOf(signals).getNextStartedActivity();
        assertEquals(SignalActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("LINK", open.getStringExtra("Market"));
        assertEquals("BTC", open.getStringExtra("Pair"));
        signals.onBackPressed();
    }

    @Test
    public void SavedFiltersAndInputRules() throws Exception
    {
        // Seeded with commit before Open so the activity reads these values when it starts; 0
        // means Sell, and sort 0 means largest volume first.
        Prefs().edit().putInt("PREF_FILTER_BUYSELL", 0).putInt("PREF_FILTER_SORT", 0).putFloat("PREF_FILTER_MINVOLUME_ETH", 20)
                .putInt("PREF_FILTER_VOLUME_TYPE_USD", 0).putInt("PREF_FILTER_MINVOLUME_USD", 1).putBoolean("PREF_FILTER_FAV", false).commit();
        SignalsActivity signals = Open();
        View screen = signals.getWindow().getDecorView();
        assertEquals("Sell", Host.Text(screen, R.id.FilterTextView));
        assertEquals("Объем", Host.Text(screen, R.id.SortTextView));
        assertEquals("20.0", Host.Text(screen, R.id.MinVolumeETHInput));
        assertEquals("%", Host.Text(screen, R.id.VolumeTypeUSDTextView));
        assertEquals(false, ((Switch) signals.findViewById(R.id.VolumeTypeUSDSwitch)).isChecked());
        // Sells above 20 ETH and 1% of the USDT 24 h volume, largest first.
        assertEquals("SOL / USDT", Rows(signals, 5));

        EditText min = signals.findViewById(R.id.MinVolumeInput);
        min.setText("2.5");
        // An empty field is not saved, so the previous 2.5 stays.
        min.setText("");
        assertEquals(2.5f, Prefs().getFloat("PREF_FILTER_MINVOLUME", 0), 1e-6);
        // A lone decimal point is saved as 0 rather than being skipped like the empty text.
        min.setText(".");
        assertEquals(0f, Prefs().getFloat("PREF_FILTER_MINVOLUME", 1), 1e-6);
        ((EditText) signals.findViewById(R.id.MinVolumeUSDInput)).setText("1,5");
        // The seeded 1 is replaced by 0, so a decimal value typed into the USD field is stored as
        // 0 and not rounded to 1.
        assertEquals(0, Prefs().getInt("PREF_FILTER_MINVOLUME_USD", 1));
        signals.onBackPressed();
    }

    @Test
    public void PollsWhileShown() throws Exception
    {
        SignalsActivity signals = Open();
        Rows(signals, 11);
        ArrayList<SignalsCharts.SignalDataItem> loaded = signals.Items;
        // Waits for a poll to replace the list with a new object, which proves that polling runs
        // while the screen is shown.
        Host.Until(() -> signals.Items != loaded && !signals.bRequestPending);

        signals.onBackPressed();
        ArrayList<SignalsCharts.SignalDataItem> paused = signals.Items;
        // The check means something only if 6 seconds outlasts the polling interval; with a longer
        // interval it would pass even while polling.
        long end = System.currentTimeMillis() + 6000;
        Host.Until(() -> System.currentTimeMillis() > end);
        assertSame(paused, signals.Items);
        // Shows that at least one poll happened before back was pressed, so the sameness checked
        // above comes from polling having stopped.
        assertNotSame(loaded, paused);
    }
}
