/*
 * Drives the signal screen and the image preview it starts. Open builds the screen from the same
 * Market, Pair and Exchange extras the main screen sends. FavIcon, CheckFavorite, Done and Line
 * read the screen's menu icon, the backend's favourite flag, the state of its AsyncTasks and its
 * text lines. The tests cover loading and period switches, favourite toggling with pull-to-refresh
 * and the result handed back, taps that arrive while requests are running, and other exchanges,
 * other quote currencies and a market with no answer.
 */
package welrorex.pharos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The signal screen and the picture's preview.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalScreenTest
{
    static SignalActivity Open(String Market, String Pair, int Exchange) throws Exception
    {
        Intent i = new Intent().putExtra("Market", Market).putExtra("Pair", Pair).putExtra("Exchange", Exchange);
        return Robolectric.buildActivity(SignalActivity.class, i).setup().get();
    }

    static int FavIcon(SignalActivity signal)
    {
        return shadowOf(signal.ActFavMenu.getIcon()).getCreatedFromResId();
    }

    static boolean CheckFavorite(String Market)
    {
        try
        {
            // Any failure of the request or of the parsing returns false, the same as not
            // favourite.
            return new JSONObject(SignalsCharts.CheckFavorite(pharosApp.Token, Market)).getInt("Favorite") == 1;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    static boolean Done(AsyncTask<?, ?, ?> task)
    {
        // AsyncTask reports FINISHED only after onPostExecute has run, so a wait on this condition
        // sees what the task applied to the screen.
        return task.getStatus() == AsyncTask.Status.FINISHED;
    }

    static String Line(SignalActivity signal, int container, int i)
    {
        // Expects the i-th child of the container to be a TextView; each child holds one order
        // line or one signal line.
        return ((TextView) ((LinearLayout) signal.findViewById(container)).getChildAt(i)).getText().toString();
    }

    @Test
    public void SignalScreenJob() throws Exception
    {
        MainActivity main = Host.Launch().get();
        Host.Until(() -> main.findViewById(R.id.MainContainerCharts).getVisibility() == View.VISIBLE);
        // ETH is made a favourite on the backend before its row is opened, so the screen must load
        // with the active icon.
        SignalsCharts.SetFavorite(pharosApp.Token, "ETH", "BTC", "1", 1);
        RecyclerView list = main.findViewById(R.id.ChartsRecycler);
        Host.Until(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The started intent carries the row's extras; SignalsContainer reaches three children
        // once the default period's signals are shown.
        SignalActivity signal = Robolectric.buildActivity(SignalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        LinearLayout signals = signal.findViewById(R.id.SignalsContainer);
        Host.Until(() -> signals.getChildCount() == 3);
        assertEquals("ETH / BTC (Binance)", signal.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, signal.findViewById(R.id.SignalContainer).getVisibility());
        assertEquals("152.37 btc", Host.Text(signal.getWindow().getDecorView(), R.id.TotalTextView));
        // Unlike the main row's "4821 btc", the 24h volume here carries no unit.
        assertEquals("4821", Host.Text(signal.getWindow().getDecorView(), R.id.Vol24TextView));
        assertEquals("3 / 12", Host.Text(signal.getWindow().getDecorView(), R.id.WallsTextView));
        // An order line joins its four values with two spaces; for the signal line only the start
        // is compared.
        assertEquals("250  BTC  3%  0.03390000", Line(signal, R.id.OrdersContainer, 0));
        assertTrue(Line(signal, R.id.SignalsContainer, 0).startsWith("41.20 / 4821, 0.03412000 (+0.35) "));
        // Signal lines are coloured individually: the first must be green and the second red.
        assertEquals(ContextCompat.getColor(signal, R.color.colorGreen), ((TextView) signals.getChildAt(0)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(signal, R.color.colorRed), ((TextView) signals.getChildAt(1)).getCurrentTextColor());
        assertEquals(R.drawable.ic_fav_act, FavIcon(signal));

        // 7d answers more signals than 2d, and 2d goes back.
        signal.findViewById(R.id.Period7dButton).performClick();
        Host.Until(() -> signals.getChildCount() == 5);
        signal.findViewById(R.id.Period2dButton).performClick();
        Host.Until(() -> signals.getChildCount() == 3);

        // The favourite item flips the icon and the stand-in's flag; pull-to-refresh reloads it.
        shadowOf(signal).clickMenuItem(R.id.action_fav);
        // The icon changes at once on the click, before any answer; the wait then needs both the
        // backend flag and Item.Favorite to read 0.
        assertEquals(R.drawable.ic_fav, FavIcon(signal));
        Host.Until(() -> !CheckFavorite("ETH") && signal.Item.Favorite == 0);
        // Setting the backend flag back to 1 means only a reload can turn the icon active again.
        SignalsCharts.SetFavorite(pharosApp.Token, "ETH", "BTC", "1", 1);
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
        // the test reads it by reflection and calls it as a pull would; this ties the test to that
        // field's name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(signal.findViewById(R.id.swipeRefreshSignalData))).onRefresh();
        Host.Until(() -> FavIcon(signal) == R.drawable.ic_fav_act);

        signal.onBackPressed();
        // Back sets RESULT_OK with the market and the current flag as Fav, which MainScreenTest
        // shows the main screen applying to its row.
        assertEquals(Activity.RESULT_OK, shadowOf(signal).getResultCode());
        assertEquals("ETH", shadowOf(signal).getResultIntent().getStringExtra("Market"));
        assertEquals(1, shadowOf(signal).getResultIntent().getIntExtra("Fav", -1));
    }

    @Test
    public void TapsWhileARequestRuns() throws Exception
    {
        Host.Launch();
        // The first load is held at the client, after it has read the period, until 7d is tapped.
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        OkHttpClient client = pharosApp.OKHttpClient;
        // The interceptor blocks only while held is still 1, so only the first request waits for
        // release; every later one passes straight through.
        pharosApp.OKHttpClient = client.newBuilder().addInterceptor(chain -> {
            if(held.getCount() > 0)
            {
                held.countDown();
                try
                {
                    release.await();
                }
                catch (InterruptedException e)
                {
                    // An interceptor may throw only IOException, so an interrupt during the wait
                    // is passed on as InterruptedIOException.
                    throw new InterruptedIOException();
                }
            }
            return chain.proceed(chain.request());
        }).build();
        try
        {
            SignalActivity signal = Open("ETH", "BTC", 1);
            // Fails if the first load has not reached the client within 15 seconds.
            assertTrue(held.await(15, TimeUnit.SECONDS));
            // 7d is tapped while the 2d load is held; after the release the screen must show the
            // five 7d signals, not the held answer.
            signal.findViewById(R.id.Period7dButton).performClick();
            release.countDown();
            Host.Until(() -> Done(signal.tRequest));
            assertEquals(5, ((LinearLayout) signal.findViewById(R.id.SignalsContainer)).getChildCount());

            // Two taps before the first answer: one change, and the icon, the flag and the stand-in agree.
            int before = signal.Item.Favorite;
            // Two clicks before any answer must add up to a single change: Item.Favorite ends at 1
            // - before, and the backend flag and the icon agree with it.
            shadowOf(signal).clickMenuItem(R.id.action_fav);
            shadowOf(signal).clickMenuItem(R.id.action_fav);
            Host.Until(() -> Done(signal.tFavRequest));
            assertEquals(1 - before, signal.Item.Favorite);
            assertEquals(signal.Item.Favorite == 1, CheckFavorite("ETH"));
            assertEquals(signal.Item.Favorite == 1 ? R.drawable.ic_fav_act : R.drawable.ic_fav, FavIcon(signal));
        }
        finally
        {
            release.countDown();
            // The original client is put back in pharosApp even when an assertion fails, so later
            // requests do not pass through this interceptor.
            pharosApp.OKHttpClient = client;
        }
    }

    @Test
    public void ImagePreviewJob() throws Exception
    {
        Host.Launch();
        SignalActivity signal = Open("SOL", "USDT", 1);
        Host.Until(() -> signal.Item != null);
        // Tapping the picture must start the preview with the SOL chart's image URL from the
        // backend.
        signal.findViewById(R.id.Image).performClick();

        Intent preview = shadowOf(signal).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(Host.Stub.Url() + "/img/chart.png?market=SOL", preview.getStringExtra("ImageUrl"));
        ImagePreviewActivity image = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        Host.Until(() -> ((ImageView) image.findViewById(R.id.PreviewImage)).getDrawable() != null);
        // The preview's drawable must be the downloaded picture, whose intrinsic width is 160.
        assertEquals(160, ((ImageView) image.findViewById(R.id.PreviewImage)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void OtherExchangesAndNoAnswer() throws Exception
    {
        Host.Launch();
        SignalActivity hitbtc = Open("XRP", "BTC", 2);
        Host.Until(() -> hitbtc.Item != null);
        assertEquals("XRP / BTC (HitBTC)", hitbtc.getSupportActionBar().getTitle());
        // Exchange 2 gets its own title and no period buttons, and its orders container shows a
        // single "-" line.
        assertEquals(View.GONE, hitbtc.findViewById(R.id.PeriodLayout).getVisibility());
        assertEquals("-", Line(hitbtc, R.id.OrdersContainer, 0));

        // Other quotes in "k", and prices without trailing zeros in the signal lines.
        SignalActivity sol = Open("SOL", "USDT", 1);
        Host.Until(() -> sol.Item != null);
        assertEquals("1 284.5 k usdt", Host.Text(sol.getWindow().getDecorView(), R.id.TotalTextView));
        assertEquals("48 231 k", Host.Text(sol.getWindow().getDecorView(), R.id.Vol24TextView));
        // Volumes in k use a space between digit groups, and the signal line's price shows as
        // 142.87 with no trailing zeros.
        assertTrue(Line(sol, R.id.SignalsContainer, 0).startsWith("385 k / 48 231.9 k, 142.87 (-1.12) "));

        // No answer: the screen shows, and back sets no result.
        SignalActivity none = Open("NONE", "BTC", 1);
        Host.Until(() -> none.findViewById(R.id.SignalContainer).getVisibility() == View.VISIBLE);
        none.onBackPressed();
        assertNull(shadowOf(none).getResultIntent());
    }
}
