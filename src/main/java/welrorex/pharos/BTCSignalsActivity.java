/*
 * Screen that lists BTC signals from the server and refreshes the list every five seconds.
 * onCreate sets up the toolbar and starts a Timer. Each tick is posted to the main thread and
 * starts a RequestTask unless bRequestPending shows one is still running. The task fetches in the
 * background, then on the main thread refills the shared Items list. On the first answer it also
 * builds the RecyclerView and adapter; afterwards it only notifies the adapter. Back and onDestroy
 * stop the timer and any running task through StopAll.
 */
package welrorex.pharos;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BTCSignalsActivity extends AppCompatActivity
{
    Context ctx;
    RecyclerView Recycler;
    BTCSignalsAdapter Adapter;
    Timer UpdateTimer;
    RequestTask tRequest;

    /**
     * Only touched on the main thread: the tick checks it inside handler.post, and the task sets
     * it in onPreExecute and clears it in onPostExecute.
     */
    boolean bRequestPending = false;

    /**
     * After the first answer this same list object is shared with BTCSignalsAdapter.
     */
    ArrayList<SignalsCharts.BTCSignal> Items;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btcsignals);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        getSupportActionBar().setTitle("BTC уведомления");

        ctx = this;

        Initialize();
    }

    private void Initialize()
    {
        UpdateTimer(true);
    }

    /**
     * Passing true cancels any existing timer and task before scheduling, so two timers never poll
     * at once. Passing false only stops them.
     */
    public void UpdateTimer(boolean bStart)
    {
        if(bStart)
        {
            if(UpdateTimer != null)
            {
                UpdateTimer.cancel();
                if(tRequest != null) tRequest.cancel(true);
            }

            // Poll the server every 5 seconds, skipping ticks while a request is still running
            final Handler handler = new Handler();
            final TimerTask task = new TimerTask()
            {
                @Override
                public void run()
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Exceptions are swallowed so that one failed tick leaves the timer
                            // running.
                            try
                            {
                                if(!bRequestPending)
                                {
                                    Log.d("Timer", "OK");

                                    tRequest = new RequestTask();
                                    tRequest.execute();
                                }
                            } catch (Exception ignored)
                            {
                            }
                        }
                    });
                }
            };
            // A cancelled Timer cannot be scheduled again, so each start creates a new one.
            UpdateTimer = new Timer();
            // A zero delay makes the first fetch start at once.
            UpdateTimer.schedule(task, 0, 5000);
        }
        else
        {
            if(UpdateTimer != null)
            {
                UpdateTimer.cancel();
                if(tRequest != null) tRequest.cancel(true);
            }
        }
    }

    /**
     * Back runs this and then onDestroy runs it again. That repeat is harmless: Timer.cancel may
     * be called twice, and cancelling a finished AsyncTask does nothing.
     */
    void StopAll()
    {
        if(UpdateTimer != null) UpdateTimer.cancel();
        if(tRequest != null) tRequest.cancel(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.help_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Home goes through onBackPressed so polling stops. Help opens DescriptionActivity with
        // "Type" set to 3 and then falls through to super, because it breaks instead of returning.
        switch(id)
        {
            case android.R.id.home:
            {
                this.onBackPressed();
                return true;
            }

            case R.id.action_help:
            {
                Intent intent = new Intent(ctx, DescriptionActivity.class);
                Bundle b = new Bundle();
                b.putInt("Type", 3);
                intent.putExtras(b);
                startActivity(intent);
                break;
            }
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
     * A screen destroyed without back, as on rotation, stops polling too.
     */
    @Override
    protected void onDestroy()
    {
        StopAll();
        super.onDestroy();
    }

    private class RequestTask extends AsyncTask<Void, Void, String>
    {
        public RequestTask()
        {
        }

        @Override
        protected void onPreExecute()
        {
            bRequestPending = true;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            return SignalsCharts.GetBTCSignals(pharosApp.Token);
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                try
                {
                    JSONObject jRes = new JSONObject(result);

                    // The adapter keeps the first list, so later answers are copied into it.
                    ArrayList<SignalsCharts.BTCSignal> NewItems = SignalsCharts.DeserializeBTCSignals(jRes.getJSONArray("Items"));
                    if(Items == null)
                    {
                        Items = NewItems;
                    }
                    else
                    {
                        Items.clear();
                        Items.addAll(NewItems);
                    }

                    // The list view is wired up on the first answer that reaches this point, after
                    // Items has been assigned.
                    if(Recycler == null)
                    {
                        Recycler = findViewById(R.id.BTCSignalsRecycler);
                        Adapter = new BTCSignalsAdapter(Items, ctx);
                        LinearLayoutManager llm = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
                        Recycler.setLayoutManager(llm);
                        Recycler.setAdapter(Adapter);
                    }
                    else
                    {
                        Adapter.notifyDataSetChanged();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            catch(Exception ex)
            {
                Log.e("Exc",ex.toString());
            }

            // Cleared after both catch blocks, so a failed parse does not block later ticks.
            bRequestPending = false;

            // The preloader is hidden after the first finished request, even one that failed to
            // parse. Later calls skip this because the container is no longer GONE.
            if(findViewById(R.id.MainContainerBTCSignals).getVisibility() == View.GONE)
            {
                ShowContainer();
            }
        }
    }

    private void ShowContainer()
    {
        findViewById(R.id.MainContainerBTCSignals).setVisibility(View.VISIBLE);
        findViewById(R.id.Preloader).setVisibility(View.GONE);
    }


}
