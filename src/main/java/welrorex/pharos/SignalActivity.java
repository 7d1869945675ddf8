/*
 * Shows the signal data for one market pair and lets the user mark it as a favorite. onCreate
 * copies Market, Exchange and Pair from the launching intent into static fields and starts a
 * RequestTask, which fetches JSON in the background and fills the image, volume, price, order and
 * signal views from the deserialized Item. The period buttons (offered only when Exchange is 1)
 * and pull-to-refresh start new fetches. The favorite menu item starts a SetFavoriteRequestTask
 * that flips the icon at once and commits the flag when the server answers. On back, StopAll
 * cancels both tasks and hands Market and the favorite flag back as the activity result.
 */
package welrorex.pharos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class SignalActivity extends AppCompatActivity {

    /**
     * Static, so the values are shared by every instance and stay from one launch to the next;
     * when the intent has no extras the previous launch's values are used. Both tasks read these
     * fields when they build their requests.
     */
    public static String Market = "";
    public static int Exchange = 1;
    public static String Pair = "";

    private Point screenSize;
    Context ctx;
    SwipeRefreshLayout swipeRefresh;

    RequestTask tRequest;
    SetFavoriteRequestTask tFavRequest;

    /**
     * 0 is chosen by Period2dButton and 1 by Period7dButton; the value is passed to GetSignalData
     * on each fetch.
     */
    int Period = 0;

    /**
     * Null until the first answer has been parsed; each reload replaces it with a new object, and
     * the favorite task and click handlers read whichever object is current at the time they run.
     */
    SignalsCharts.SignalItem Item;

    /**
     * The extras must be read before the title is built, because the title is formed from the
     * static fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal);
        setSupportActionBar(findViewById(R.id.toolbar));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Market = extras.getString("Market");
            // Bundle.getInt gives 0 when the key is absent, so such a launch hides the period
            // buttons below.
            Exchange =  extras.getInt("Exchange");
            Pair = extras.getString("Pair");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // For Market "ABC" and Pair "BTC" the title reads "ABC / BTC (" followed by the exchange
        // name and ")".
        getSupportActionBar().setTitle(Market + " / " + Pair + " (" + Constants.Exchanges.GetName(Exchange) + ")");

        ctx = this;

        // Period selection is only offered for exchange 1
        if (Exchange != 1) {
            findViewById(R.id.PeriodLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.Period2dButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the button that is already selected does nothing; otherwise the
                    // colours are swapped so the white text marks the chosen period.
                    if (Period != 0 ) {
                        Period = 0;
                        ((Button)findViewById(R.id.Period2dButton)).setTextColor(ContextCompat.getColor(ctx, R.color.colorWhite));
                        ((Button)findViewById(R.id.Period7dButton)).setTextColor(ContextCompat.getColor(ctx, R.color.colorG160));
                        swipeRefresh.setRefreshing(true);

                        // A request that is pending or running has read the old period, so it is
                        // cancelled and the new one replaces it.
                        if (tRequest != null && (tRequest.getStatus() == AsyncTask.Status.PENDING || tRequest.getStatus() == AsyncTask.Status.RUNNING)) {
                            tRequest.cancel(true);
                        }
                        tRequest = new RequestTask(ctx);
                        tRequest.execute();
                    }

                }
            });

            // Mirrors the 2d handler with Period 1 and the colours reversed.
            findViewById(R.id.Period7dButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Period != 1 ) {
                        Period = 1;
                        ((Button) findViewById(R.id.Period7dButton)).setTextColor(ContextCompat.getColor(ctx, R.color.colorWhite));
                        ((Button) findViewById(R.id.Period2dButton)).setTextColor(ContextCompat.getColor(ctx, R.color.colorG160));
                        swipeRefresh.setRefreshing(true);
                        if (tRequest != null && (tRequest.getStatus() == AsyncTask.Status.PENDING || tRequest.getStatus() == AsyncTask.Status.RUNNING)) {
                            tRequest.cancel(true);
                        }
                        tRequest = new RequestTask(ctx);
                        tRequest.execute();
                    }
                }
            });
        }

        Initialize();
    }

    /**
     * swipeRefresh has to be assigned here before any RequestTask runs, because onPreExecute calls
     * setRefreshing on it. Initialize then starts the first fetch with the current Period.
     */
    private void Initialize () {
        screenSize = new Point();
        WindowManager w = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        w.getDefaultDisplay().getSize(screenSize);

        // Because of the null check, a second call does not look the view up again or attach a
        // second listener.
        if (swipeRefresh ==  null) {
            swipeRefresh = findViewById(R.id.swipeRefreshSignalData);
            if (swipeRefresh != null) {
                swipeRefresh.setColorSchemeResources(R.color.colorAccent);
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Unlike the period buttons, a pull while a fetch is pending or running is
                        // ignored, since the new request would use the same period.
                        if (tRequest != null && (tRequest.getStatus() == AsyncTask.Status.PENDING || tRequest.getStatus() == AsyncTask.Status.RUNNING)) {
                            return;
                        }
                        tRequest = new RequestTask(ctx);
                        tRequest.execute();
                    }
                });
            }
        }

        // This first fetch starts without checking whether an earlier task exists.
        tRequest = new RequestTask(this);
        tRequest.execute();
    }

    /**
     * Cancels both tasks and then sets the result the caller receives. If no answer has arrived,
     * Item is null, reading Item.Market throws, and the empty catch leaves no result set.
     */
    void StopAll() {
        if (tRequest != null) tRequest.cancel(true);
        if (tFavRequest != null) tFavRequest.cancel(true);

        try {
            Intent SourceActivity = new Intent();
            SourceActivity.putExtra("Market", Item.Market);
            SourceActivity.putExtra("Fav", Item.Favorite);
            setResult(Activity.RESULT_OK,SourceActivity);
        } catch (Exception ex) {}
    }

    /**
     * Assigned in onCreateOptionsMenu and used by both tasks to change the icon. If the fetch
     * answers before the menu exists, the setIcon call throws inside the fetch's try block, and
     * onCreateOptionsMenu sets the icon instead.
     */
    MenuItemImpl ActFavMenu =  null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.coin_item_options_menu, menu);
        // An answer that came before the menu was made sets the icon here.
        menu.findItem(R.id.action_fav).setIcon(getDrawable(Item != null && Item.Favorite == 1 ? R.drawable.ic_fav_act : R.drawable.ic_fav));
        menu.findItem(R.id.action_fav).setVisible(true);
        ActFavMenu = (MenuItemImpl)menu.findItem(R.id.action_fav);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case android.R.id.home:
                // The home arrow goes through onBackPressed so that StopAll runs and the result is
                // set.
                this.onBackPressed();
                return true;

            case R.id.action_fav:
                // Favorites Clicked

                // A favorite request still running has read the old flag, so no second one starts.
                if (Item == null || (tFavRequest != null && (tFavRequest.getStatus() == AsyncTask.Status.PENDING || tFavRequest.getStatus() == AsyncTask.Status.RUNNING))) {
                    return true;
                }

                tFavRequest = new SetFavoriteRequestTask();
                tFavRequest.execute();

                // After the task starts, control continues to the superclass call, as it does for
                // unknown items.
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        StopAll();
        super.onBackPressed();
    }

    /**
     * The order matters: onPreExecute shows the new state on the UI thread, doInBackground sends
     * the inverted flag, and onPostExecute commits it. The task uses the activity's ctx field.
     */
    private class SetFavoriteRequestTask extends AsyncTask<Void, Void, String> {

        String Add;

        public SetFavoriteRequestTask() {
        }

        @Override
        protected String doInBackground(Void... params) {
            // The server is sent the inverse of the current flag. Item.Favorite must keep its old
            // value until this has been read; Add keeps the value sent for the answer.
            Add = Item.Favorite == 1 ? "0" : "1";
            // onPostExecute treats a null return as a failed call.
            return SignalsCharts.SetFavorite(pharosApp.Token, Market, Pair, Add, Exchange);
        }

        @Override
        protected void onPreExecute() {

            // The icon shows the opposite of the current flag before the server answers.
            if (Item.Favorite == 1) {
                ActFavMenu.setIcon(ctx.getDrawable(R.drawable.ic_fav));
            } else {
                ActFavMenu.setIcon(ctx.getDrawable(R.drawable.ic_fav_act));
            }
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // The flag takes the value sent only when the server answered, also when a reload
                // has replaced Item meanwhile. The icon then follows the flag, so a failed call
                // takes back the icon already shown.
                if (response != null) Item.Favorite = Integer.parseInt(Add);
                ActFavMenu.setIcon(ctx.getDrawable(Item.Favorite == 1 ? R.drawable.ic_fav_act : R.drawable.ic_fav));
            } catch (Exception ex) {
                Log.e("SetFavRequest", ex.toString());
            }
        }
    }

    /**
     * Its ctx field hides the activity's ctx, but both refer to the same activity.
     */
    private class RequestTask extends AsyncTask<Void, Void, String> {

        Context ctx;

        public RequestTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {

            swipeRefresh.setRefreshing(true);

            // An empty token is loaded from preferences on the UI thread before doInBackground
            // reads it. If nothing is stored, it stays empty.
            if (pharosApp.Token.length() == 0) {
                SharedPreferences pref = getSharedPreferences("PHAROS_PREFERENCES", MODE_PRIVATE);
                pharosApp.Token = pref.getString("Token","");
            }

        }

        @Override
        protected String doInBackground(Void... params) {
            return SignalsCharts.GetSignalData(pharosApp.Token, Market, Pair, Exchange, Period);
        }

        @SuppressLint({"SetTextI18n", "ResourceAsColor"})
        @Override
        protected void onPostExecute(String response) {
            try {
                // A null or malformed response throws here. The catch logs it and skips all
                // rendering, while the last two lines still show the container and stop the
                // spinner.
                JSONObject jObject = new JSONObject(response);
                Item = SignalsCharts.DeserializeSignal(jObject);

                // The image is as wide as the screen less a 20 dp margin, with a 1.6 aspect ratio.
                // For example, with a screen width of 1080 and DpToPx returning 60, width is 1020
                // and height is (int)637.5 = 637.
                int width = screenSize.x - Framework.DpToPx(ctx, 20);
                ImageView image = findViewById(R.id.Image);
                ViewGroup.LayoutParams p = image.getLayoutParams();
                p.height = (int)((width) / 1.6);

                try {
                    Picasso.get().load(Item.ImageUrl).into((ImageView)findViewById(R.id.Image));
                } catch (Exception ex) {
                    // An empty ImageUrl throws; a null one clears the earlier load's image.
                    Picasso.get().load((String) null).into((ImageView)findViewById(R.id.Image));
                }

                // The handler reads Item when the image is clicked, so it opens the URL from the
                // latest reload.
                findViewById(R.id.Image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getBaseContext(), ImagePreviewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ImageUrl", Item.ImageUrl);
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                });

                // Fixed symbols make these numbers the same on every device locale. "#,###.##"
                // with a space as grouping separator turns 1234567.891 into "1 234 567.89".
                DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
                decimalSymbols.setDecimalSeparator('.');
                decimalSymbols.setGroupingSeparator(' ');
                DecimalFormat df = new DecimalFormat("#,###.##", decimalSymbols);

                String vol = "";
                // BTC and ETH pairs show the raw volume with two decimals and the 24h volume with
                // none. String.format follows the default locale, so a comma decimal is replaced,
                // giving "1.50 btc" for 1.5.
                if (Item.Pair.equals("BTC") || Item.Pair.equals("ETH")){
                    vol =  String.format("%.2f", Item.Volume).replace(",",".") + " " + Item.Pair.toLowerCase();
                    ((TextView)findViewById(R.id.TotalTextView)).setText(vol);
                    ((TextView)findViewById(R.id.Vol24TextView)).setText(String.format("%.0f", Item.Volume24).replace(",","."));
                } else {
                    // Other pairs are shown in thousands. A Volume of 25300 gives "25.3 k". The
                    // (int) cast truncates the 24h figure, so 12999 shows as "12 k".
                    vol =  df.format(Item.Volume / 1000.0) + " k " + Item.Pair.toLowerCase();
                    ((TextView)findViewById(R.id.TotalTextView)).setText(vol);
                    ((TextView)findViewById(R.id.Vol24TextView)).setText(df.format((int)(Item.Volume24/ 1000.0)) + " k");
                }

                ((TextView)findViewById(R.id.AvgTextView)).setText(String.format("%.8f", Item.AvgPrice).replace(",","."));
                ((TextView)findViewById(R.id.PriceTextView)).setText(String.format("%.8f", Item.Price).replace(",","."));

                ((TextView)findViewById(R.id.WallsTextView)).setText(String.valueOf(Item.WallsCount) + " / " + String.valueOf(Item.Count));

                LinearLayout ordersContainer = findViewById(R.id.OrdersContainer);
                // Clearing first stops a reload from appending duplicate rows.
                ordersContainer.removeAllViews();

                if (Item.Orders.size() > 0) {

                    for (int i = 0; i < Item.Orders.size(); i++) {

                        TextView signalText = new TextView(ctx);
                        // Each row shows volume, pair, percent and an eight-decimal price. A
                        // percent above zero is green, and zero or below is red.
                        signalText.setText(String.valueOf(Item.Orders.get(i).Volume) + "  " + Item.Pair + "  " + String.valueOf(Item.Orders.get(i).Percent) + "%  " + String.format("%.8f", Item.Orders.get(i).Price).replace(",", "."));
                        signalText.setTextSize(13);
                        if (Item.Orders.get(i).Percent > 0) {
                            signalText.setTextColor(ContextCompat.getColor(ctx, R.color.colorGreen));
                        } else {
                            signalText.setTextColor(ContextCompat.getColor(ctx, R.color.colorRed));
                        }
                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lparams.setMargins(0, 5, 0, 5);
                        signalText.setLayoutParams(lparams);
                        ordersContainer.addView(signalText);

                    }
                } else {
                    // An empty order list is shown as a single white "-" row.
                    TextView signalText = new TextView(ctx);
                    signalText.setText("-");
                    signalText.setTextSize(13);
                    signalText.setTextColor(ContextCompat.getColor(ctx, R.color.colorWhite));
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lparams.setMargins(0, 5, 0, 5);
                    signalText.setLayoutParams(lparams);
                    ordersContainer.addView(signalText);
                }

                LinearLayout signalsContainer = findViewById(R.id.SignalsContainer);
                signalsContainer.removeAllViews();

                for (int i = 0; i < Item.Signals.size(); i++) {

                    TextView signalText = new TextView(ctx);
                    // Only positive changes get a "+" prefix; negative values already carry "-"
                    // from formatting, and zero gets no sign.
                    String sign  = Item.Signals.get(i).PriceChange > 0 ? "+" : "";
                    if (!Item.Pair.equals("BTC") && !Item.Pair.equals("ETH")) {

                        String price = String.format("%.8f", Item.Signals.get(i).Price).replace(",",".");
                        // Trailing zeros and then a bare dot are stripped, so "0.00012300" becomes
                        // "0.000123" and "5.00000000" becomes "5".
                        if (price.contains(".")) price = price.replaceAll("0*$","").replaceAll("\\.$","");

                        // vol is reused as scratch here. TotalTextView already holds its own copy
                        // of the earlier text.
                        vol = df.format(Item.Signals.get(i).Volume / 1000.0) + " k / " + df.format(Item.Signals.get(i).Volume24 / 1000.0) + " k, ";
                        signalText.setText(vol + price + " (" + sign + String.format("%.2f", Item.Signals.get(i).PriceChange).replace(",", ".") + ") " + Item.Signals.get(i).DateTime);

                    } else {
                        signalText.setText(String.format("%.2f", Item.Signals.get(i).Volume).replace(",", ".") + " / " + String.format("%.0f", Item.Signals.get(i).Volume24).replace(",", ".") + ", " + String.format("%.8f", Item.Signals.get(i).Price).replace(",", ".") + " (" + sign + String.format("%.2f", Item.Signals.get(i).PriceChange).replace(",", ".") + ") " + Item.Signals.get(i).DateTime);
                    }
                    signalText.setTextSize(13);
                    // Only Buy == 1 is green; any other value is red.
                    if (Item.Signals.get(i).Buy == 1) {
                        signalText.setTextColor(ContextCompat.getColor(ctx, R.color.colorGreen));
                    } else {
                        signalText.setTextColor(ContextCompat.getColor(ctx, R.color.colorRed));
                    }
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lparams.setMargins(0, 5, 0, 5);
                    signalText.setLayoutParams(lparams);
                    signalsContainer.addView(signalText);
                }


                // Syncs the icon with the freshly loaded flag, which may differ from what an
                // earlier favorite click showed.
                if (Item.Favorite == 1) {
                    ActFavMenu.setIcon(ctx.getDrawable(R.drawable.ic_fav_act));
                } else {
                    ActFavMenu.setIcon(ctx.getDrawable(R.drawable.ic_fav));
                }

            } catch (Exception ex) {
                Log.e("Exc",ex.toString());
            }

            // This runs after both success and failure, so the content is revealed and the spinner
            // always stops.
            findViewById(R.id.SignalContainer).setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        }
    }
}
