/*
 * Shows a list of market profit statistics fetched from a server, with a preloader until the first
 * response arrives. onCreate sets up the toolbar and starts a RequestTask, whose background call
 * uses pharosApp.Token. Its onPostExecute parses the "Items" array on the UI thread. The first
 * time, it builds the RecyclerView and its StatisticsAdapter; on later calls it only refreshes the
 * adapter. Tapping a row opens SignalActivity for that market, and going back cancels any running
 * request.
 */
package welrorex.pharos;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsActivity extends AppCompatActivity {

    /**
     * Set true in onPreExecute and false at the end of onPostExecute, so it is true only while a
     * request is in flight.
     */
    boolean bRequestPending = false;
    RequestTask tRequest;
    /**
     * Filled from the response. The click listener reads it by row position, so rows must line up
     * with this list.
     */
    ArrayList<SignalsCharts.StatisticsItem> Items;

    Context ctx;
    RecyclerView Recycler;
    StatisticsAdapter Adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is only non-null here because setSupportActionBar has just installed
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Статистика");

        ctx = this;

        Initialize();
    }

    /**
     * Started once from onCreate. An AsyncTask can run only once, so each refresh needs a new
     * RequestTask.
     */
    private void Initialize(){
        tRequest = new RequestTask();
        tRequest.execute();
    }

    private class RequestTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute(){
            bRequestPending = true;
        }

        @Override
        protected String doInBackground(Void... params){
            // Runs off the UI thread. It returns the raw response string, which onPostExecute then
            // parses.
            return SignalsCharts.GetStatistics(pharosApp.Token);
        }

        @Override
        protected void onPostExecute(String response){
            // A JSONException is printed by the inner catch and anything else is logged under the
            // tag "Exc". Either way the code goes on to clear the pending flag and reveal the
            // container.
            try {
                try {
                    JSONObject o = new JSONObject(response);

                    // The response must be a JSON object with an "Items" array. Without it,
                    // getJSONArray throws and the list stays as it was.
                    Items = SignalsCharts.DeserializeStatistics(o.getJSONArray("Items"));

                    // The null check sets up the RecyclerView only on the first successful
                    // response. Later responses go to the else branch.
                    if(Recycler == null) {
                        Recycler = findViewById(R.id.StatisticsRecycler);
                        Adapter = new StatisticsAdapter(Items, ctx);

                        LinearLayoutManager LayoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);

                        Recycler.setLayoutManager(LayoutManager);
                        Recycler.setAdapter(Adapter);

                        Adapter.setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (pharosApp.IsActive) {
                                    // Turns the tapped row view back into its adapter position,
                                    // which indexes Items. For example, the third row gives 2.
                                    int position = Recycler.getChildLayoutPosition(view);
                                    SignalsCharts.StatisticsItem Item = Items.get(position);

                                    Intent i = new Intent(ctx, SignalActivity.class);
                                    Bundle b = new Bundle();
                                    b.putString("Market", Item.Market);
                                    // The pair is always "BTC" here. The exchange comes from the
                                    // global pharosApp setting rather than from the row.
                                    b.putString("Pair", "BTC");
                                    b.putInt("Exchange", pharosApp.Exchange);

                                    i.putExtras(b);

                                    startActivity(i);
                                }
                            }
                        });
                    }
                    else
                        Adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                Log.e("Exc", ex.toString());
            }

            bRequestPending = false;

            // The container is revealed even when parsing failed, so the preloader never stays up
            // after a response. The GONE check skips redundant calls on later refreshes.
            if(findViewById(R.id.MainContainerStatistics).getVisibility() == View.GONE)
                ShowContainer();
        }
    }

    /**
     * cancel(true) may interrupt the background call. A cancelled AsyncTask does not run
     * onPostExecute.
     */
    void StopAll(){
        if(tRequest != null)
            tRequest.cancel(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)  {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.help_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_help:
                Intent intent = new Intent(StatisticsActivity.this, DescriptionActivity.class);
                Bundle b = new Bundle();
                // The Type value 2 tells DescriptionActivity which description to show.
                b.putInt("Type", 2);
                intent.putExtras(b);
                startActivity(intent);
                // After break, the method falls through to the superclass handler and returns its
                // result.
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Cancels the request before leaving, so its result is not applied to a finishing
        // activity.
        StopAll();
        super.onBackPressed();
    }

    private void ShowContainer(){
        findViewById(R.id.MainContainerStatistics).setVisibility(View.VISIBLE);
        findViewById(R.id.Preloader).setVisibility(View.GONE);
    }

}
