/*
 * Launches the app, waits for the chart list, prints the token and the backend URL, then prints
 * each row's labels with a star for favourites; it asserts nothing.
 */
package welrorex.pharos;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the app under Robolectric against the backend stand-in. It launches the app
 * and prints what the main screen shows, row by row. Run with -Dtest=PharosStart.
 */
@RunWith(RobolectricTestRunner.class)
public class PharosStart
{
    @Test
    public void Run() throws Exception
    {
        MainActivity main = Host.Launch().get();
        Host.Until(() -> main.findViewById(R.id.MainContainerCharts).getVisibility() == View.VISIBLE);

        RecyclerView list = main.findViewById(R.id.ChartsRecycler);
        System.out.println("Pharos, token " + pharosApp.Token + ", backend " + Host.Stub.Url());
        // Rows are visited by scrolling to each in turn, because a holder exists only after
        // layout; the adapter count bounds the loop, so it covers however many rows the backend
        // answers.
        for(int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            list.scrollToPosition(i);
            // The lambda may capture only an effectively final variable, and i changes on each
            // pass, so a copy is needed.
            final int position = i;
            Host.Until(() -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Same test as MainScreenTest.IsFav: the button's drawable must come from ic_fav_act.
            boolean fav = shadowOf(((ImageView) row.findViewById(R.id.FavoriteButton)).getDrawable()).getCreatedFromResId() == R.drawable.ic_fav_act;
            System.out.println(Host.Text(row, R.id.MarketTextView) + " " + Host.Text(row, R.id.PairTextView)
                    + " | объем " + Host.Text(row, R.id.TotalTextView) + " | 24ч " + Host.Text(row, R.id.Vol24TextView)
                    + " | средняя " + Host.Text(row, R.id.AvgTextView) + " | цена " + Host.Text(row, R.id.PriceTextView)
                    + " | стены " + Host.Text(row, R.id.WallsTextView) + (fav ? " | ★" : ""));
        }
    }
}
