/*
 * Shows a scrolling list of coin signals with buy/sell, sort, minimum-volume and favourites
 * filters, and keeps every filter in the "PHAROS_PREFERENCES" SharedPreferences. Initialize reads
 * the stored filters into fields and widgets, then attaches listeners. Each listener saves its
 * change, updates its field and starts a RequestTask unless one is already running. A Timer posts
 * a refresh to the main thread every 5 seconds; onPause stops it and onResume restarts it.
 * RequestTask reads the current fields on a background thread, calls SignalsCharts.GetCoinSignals,
 * and fills or updates the RecyclerView from the JSON "Items" array.
 */
package welrorex.pharos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalsActivity extends AppCompatActivity {
    /**
     * Set in onPreExecute and cleared in onPostExecute. Every trigger checks it, so a trigger that
     * arrives during a request is dropped, not queued. A dropped filter change is not lost,
     * because the next timer tick reads the updated fields.
     */
    boolean bRequestPending = false;

    RecyclerView Recycler;
    /**
     * Replaced by a new list on every response. The row click handler reads this field, so it
     * always indexes the latest list.
     */
    ArrayList<SignalsCharts.SignalDataItem> Items;
    CoinSignalsAdapter Adapter;
    Context ctx;
    RequestTask tRequest;
    Timer UpdateTimer;

    /**
     * These values serve as the popup item ids, the stored preference value and the Filter field,
     * so one switch on getItemId covers all three.
     */
    final int POPUP_MENU_FILTER_BUY = 1;
    final int POPUP_MENU_FILTER_SELL = 0;
    final int POPUP_MENU_FILTER_ALL = -1;

    /**
     * As with the filter constants, these serve as both the sort popup item ids and the stored
     * PREF_FILTER_SORT values.
     */
    final int POPUP_MENU_SORT_DATE = 1;
    final int POPUP_MENU_SORT_VOL = 0;

    /**
     * These fields mirror the stored preferences and are read by RequestTask.doInBackground on a
     * background thread, so each request uses the values present when it starts.
     */
    int Filter = POPUP_MENU_FILTER_ALL;
    int Sort = POPUP_MENU_SORT_DATE;
    float MinVol = 0;
    /**
     * 1 shows the absolute unit label ("BTC") with the switch on; 0 shows "%" with the switch off.
     * The ETH and USD pairs follow the same scheme.
     */
    int VolType = 1;

    float MinVolETH = 0;
    int VolTypeETH = 1;

    /**
     * Unlike the BTC and ETH minimums, this one is an int, so its input is parsed with
     * Integer.parseInt.
     */
    int MinVolUSD = 0;
    int VolTypeUSD = 1;
    boolean FavOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signals);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Сигналы");
        // Kept for the anonymous listeners and RequestTask, which need a Context for PopupMenu,
        // the adapter and Intents.
        ctx = this;

        Initialize();
    }

    private void Initialize() {

        // Every filter key below has a default that shows all signals sorted by date, with a zero
        // minimum volume in absolute units.
        SharedPreferences sPref = getSharedPreferences("PHAROS_PREFERENCES", MODE_PRIVATE);

        Filter = sPref.getInt("PREF_FILTER_BUYSELL", POPUP_MENU_FILTER_ALL);
        Sort = sPref.getInt("PREF_FILTER_SORT", POPUP_MENU_SORT_DATE);
        MinVol = sPref.getFloat("PREF_FILTER_MINVOLUME", 0);
        VolType = sPref.getInt("PREF_FILTER_VOLUME_TYPE", 1);

        MinVolETH = sPref.getFloat("PREF_FILTER_MINVOLUME_ETH", 0);
        VolTypeETH = sPref.getInt("PREF_FILTER_VOLUME_TYPE_ETH", 1);

        MinVolUSD = sPref.getInt("PREF_FILTER_MINVOLUME_USD", 0);
        VolTypeUSD = sPref.getInt("PREF_FILTER_VOLUME_TYPE_USD", 1);

        FavOnly = sPref.getBoolean("PREF_FILTER_FAV", false);

        // Only the label depends on this switch. An unexpected stored value shows "Buy, sell" but
        // stays in Filter and is still sent with requests.
        switch (Filter) {
            case POPUP_MENU_FILTER_BUY:
                ((TextView) findViewById(R.id.FilterTextView)).setText("Buy");
                break;
            case POPUP_MENU_FILTER_SELL:
                ((TextView) findViewById(R.id.FilterTextView)).setText("Sell");
                break;
            case POPUP_MENU_FILTER_ALL:
            default:
                ((TextView) findViewById(R.id.FilterTextView)).setText("Buy, sell");
                break;
        }

        switch (Sort) {
            case POPUP_MENU_SORT_VOL:
                ((TextView) findViewById(R.id.SortTextView)).setText("Объем");
                break;
            case POPUP_MENU_SORT_DATE:
            default:
                ((TextView) findViewById(R.id.SortTextView)).setText("Дата");
                break;
        }

        // Each volume-type switch is set here, before its listener is attached further down, so
        // restoring the saved state does not fire a listener and start extra requests.
        switch (VolType) {
            case 0:
                ((TextView) findViewById(R.id.VolumeTypeTextView)).setText("%");
                ((Switch) findViewById(R.id.VolumeTypeSwitch)).setChecked(false);
                break;
            case 1:
            default:
                ((TextView) findViewById(R.id.VolumeTypeTextView)).setText("BTC");
                ((Switch) findViewById(R.id.VolumeTypeSwitch)).setChecked(true);
                break;
        }

        switch (VolTypeETH) {
            case 0:
                ((TextView) findViewById(R.id.VolumeTypeETHTextView)).setText("%");
                ((Switch) findViewById(R.id.VolumeTypeETHSwitch)).setChecked(false);
                break;
            case 1:
            default:
                ((TextView) findViewById(R.id.VolumeTypeETHTextView)).setText("ETH");
                ((Switch) findViewById(R.id.VolumeTypeETHSwitch)).setChecked(true);
                break;
        }

        switch (VolTypeUSD) {
            case 0:
                ((TextView) findViewById(R.id.VolumeTypeUSDTextView)).setText("%");
                ((Switch) findViewById(R.id.VolumeTypeUSDSwitch)).setChecked(false);
                break;
            case 1:
            default:
                ((TextView) findViewById(R.id.VolumeTypeUSDTextView)).setText("USD");
                ((Switch) findViewById(R.id.VolumeTypeUSDSwitch)).setChecked(true);
                break;
        }





        ((TextView) findViewById(R.id.MinVolumeInput)).setText(String.valueOf(MinVol));
        ((TextView) findViewById(R.id.MinVolumeETHInput)).setText(String.valueOf(MinVolETH));
        ((TextView) findViewById(R.id.MinVolumeUSDInput)).setText(String.valueOf(MinVolUSD));
        ((Switch) findViewById(R.id.FavOnlySwitch)).setChecked(FavOnly);

        ((Switch) findViewById(R.id.VolumeTypeSwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The listener writes the preference with commit(), which blocks until the write
            // finishes. It then updates the field and label and requests with bScroll true, so the
            // refreshed list jumps back to the top.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sPref = getSharedPreferences("PHAROS_PREFERENCES", MODE_PRIVATE);
                SharedPreferences.Editor editor = sPref.edit();

                if (isChecked) {
                    editor.putInt("PREF_FILTER_VOLUME_TYPE", 1);
                    editor.commit();
                    VolType = 1;
                    ((TextView) findViewById(R.id.VolumeTypeTextView)).setText("BTC");
                    // If a request is in flight, this one is skipped. The new VolType is already
                    // in the field, so the next 5-second timer tick sends it.
                    if (!bRequestPending) {
                        Log.d("Timer","OK");
                        tRequest = new RequestTask(true);
                        tRequest.execute();
                    }
                } else {
                    editor.putInt("PREF_FILTER_VOLUME_TYPE", 0);
                    editor.commit();
                    VolType = 0;
                    ((TextView) findViewById(R.id.VolumeTypeTextView)).setText("%");

                    if (!bRequestPending) {
                        tRequest = new RequestTask(true);
                        tRequest.execute();
                    }
                }
            }
        });

        ((Switch) findViewById(R.id.VolumeTypeETHSwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Same flow as the BTC switch, on the ETH keys and fields.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sPref = getSharedPreferences("PHAROS_PREFERENCES", MODE_PRIVATE);
                SharedPreferences.Editor editor = sPref.edit();

                if (isChecked) {
                    editor.putInt("PREF_FILTER_VOLUME_TYPE_ETH", 1);
                    editor.commit();
                    VolTypeETH = 1;
                    ((TextView) findViewById(R.id.VolumeTypeETHTextView)).setText("ETH");
                    if (!bRequestPending) {
                        Log.d("Timer","OK");
                        tRequest = new RequestTask(true);
                        tRequest.execute();
                    }
                } else {
                    editor.putInt("PREF_FILTER_VOLUME_TYPE_ETH", 0);
                    editor.commit();
                    VolTypeETH = 0;
                    ((TextView) findViewById(R.id.VolumeTypeETHTextView)).setText("%");

                    if (!bRequestPending) {
                        tRequest = new RequestTask(true);
                        tRequest.execute();
                    }
                }
            }
        });


        ((Switch) findViewById(R.id.VolumeTypeUSDSwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Same flow as the BTC switch, on the USD keys and fields.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sPref = getSharedPreferences("PHAROS_PREFERENCES", MODE_PRIVATE);
                SharedPreferences.Editor editor = sPref.edit();

                if (isChecked) {
                    editor.putInt("PREF_FILTER_VOLUME_TYPE_USD", 1);
                    editor.commit();
                    VolTypeUSD = 1;
                    ((TextView) findViewById(R.id.VolumeTypeUSDTextView)).setText("USD");
                    if (!bRequestPending) {
                        Log.d("Timer","OK");
                        tRequest = new RequestTask(true);
                        tRequest.execute();
                    }
                } else {
                    editor.putInt("PREF_FILTER_VOLUME_TYPE_USD", 0);
                    editor.commit();
                    VolTypeUSD = 0;
                    ((TextView) findViewById(R.id.VolumeTypeUSDTextView)).setText("%");

                    if (!bRequestPending) {
                        tRequest = new RequestTask(true);
                        tRequest.execute();
                    }
                }
            }
        });



        ((Switch) findViewById(R.id.FavOnlySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The boolean is stored as is. It becomes 1 or 0 only when RequestTask sends it.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sPref = getSharedPreferences("PHAROS_PREFERENCES", MODE_PRIVATE);
                SharedPreferences.Editor editor = sPref.edit();

                editor.putBoolean("PREF_FILTER_FAV", isChecked);
                editor.commit();
                FavOnly = isChecked;

                if (!bRequestPending) {
                    Log.d("Timer","OK");
                    tRequest = new RequestTask(true);
                    tRequest.execute();
                }
            }
        });

        ((EditText) findViewById(R.id.MinVolumeInput)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every keystroke, so typing "12.5" saves and may request four times,
                // once per character.
                String sInput = ((EditText) findViewById(R.id.MinVolumeInput)).getText().toString();

                // Clearing the field returns here, so MinVol and the stored preference keep their
                // previous value instead of becoming 0.
                if (sInput.length() == 0) return;

                // Accepts a decimal comma, so "1,5" becomes "1.5" and parses to 1.5.
                sInput = sInput.replace(",",".");
                double input = 0;
                try {
                    // Text that does not parse, such as "." or "1.2.3", leaves input at 0, so the
                    // minimum volume is saved as 0.
                    input = Double.parseDouble(sInput);
                } catch (Exception ex) {

                }

                // The double narrows to float, because the preference and field are floats.
                MinVol = (float) input;

                SharedPreferences sPref = getSharedPreferences("PHAROS_PREFERENCES", MODE_PRIVATE);
                SharedPreferences.Editor editor = sPref.edit();
                editor.putFloat("PREF_FILTER_MINVOLUME", MinVol);
                editor.commit();


                if (!bRequestPending) {
                    tRequest = new RequestTask(true);
                    tRequest.execute();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }) ;

        ((EditText) findViewById(R.id.MinVolumeETHInput)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String sInput = ((EditText) findViewById(R.id.MinVolumeETHInput)).getText().toString();

                if (sInput.length() == 0) return;

                // Same parsing as the BTC input: "0,25" becomes 0.25, and unparsable text yields
                // 0.
                sInput = sInput.replace(",",".");
                double input = 0;
                try {
                    input = Double.parseDouble(sInput);
                } catch (Exception ex) {

                }

                MinVolETH = (float) input;

                SharedPreferences sPref = getSharedPreferences("PHAROS_PREFERENCES", MODE_PRIVATE);
                SharedPreferences.Editor editor = sPref.edit();
                editor.putFloat("PREF_FILTER_MINVOLUME_ETH", MinVolETH);
                editor.commit();


                if (!bRequestPending) {
                    tRequest = new RequestTask(true);
                    tRequest.execute();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }) ;

        ((EditText) findViewById(R.id.MinVolumeUSDInput)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String sInput = ((EditText) findViewById(R.id.MinVolumeUSDInput)).getText().toString();

                if (sInput.length() == 0) return;

                // The comma is replaced here too, but Integer.parseInt rejects any decimal point.
                // For example, "1,5" becomes "1.5", fails to parse and stores 0, and only whole
                // numbers such as "250" survive.
                sInput = sInput.replace(",",".");
                int input = 0;
                try {
                    input = Integer.parseInt(sInput);
                } catch (Exception ex) {

                }

                MinVolUSD = input;

                SharedPreferences sPref = getSharedPreferences("PHAROS_PREFERENCES", MODE_PRIVATE);
                SharedPreferences.Editor editor = sPref.edit();
                editor.putInt("PREF_FILTER_MINVOLUME_USD", MinVolUSD);
                editor.commit();


                if (!bRequestPending) {
                    tRequest = new RequestTask(true);
                    tRequest.execute();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }) ;



        // A new popup is built on each tap. Items in group 1 are ordered 1 to 3, and the filter
        // constants are their ids.
        findViewById(R.id.FilterView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(ctx, findViewById(R.id.FilterView));

                popupMenu.getMenu().add(1, POPUP_MENU_FILTER_ALL, 1,"Buy, sell");
                popupMenu.getMenu().add(1, POPUP_MENU_FILTER_BUY, 2, "Buy");
                popupMenu.getMenu().add(1, POPUP_MENU_FILTER_SELL, 3, "Sell");

                popupMenu.setOnMenuItemClickListener (new PopupMenu.OnMenuItemClickListener () {
                    @Override
                    public boolean onMenuItemClick (MenuItem item){

                        SharedPreferences sPref = getSharedPreferences("PHAROS_PREFERENCES", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sPref.edit();
                        // The item id is the filter constant itself, and the item title is copied
                        // to the label, so the label text matches the popup entry.
                        int i = item.getItemId();

                        switch (i)
                        {

                            case POPUP_MENU_FILTER_ALL:
                                Filter = POPUP_MENU_FILTER_ALL;
                                ((TextView) findViewById(R.id.FilterTextView)).setText(item.getTitle());

                                editor.putInt("PREF_FILTER_BUYSELL", POPUP_MENU_FILTER_ALL);
                                editor.commit();

                                if (!bRequestPending) {
                                    Log.d("Timer","OK");
                                    tRequest = new RequestTask(true);
                                    tRequest.execute();
                                }

                                // Returning true marks the click as handled. An id outside the
                                // three cases falls through to return false without changing
                                // anything.
                                return true;
                            case POPUP_MENU_FILTER_BUY:
                                Filter = POPUP_MENU_FILTER_BUY;
                                ((TextView) findViewById(R.id.FilterTextView)).setText(item.getTitle());

                                editor.putInt("PREF_FILTER_BUYSELL", POPUP_MENU_FILTER_BUY);
                                editor.commit();

                                if (!bRequestPending) {
                                    Log.d("Timer","OK");
                                    tRequest = new RequestTask(true);
                                    tRequest.execute();
                                }

                                return true;
                            case POPUP_MENU_FILTER_SELL:

                                Filter = POPUP_MENU_FILTER_SELL;
                                ((TextView) findViewById(R.id.FilterTextView)).setText(item.getTitle());

                                editor.putInt("PREF_FILTER_BUYSELL", POPUP_MENU_FILTER_SELL);
                                editor.commit();

                                if (!bRequestPending) {
                                    Log.d("Timer","OK");
                                    tRequest = new RequestTask(true);
                                    tRequest.execute();
                                }

                                return true;
                        }
                        return false;
                    }

                });

                popupMenu.show();
            }
        });

        // Built like the filter popup, in group 2 with the two sort constants as item ids.
        findViewById(R.id.SortView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(ctx, findViewById(R.id.SortView));

                popupMenu.getMenu().add(2, POPUP_MENU_SORT_DATE, 1,"Дата");
                popupMenu.getMenu().add(2, POPUP_MENU_SORT_VOL, 2, "Объем");

                popupMenu.setOnMenuItemClickListener (new PopupMenu.OnMenuItemClickListener () {
                    @Override
                    public boolean onMenuItemClick (MenuItem item){

                        SharedPreferences sPref = getSharedPreferences("PHAROS_PREFERENCES", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sPref.edit();
                        int i = item.getItemId();

                        switch (i)
                        {
                            // Same save, label and request steps as the filter cases, on
                            // PREF_FILTER_SORT.
                            case POPUP_MENU_SORT_DATE:
                                Sort = POPUP_MENU_SORT_DATE;
                                ((TextView) findViewById(R.id.SortTextView)).setText(item.getTitle());

                                editor.putInt("PREF_FILTER_SORT", POPUP_MENU_SORT_DATE);
                                editor.commit();

                                if (!bRequestPending) {
                                    Log.d("Timer","OK");
                                    tRequest = new RequestTask(true);
                                    tRequest.execute();
                                }

                                return true;
                            case POPUP_MENU_SORT_VOL:
                                Sort = POPUP_MENU_SORT_VOL;
                                ((TextView) findViewById(R.id.SortTextView)).setText(item.getTitle());

                                editor.putInt("PREF_FILTER_SORT", POPUP_MENU_SORT_VOL);
                                editor.commit();

                                if (!bRequestPending) {
                                    Log.d("Timer","OK");
                                    tRequest = new RequestTask(true);
                                    tRequest.execute();
                                }

                                return true;
                        }
                        return false;
                    }

                });

                popupMenu.show();
            }
        });

        // Starting the timer with zero delay means its first tick loads the initial list. No
        // separate first request is made.
        UpdateTimer(true);
    }

    /**
     * With true, any running timer and in-flight task are cancelled before a new timer replaces
     * them, so two timers never poll at once. With false, both are only cancelled and the Timer
     * reference is kept, which lets onResume tell that polling had started.
     */
    public void UpdateTimer(boolean bStart) {

        if (bStart) {
            if (UpdateTimer != null) {
                UpdateTimer.cancel();

                if (tRequest != null) tRequest.cancel(true);
            }
            // The Handler belongs to the thread that calls this method, which is the main thread
            // in onCreate and onResume. Timer callbacks run on the Timer's own thread, so they
            // post here to create and execute the AsyncTask on the main thread.
            final Handler handler = new Handler();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                if (!bRequestPending) {
                                    Log.d("Timer", "OK");
                                    // Timer refreshes pass bScroll false, so an automatic update
                                    // keeps the user's scroll position.
                                    tRequest = new RequestTask(false);
                                    tRequest.execute();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };

            UpdateTimer = new Timer();
            // The first run is immediate and each later run comes 5000 ms after the previous one.
            UpdateTimer.schedule(task, 0, 5000);
        } else {
            if (UpdateTimer != null) {
                UpdateTimer.cancel();

                if (tRequest != null) tRequest.cancel(true);
            }
        }
    }

    /**
     * Unlike UpdateTimer(false), this cancels tRequest even when no timer was ever created.
     */
    void StopAll() {

        if (UpdateTimer != null) {
            UpdateTimer.cancel();
        }

        if (tRequest != null) tRequest.cancel(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, so it takes the same stop path as the
        // back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Polling and any request are stopped before the activity finishes, so no later tick or
        // result reaches a closing screen.
        StopAll();
        super.onBackPressed();
    }


    /**
     * Swaps the preloader for the list. onPostExecute calls this once, while the container is
     * still hidden.
     */
    private void ShowContainer() {
        findViewById(R.id.MainContainerSignals).setVisibility(View.VISIBLE);
        findViewById(R.id.Preloader).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // AsyncTask does not run onPostExecute for a cancelled task, so one cancelled in onPause
        // would leave this flag true forever. Resetting it lets polling resume.
        bRequestPending = false;

        // The timer is restarted only if one was created before. On first launch onResume follows
        // onCreate, so the timer started in Initialize is cancelled here and replaced right away.
        if (UpdateTimer != null) UpdateTimer(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Polling stops while the screen is not visible, and the Timer reference stays set so
        // onResume can restart it.
        UpdateTimer(false);
    }

    /**
     * Runs one fetch: the flag is set on the main thread, the network call runs in the background,
     * and the list is updated back on the main thread.
     */
    private class RequestTask extends AsyncTask<Void, Void, String> {

        /**
         * True for requests started by user filter changes, so the list scrolls to the top. False
         * for timer refreshes.
         */
        boolean bScroll = false;

        public RequestTask(boolean bScroll) {
            this.bScroll = bScroll;
        }

        @Override
        protected void onPreExecute() {
            // The flag is set on the main thread before the background work starts, so a trigger
            // arriving straight after execute() already sees it.
            bRequestPending = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The filter values are read here on the background thread, with FavOnly converted to
            // 1 or 0.
            return SignalsCharts.GetCoinSignals(pharosApp.Token, Sort, Filter, MinVol, VolType, MinVolETH, VolTypeETH, MinVolUSD, VolTypeUSD, FavOnly ? 1 : 0);
        }

        @Override
        protected void onPostExecute(String data) {

            // The outer catch logs any non-JSON failure. Both handlers fall through to the lines
            // that clear the pending flag and show the container.
            try {


            try {
                JSONObject jObject = new JSONObject(data);

                // The old list is emptied before the field is pointed at the newly parsed list.
                if (Items != null)  {Items.clear();}

                Items = SignalsCharts.DeserializeSignals(jObject.getJSONArray("Items"));

                // On the first successful response the RecyclerView, a vertical layout manager and
                // the adapter are created. Later responses only pass the new list to
                // Adapter.UpdateData.
                if (Recycler == null) {
                    Recycler = findViewById(R.id.SignalsRecycler);
                    Adapter = new CoinSignalsAdapter(Items, ctx);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
                    Recycler.setLayoutManager(layoutManager);
                    Recycler.setAdapter(Adapter);

                    Adapter.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The size check avoids calling Items.get on an empty list.
                            // getChildLayoutPosition maps the tapped row view back to its index in
                            // Items.
                            if (Items.size() > 0) {
                                SignalsCharts.SignalDataItem item = Items.get(Recycler.getChildLayoutPosition(v));

                                // The detail screen receives the tapped signal's Market and Pair,
                                // plus pharosApp.Exchange.
                                Intent signalActIntent = new Intent(ctx, SignalActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putString("Market", item.Market);
                                bundle.putString("Pair", item.Pair);
                                bundle.putInt("Exchange", pharosApp.Exchange);
                                signalActIntent.putExtras(bundle);

                                startActivity(signalActIntent);
                            }
                        }
                    });

                    // Only requests started by user filter changes scroll to the top, because
                    // timer refreshes pass false.
                    if (bScroll)  Recycler.scrollToPosition(0);
                } else {
                    Adapter.UpdateData(Items);

                    if (bScroll)  Recycler.scrollToPosition(0);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            } catch (Exception ex) {
                Log.e("Exc", ex.toString());
            }


            // Cleared after both success and failure, so a failed or malformed response does not
            // block later requests.
            bRequestPending = false;
            // The list is revealed after the first completed request, even one that failed to
            // parse, so the preloader does not stay up indefinitely.
            if (findViewById(R.id.MainContainerSignals).getVisibility() == View.GONE) ShowContainer();
        }
    }
}
