/*
 * Runs a screen of notification settings that is loaded from and saved back through AppSettings.
 * In onCreate, a SettingsRequestTask fetches a JSON string in the background and turns it into the
 * shared settings object. It then copies the values into switches and number inputs, enables or
 * greys the controls that depend on each group's master switch, and attaches listeners on the
 * first load. Each listener stores the new value in that same object and calls Set, which starts a
 * SetSettingsRequestTask that sends the whole object, so changes are saved as they are made. A
 * failed load closes the screen; a failed save only shows a message.
 */
package welrorex.pharos;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

/**
 * The activity holds the one settings object. Both tasks are inner classes, and every listener
 * created by the load task is an anonymous inner class, so all of them read and write the fields
 * of this same instance.
 */
public class SettingsAlerts extends AppCompatActivity {

    /**
     * Kept so that onBackPressed can cancel the load. It is assigned in Initialize, which onCreate
     * calls, so it is null only before onCreate has run.
     */
    SettingsRequestTask tRequest = null;
    /**
     * Filled once by the load task and then changed in place by the listeners; Set sends whatever
     * it holds when the save runs. It is null until the load succeeds, and no listener exists
     * before then, because the listeners are attached in the same onPostExecute after this field
     * is assigned.
     */
    AppSettings.NotificationsSettings settings = null;
    /**
     * Set to true at the end of a successful load, so the block that attaches listeners runs once
     * per activity instance. On a failed load it stays false and the activity finishes.
     */
    boolean bInitialize = false;

    /**
     * Builds the view and the toolbar first and starts the load last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view id the load task looks up must exist in this layout. A missing one makes
        // findViewById return null, the cast call then throws, and the load task's catch closes
        // the screen.
        setContentView(R.layout.activity_settings_notifications);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is installed as the action bar before getSupportActionBar is read, so the
        // calls below configure this toolbar.
        setSupportActionBar(toolbar);
        // Showing the up arrow makes a tap on it arrive in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Уведомления");

        // The load starts only after setContentView, because its onPostExecute writes straight
        // into these views.
        Initialize();
    }


    /**
     * Starts the single load for this activity instance. The only call is in onCreate, so the
     * settings are fetched once for each time the screen is opened.
     */
    private void Initialize(){
        // The activity passes itself as the context that is used for the load-failure toast.
        tRequest = new SettingsRequestTask(this);
        // execute runs doInBackground on a worker thread and onPostExecute back on the UI thread,
        // where the views may be changed.
        tRequest.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled here; any other item id falls through to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The up button goes through onBackPressed rather than calling finish directly, so
                // the cancellation of the pending load applies to it too.
                onBackPressed();
                return true;
        }
        // Items other than home keep the default handling of AppCompatActivity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A cancelled AsyncTask does not get onPostExecute, so a load that ends after the user
        // leaves neither fills the closing screen nor shows the error toast and calls finish.
        // Saves started by Set are not held in a field and are not cancelled here.
        if (tRequest != null ) tRequest.cancel(true);
        // The superclass then closes the activity as usual.
        super.onBackPressed();
    }

    /**
     * Called by the listeners after they change a field. Each call builds a new task because an
     * AsyncTask instance can run only once. Quick changes therefore start several saves, and each
     * sends the full object as it stands when its doInBackground runs. With plain execute, the
     * tasks run one at a time on the default serial executor, in the order Set was called.
     */
    public void Set(){
        // Nothing is kept from the task, so neither its progress nor its result is tracked by the
        // activity.
        new SetSettingsRequestTask().execute();
    }

    /**
     * Sends the current settings. The result is logged, and a failed save is told to the user; the
     * screen is not updated from it.
     */
    private class SetSettingsRequestTask extends AsyncTask<Void,Void,String>{


        /**
         * Nothing happens before a save starts, and no progress is shown for it.
         */
        @Override
        protected void onPreExecute(){

        }



        /**
         * Runs on a worker thread and reads the shared settings object without copying it first.
         */
        @Override
        protected String doInBackground(Void... params) {
            // The whole object is sent, not only the field that changed. A null return is taken as
            // failure by onPostExecute.
            return AppSettings.SetNotificationsSettings(settings);
        }

        /**
         * Runs on the UI thread after the request ends.
         */
        @Override
        protected void onPostExecute(String response) {

            // Any exception while logging the result is caught, so a failed save ends as a message
            // and a log line and not a crash on the UI thread.
            try {
                // Only a null answer counts as failure. Any non-null string, whatever it contains,
                // is treated as a completed save and gets no message.
                if (response == null) {
                    // The failure message uses the activity as its context and is short, because
                    // the screen stays open and the user can change the value again to retry.
                    Toast.makeText(SettingsAlerts.this, "Не удалось сохранить настройки", Toast.LENGTH_SHORT).show();
                }
                // The server answer is logged at error level under the tag "res" on every save.
                Log.e("res",response);
            }catch (Exception exception){
                // Logged under "SettRequest", the same tag the load task uses, so load and save
                // problems appear together in the log.
                Log.e("SettRequest",exception.toString());
            }
        }
    }





    /**
     * Fetches the settings once, fills the screen from them and wires the controls. The order
     * inside onPostExecute matters: it sets the values, then the enabled states, then attaches the
     * listeners (first run only), then applies the trial lock, and last reveals the container. Any
     * exception along the way ends in the catch, which closes the screen.
     */
    private class SettingsRequestTask extends AsyncTask<Void,Void,String>{


        /**
         * The context is only used for the failure toast. It is the activity, given by Initialize.
         */
        Context ctx;
        /**
         * Private constructor; the task is only created by Initialize.
         */
        private SettingsRequestTask(Context ctx) {
            this.ctx = ctx;
        }

        /**
         * Nothing is prepared before the request starts.
         */
        @Override
        protected void onPreExecute(){

        }

        /**
         * Runs off the UI thread and touches no views; it only returns the raw answer.
         */
        @Override
        protected String doInBackground(Void... params) {
            // Returns the answer as JSON text. A null or malformed answer is not checked here; it
            // makes the parse in onPostExecute throw.
            return AppSettings.GetNotificationsSettings();
        }

        /**
         * Runs on the UI thread, and only if the task was not cancelled by onBackPressed.
         */
        @Override
        protected void onPostExecute(String response) {

            // One try covers parsing, filling the views and attaching the listeners. A failure at
            // any step, a missing view id included, skips the rest, so the container is never
            // shown and the screen closes.
            try {
                // A null or non-object answer throws here, before the shared settings field or any
                // view is touched.
                JSONObject obj = new JSONObject(response);
                // The shared field is assigned before any view is touched. The switches and inputs
                // below get their values while no listener is attached yet, so on the first load
                // these setChecked and setText calls do not start any save.
                settings = AppSettings.DeserializeNotificationsSettings(obj);

                ((Switch)findViewById(R.id.BinanceNotifySwitch)).setChecked(settings.BinanceEnabled);
                ((Switch)findViewById(R.id.HitBTCNotifySwitch)).setChecked(settings.HitBTCEnabled);
                ((Switch)findViewById(R.id.KucoinNotifySwitch)).setChecked(settings.KucoinEnabled);

                ((Switch)findViewById(R.id.VolumeShowNotifySwitch)).setChecked(settings.VolumeEnabled);
                ((Switch)findViewById(R.id.VolumeSoundNotifySwitch)).setChecked(settings.VolumeSound);
                ((Switch)findViewById(R.id.VolumeVibrationNotifySwitch)).setChecked(settings.VolumeVibro);
                ((Switch)findViewById(R.id.VolumeSoundFavNotifySwitch)).setChecked(settings.VolumeFavSound);
                ((Switch)findViewById(R.id.VolumeVibrationFavNotifySwitch)).setChecked(settings.VolumeFavVibro);
                ((Switch)findViewById(R.id.VolumeFavoritesNotifySwitch)).setChecked(settings.VolumeFavOnly);
                ((EditText)findViewById(R.id.MinVolumeInput)).setText(String.valueOf(settings.VolumeMinVolume));
                ((EditText)findViewById(R.id.MinVolumeETHInput)).setText(String.valueOf(settings.VolumeMinVolumeETH));
                ((EditText)findViewById(R.id.MinVolumeUSDInput)).setText(String.valueOf(settings.VolumeMinVolumeUSD));
                ((Switch)findViewById(R.id.VolumeMinTypeNotifySwitch)).setChecked(settings.VolumeMinVolumeTypeBTC);
                ((Switch)findViewById(R.id.VolumeMinETHTypeNotifySwitch)).setChecked(settings.VolumeMinVolumeTypeETH);
                ((Switch)findViewById(R.id.VolumeMinUSDTypeNotifySwitch)).setChecked(settings.VolumeMinVolumeTypeUSD);

                ((Switch)findViewById(R.id.VolumeBTCBuyShowNotifySwitch)).setChecked(settings.VolumeBTCBuyEnabled);
                ((Switch)findViewById(R.id.VolumeBTCBuySoundNotifySwitch)).setChecked(settings.VolumeBTCBuySound);
                ((Switch)findViewById(R.id.VolumeBTCBuyVibrationNotifySwitch)).setChecked(settings.VolumeBTCBuyVibro);
                ((Switch)findViewById(R.id.VolumeBTCSellShowNotifySwitch)).setChecked(settings.VolumeBTCSellEnabled);
                ((Switch)findViewById(R.id.VolumeBTCSellSoundNotifySwitch)).setChecked(settings.VolumeBTCSellSound);
                ((Switch)findViewById(R.id.VolumeBTCSellVibrationNotifySwitch)).setChecked(settings.VolumeBTCSellVibro);

                // The unit switch picks the label shown next to the threshold: on gives "BTC", off
                // gives "% 24h". For example, VolumeMinVolumeTypeBTC false with VolumeMinVolume
                // 5.0 shows the text "5.0" beside "% 24h". The listener on
                // VolumeMinTypeNotifySwitch applies the same rule when the switch is toggled, and
                // the two must stay in step.
                if (settings.VolumeMinVolumeTypeBTC) {
                    ((TextView)findViewById(R.id.VolumeMinTypeNotifyTextView)).setText("BTC");
                }else {
                    ((TextView)findViewById(R.id.VolumeMinTypeNotifyTextView)).setText("% 24h");
                }
                // Same rule for the ETH threshold: on gives "ETH", off gives "% 24h".
                if (settings.VolumeMinVolumeTypeETH) {
                    ((TextView)findViewById(R.id.VolumeMinETHTypeNotifyTextView)).setText("ETH");
                }else {
                    ((TextView)findViewById(R.id.VolumeMinETHTypeNotifyTextView)).setText("% 24h");
                }
                // Same rule for the USD threshold: on gives "USD", off gives "% 24h".
                if (settings.VolumeMinVolumeTypeUSD) {
                    ((TextView)findViewById(R.id.VolumeMinUSDTypeNotifyTextView)).setText("USD");
                }else {
                    ((TextView)findViewById(R.id.VolumeMinUSDTypeNotifyTextView)).setText("% 24h");
                }



                ((Switch)findViewById(R.id.VolumeSellShowNotifySwitch)).setChecked(settings.VolumeSellEnabled);
                ((Switch)findViewById(R.id.VolumeSellSoundNotifySwitch)).setChecked(settings.VolumeSellSound);
                ((Switch)findViewById(R.id.VolumeSellVibrationNotifySwitch)).setChecked(settings.VolumeSellVibro);
                ((Switch)findViewById(R.id.VolumeSellSoundFavNotifySwitch)).setChecked(settings.VolumeSellFavSound);
                ((Switch)findViewById(R.id.VolumeSellVibrationFavNotifySwitch)).setChecked(settings.VolumeSellFavVibro);
                ((Switch)findViewById(R.id.VolumeSellFavoritesNotifySwitch)).setChecked(settings.VolumeSellFavOnly);
                ((EditText)findViewById(R.id.MinVolumeSellInput)).setText(String.valueOf(settings.VolumeSellMinVolume));
                ((EditText)findViewById(R.id.MinVolumeSellETHInput)).setText(String.valueOf(settings.VolumeSellMinVolumeETH));
                ((EditText)findViewById(R.id.MinVolumeSellUSDInput)).setText(String.valueOf(settings.VolumeSellMinVolumeUSD));
                ((Switch)findViewById(R.id.VolumeSellMinTypeNotifySwitch)).setChecked(settings.VolumeSellMinVolumeTypeBTC);
                ((Switch)findViewById(R.id.VolumeSellMinETHTypeNotifySwitch)).setChecked(settings.VolumeSellMinVolumeTypeETH);
                ((Switch)findViewById(R.id.VolumeSellMinUSDTypeNotifySwitch)).setChecked(settings.VolumeSellMinVolumeTypeUSD);

                // The sell group repeats the buy group's label rule with its own fields and view
                // ids; on gives "BTC".
                if (settings.VolumeSellMinVolumeTypeBTC) {
                    ((TextView)findViewById(R.id.VolumeSellMinTypeNotifyTextView)).setText("BTC");
                }else {
                    ((TextView)findViewById(R.id.VolumeSellMinTypeNotifyTextView)).setText("% 24h");
                }
                // Sell ETH threshold label: on gives "ETH", off gives "% 24h".
                if (settings.VolumeSellMinVolumeTypeETH) {
                    ((TextView)findViewById(R.id.VolumeSellMinETHTypeNotifyTextView)).setText("ETH");
                }else {
                    ((TextView)findViewById(R.id.VolumeSellMinETHTypeNotifyTextView)).setText("% 24h");
                }
                // Sell USD threshold label: on gives "USD", off gives "% 24h".
                if (settings.VolumeSellMinVolumeTypeUSD) {
                    ((TextView)findViewById(R.id.VolumeSellMinUSDTypeNotifyTextView)).setText("USD");
                }else {
                    ((TextView)findViewById(R.id.VolumeSellMinUSDTypeNotifyTextView)).setText("% 24h");
                }


                // The VolumeEnabled master switch decides whether its dependent controls can be
                // used: five option switches, three threshold inputs and three unit switches. When
                // it is on, they are enabled with white labels; when it is off, they are disabled
                // with colorGrayStd labels. Their stored values are not changed; disabling only
                // blocks editing. The listener on VolumeShowNotifySwitch repeats this exact list,
                // so a control added to one place must be added to the other.
                if (settings.VolumeEnabled) {

                    ((Switch)findViewById(R.id.VolumeSoundNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeSoundNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                    ((Switch)findViewById(R.id.VolumeVibrationNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeVibrationNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                    ((Switch)findViewById(R.id.VolumeSoundFavNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeSoundFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                    ((Switch)findViewById(R.id.VolumeVibrationFavNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeVibrationFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                    ((Switch)findViewById(R.id.VolumeFavoritesNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                    ((TextView)findViewById(R.id.VolumeMinNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));
                    // setEnabled is declared on View, so the input needs no cast.
                    findViewById(R.id.MinVolumeInput).setEnabled(true);

                    ((TextView)findViewById(R.id.VolumeMinETHNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));
                    findViewById(R.id.MinVolumeETHInput).setEnabled(true);

                    ((TextView)findViewById(R.id.VolumeMinUSDNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));
                    findViewById(R.id.MinVolumeUSDInput).setEnabled(true);

                    ((Switch)findViewById(R.id.VolumeMinTypeNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeMinTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                    ((Switch)findViewById(R.id.VolumeMinETHTypeNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeMinETHTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                    ((Switch)findViewById(R.id.VolumeMinUSDTypeNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeMinUSDTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                }else {

                    ((Switch)findViewById(R.id.VolumeSoundNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeSoundNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                    ((Switch)findViewById(R.id.VolumeVibrationNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeVibrationNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                    ((Switch)findViewById(R.id.VolumeSoundFavNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeSoundFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                    ((Switch)findViewById(R.id.VolumeVibrationFavNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeVibrationFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                    ((Switch)findViewById(R.id.VolumeFavoritesNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                    ((TextView)findViewById(R.id.VolumeMinNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                    // A disabled input keeps its text, and its stored value stays as loaded.
                    findViewById(R.id.MinVolumeInput).setEnabled(false);

                    ((TextView)findViewById(R.id.VolumeMinETHNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                    findViewById(R.id.MinVolumeETHInput).setEnabled(false);

                    ((TextView)findViewById(R.id.VolumeMinUSDNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                    findViewById(R.id.MinVolumeUSDInput).setEnabled(false);

                    ((Switch)findViewById(R.id.VolumeMinTypeNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeMinTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                    ((Switch)findViewById(R.id.VolumeMinETHTypeNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeMinETHTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                    ((Switch)findViewById(R.id.VolumeMinUSDTypeNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeMinUSDTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                }

                // The VolumeSellEnabled master switch controls the sell group's dependent controls
                // in the same way, using the sell view ids. The listener on
                // VolumeSellShowNotifySwitch repeats the same list.
                if (settings.VolumeSellEnabled) {

                    ((Switch)findViewById(R.id.VolumeSellSoundNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeSellSoundNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                    ((Switch)findViewById(R.id.VolumeSellVibrationNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeSellVibrationNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                    ((Switch)findViewById(R.id.VolumeSellSoundFavNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeSellSoundFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                    ((Switch)findViewById(R.id.VolumeSellVibrationFavNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeSellVibrationFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                    ((Switch)findViewById(R.id.VolumeSellFavoritesNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeSellFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                    ((TextView)findViewById(R.id.VolumeSellMinNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));
                    findViewById(R.id.MinVolumeSellInput).setEnabled(true);

                    ((TextView)findViewById(R.id.VolumeSellMinETHNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));
                    findViewById(R.id.MinVolumeSellETHInput).setEnabled(true);

                    ((TextView)findViewById(R.id.VolumeSellMinUSDNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));
                    findViewById(R.id.MinVolumeSellUSDInput).setEnabled(true);

                    ((Switch)findViewById(R.id.VolumeSellMinTypeNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeSellMinTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                    ((Switch)findViewById(R.id.VolumeSellMinETHTypeNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeSellMinETHTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                    ((Switch)findViewById(R.id.VolumeSellMinUSDTypeNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeSellMinUSDTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                }else {

                    ((Switch)findViewById(R.id.VolumeSellSoundNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeSellSoundNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                    ((Switch)findViewById(R.id.VolumeSellVibrationNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeSellVibrationNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                    ((Switch)findViewById(R.id.VolumeSellSoundFavNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeSellSoundFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                    ((Switch)findViewById(R.id.VolumeSellVibrationFavNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeSellVibrationFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                    ((Switch)findViewById(R.id.VolumeSellFavoritesNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeSellFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                    ((TextView)findViewById(R.id.VolumeSellMinNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                    findViewById(R.id.MinVolumeSellInput).setEnabled(false);

                    ((TextView)findViewById(R.id.VolumeSellMinETHNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                    findViewById(R.id.MinVolumeSellETHInput).setEnabled(false);

                    ((TextView)findViewById(R.id.VolumeSellMinUSDNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                    findViewById(R.id.MinVolumeSellUSDInput).setEnabled(false);

                    ((Switch)findViewById(R.id.VolumeSellMinTypeNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeSellMinTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                    ((Switch)findViewById(R.id.VolumeSellMinETHTypeNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeSellMinETHTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                    ((Switch)findViewById(R.id.VolumeSellMinUSDTypeNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeSellMinUSDTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                }

                // The VolumeBTCBuyEnabled master switch governs only two dependents, sound and
                // vibration, each enabled or greyed together with its label.
                if (settings.VolumeBTCBuyEnabled) {

                    ((Switch)findViewById(R.id.VolumeBTCBuySoundNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeBTCBuySoundNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                    ((Switch)findViewById(R.id.VolumeBTCBuyVibrationNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeBTCBuyVibrationNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                }else {

                    ((Switch)findViewById(R.id.VolumeBTCBuySoundNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeBTCBuySoundNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                    ((Switch)findViewById(R.id.VolumeBTCBuyVibrationNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeBTCBuyVibrationNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                }

                // The VolumeBTCSellEnabled master switch does the same for the BTC sell sound and
                // vibration switches.
                if (settings.VolumeBTCSellEnabled) {

                    ((Switch)findViewById(R.id.VolumeBTCSellSoundNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeBTCSellSoundNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                    ((Switch)findViewById(R.id.VolumeBTCSellVibrationNotifySwitch)).setEnabled(true);
                    ((TextView)findViewById(R.id.VolumeBTCSellVibrationNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                }else {

                    ((Switch)findViewById(R.id.VolumeBTCSellSoundNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeBTCSellSoundNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                    ((Switch)findViewById(R.id.VolumeBTCSellVibrationNotifySwitch)).setEnabled(false);
                    ((TextView)findViewById(R.id.VolumeBTCSellVibrationNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                }


                // Listeners are attached only on the first successful load, after all values above
                // are in place, so loading never triggers a save. Once bInitialize is true, any
                // later pass through this method would set the values with listeners attached, and
                // each value that changed would call Set.
                if (!bInitialize) {

                    ((Switch) findViewById(R.id.VolumeShowNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        // Fires both when the user taps and when code calls setChecked with a
                        // different state, which the trial lock below relies on.
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Enables or greys the same controls as the load-time VolumeEnabled
                            // block, so the screen looks the same after a toggle as after a fresh
                            // load with that value.
                            if (isChecked) {

                                ((Switch) findViewById(R.id.VolumeSoundNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeSoundNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                                ((Switch) findViewById(R.id.VolumeVibrationNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeVibrationNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                                ((Switch) findViewById(R.id.VolumeSoundFavNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeSoundFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                                ((Switch) findViewById(R.id.VolumeVibrationFavNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeVibrationFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                                ((Switch) findViewById(R.id.VolumeFavoritesNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                                ((TextView) findViewById(R.id.VolumeMinNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));
                                findViewById(R.id.MinVolumeInput).setEnabled(true);

                                ((TextView) findViewById(R.id.VolumeMinETHNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));
                                findViewById(R.id.MinVolumeETHInput).setEnabled(true);

                                ((TextView) findViewById(R.id.VolumeMinUSDNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));
                                findViewById(R.id.MinVolumeUSDInput).setEnabled(true);

                                ((Switch) findViewById(R.id.VolumeMinTypeNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeMinTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                                ((Switch) findViewById(R.id.VolumeMinETHTypeNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeMinETHTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                                ((Switch) findViewById(R.id.VolumeMinUSDTypeNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeMinUSDTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                            } else {

                                ((Switch) findViewById(R.id.VolumeSoundNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeSoundNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                                ((Switch) findViewById(R.id.VolumeVibrationNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeVibrationNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                                ((Switch) findViewById(R.id.VolumeSoundFavNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeSoundFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                                ((Switch) findViewById(R.id.VolumeVibrationFavNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeVibrationFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                                ((Switch) findViewById(R.id.VolumeFavoritesNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                                ((TextView) findViewById(R.id.VolumeMinNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                                findViewById(R.id.MinVolumeInput).setEnabled(false);

                                ((TextView) findViewById(R.id.VolumeMinETHNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                                findViewById(R.id.MinVolumeETHInput).setEnabled(false);

                                ((TextView) findViewById(R.id.VolumeMinUSDNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                                findViewById(R.id.MinVolumeUSDInput).setEnabled(false);

                                ((Switch) findViewById(R.id.VolumeMinTypeNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeMinTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                                ((Switch) findViewById(R.id.VolumeMinETHTypeNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeMinETHTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                                ((Switch) findViewById(R.id.VolumeMinUSDTypeNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeMinUSDTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                            }


                            // The field is written after the views are updated, and Set then sends
                            // the whole object with this change in it.
                            settings.VolumeEnabled = isChecked;
                            // A toggle saves at once. There is no save button, and undoing a
                            // change means toggling again, which sends another save.
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeSellShowNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        // Master listener for the sell group; it mirrors the
                        // VolumeShowNotifySwitch listener with the sell view ids and
                        // VolumeSellEnabled.
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Controls the same set of controls as the load-time VolumeSellEnabled
                            // block.
                            if (isChecked) {

                                ((Switch) findViewById(R.id.VolumeSellSoundNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeSellSoundNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                                ((Switch) findViewById(R.id.VolumeSellVibrationNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeSellVibrationNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                                ((Switch) findViewById(R.id.VolumeSellSoundFavNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeSellSoundFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                                ((Switch) findViewById(R.id.VolumeSellVibrationFavNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeSellVibrationFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                                ((Switch) findViewById(R.id.VolumeSellFavoritesNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeSellFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                                ((TextView) findViewById(R.id.VolumeSellMinNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));
                                findViewById(R.id.MinVolumeSellInput).setEnabled(true);

                                ((TextView) findViewById(R.id.VolumeSellMinETHNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));
                                findViewById(R.id.MinVolumeSellETHInput).setEnabled(true);

                                ((TextView) findViewById(R.id.VolumeSellMinUSDNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));
                                findViewById(R.id.MinVolumeSellUSDInput).setEnabled(true);

                                ((Switch) findViewById(R.id.VolumeSellMinTypeNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeSellMinTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                                ((Switch) findViewById(R.id.VolumeSellMinETHTypeNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeSellMinETHTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                                ((Switch) findViewById(R.id.VolumeSellMinUSDTypeNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeSellMinUSDTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                            } else {

                                ((Switch) findViewById(R.id.VolumeSellSoundNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeSellSoundNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                                ((Switch) findViewById(R.id.VolumeSellVibrationNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeSellVibrationNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                                ((Switch) findViewById(R.id.VolumeSellSoundFavNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeSellSoundFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                                ((Switch) findViewById(R.id.VolumeSellVibrationFavNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeSellVibrationFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                                ((Switch) findViewById(R.id.VolumeSellFavoritesNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeSellFavNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                                ((TextView) findViewById(R.id.VolumeSellMinNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                                findViewById(R.id.MinVolumeSellInput).setEnabled(false);

                                ((TextView) findViewById(R.id.VolumeSellMinETHNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                                findViewById(R.id.MinVolumeSellETHInput).setEnabled(false);

                                ((TextView) findViewById(R.id.VolumeSellMinUSDNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                                findViewById(R.id.MinVolumeSellUSDInput).setEnabled(false);

                                ((Switch) findViewById(R.id.VolumeSellMinTypeNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeSellMinTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                                ((Switch) findViewById(R.id.VolumeSellMinETHTypeNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeSellMinETHTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                                ((Switch) findViewById(R.id.VolumeSellMinUSDTypeNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeSellMinUSDTypeNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                            }


                            // Stored after the view updates so the save carries the new state.
                            settings.VolumeSellEnabled = isChecked;
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeBTCBuyShowNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        // Master listener for BTC buy, controlling its sound and vibration
                        // switches.
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Same two controls as the load-time VolumeBTCBuyEnabled block.
                            if (isChecked) {
                                ((Switch) findViewById(R.id.VolumeBTCBuySoundNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeBTCBuySoundNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                                ((Switch) findViewById(R.id.VolumeBTCBuyVibrationNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeBTCBuyVibrationNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                            } else {
                                ((Switch) findViewById(R.id.VolumeBTCBuySoundNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeBTCBuySoundNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                                ((Switch) findViewById(R.id.VolumeBTCBuyVibrationNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeBTCBuyVibrationNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                            }


                            // The state is stored, then Set saves the whole object.
                            settings.VolumeBTCBuyEnabled = isChecked;
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeBTCSellShowNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        // Master listener for BTC sell, controlling its sound and vibration
                        // switches.
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Same two controls as the load-time VolumeBTCSellEnabled block.
                            if (isChecked) {
                                ((Switch) findViewById(R.id.VolumeBTCSellSoundNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeBTCSellSoundNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                                ((Switch) findViewById(R.id.VolumeBTCSellVibrationNotifySwitch)).setEnabled(true);
                                ((TextView) findViewById(R.id.VolumeBTCSellVibrationNotifyTextView)).setTextColor(getResources().getColor(R.color.colorWhite));

                            } else {
                                ((Switch) findViewById(R.id.VolumeBTCSellSoundNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeBTCSellSoundNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));

                                ((Switch) findViewById(R.id.VolumeBTCSellVibrationNotifySwitch)).setEnabled(false);
                                ((TextView) findViewById(R.id.VolumeBTCSellVibrationNotifyTextView)).setTextColor(getResources().getColor(R.color.colorGrayStd));
                            }


                            // The state is stored, then Set saves the whole object.
                            settings.VolumeBTCSellEnabled = isChecked;
                            Set();
                        }
                    });



                    ((Switch) findViewById(R.id.VolumeSoundNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        // Each of these option switches copies its state into one field and saves.
                        // The user cannot tap them while their master is off, because the master
                        // disables them, but a setChecked call from code would still run them.
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Only the field is updated; nothing else on the screen depends on
                            // this switch.
                            settings.VolumeSound = isChecked;
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeSellSoundNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Sell-group counterpart of the sound option above.
                            settings.VolumeSellSound = isChecked;
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeVibrationNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Stores the vibration option; the master switch greys it, but the
                            // value is kept.
                            settings.VolumeVibro = isChecked;
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeSellVibrationNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            settings.VolumeSellVibro = isChecked;
                            Set();
                        }
                    });


                    ((Switch) findViewById(R.id.VolumeSoundFavNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Favourites sound option for the buy group.
                            settings.VolumeFavSound = isChecked;
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeSellSoundFavNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            settings.VolumeSellFavSound = isChecked;
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeVibrationFavNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            settings.VolumeFavVibro = isChecked;
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeSellVibrationFavNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            settings.VolumeSellFavVibro = isChecked;
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeFavoritesNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Stored as given; nothing in this screen disables other controls when
                            // this option is on.
                            settings.VolumeFavOnly = isChecked;
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeSellFavoritesNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            settings.VolumeSellFavOnly = isChecked;
                            Set();
                        }
                    });


                    ((Switch) findViewById(R.id.VolumeBTCBuySoundNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // One of the two dependents of VolumeBTCBuyShowNotifySwitch.
                            settings.VolumeBTCBuySound = isChecked;
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeBTCBuyVibrationNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            settings.VolumeBTCBuyVibro = isChecked;
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeBTCSellSoundNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // One of the two dependents of VolumeBTCSellShowNotifySwitch.
                            settings.VolumeBTCSellSound = isChecked;
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeBTCSellVibrationNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            settings.VolumeBTCSellVibro = isChecked;
                            Set();
                        }
                    });


                    ((Switch) findViewById(R.id.VolumeMinTypeNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        // The unit switch listener changes the field, the label and the saved data
                        // in that order.
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // True means the threshold is in BTC; false means it is in "% 24h",
                            // matching the label set at load.
                            settings.VolumeMinVolumeTypeBTC = isChecked;
                            if (isChecked) {
                                ((TextView)findViewById(R.id.VolumeMinTypeNotifyTextView)).setText("BTC");
                            }else {
                                ((TextView)findViewById(R.id.VolumeMinTypeNotifyTextView)).setText("% 24h");
                            }
                            // The threshold number is not converted when the unit changes. For
                            // example, 5 in "% 24h" becomes 5 in BTC.
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeMinETHTypeNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // ETH unit: true shows "ETH", false shows "% 24h".
                            settings.VolumeMinVolumeTypeETH = isChecked;
                            if (isChecked) {
                                ((TextView)findViewById(R.id.VolumeMinETHTypeNotifyTextView)).setText("ETH");
                            }else {
                                ((TextView)findViewById(R.id.VolumeMinETHTypeNotifyTextView)).setText("% 24h");
                            }
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeMinUSDTypeNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // USD unit: true shows "USD", false shows "% 24h".
                            settings.VolumeMinVolumeTypeUSD = isChecked;
                            if (isChecked) {
                                ((TextView)findViewById(R.id.VolumeMinUSDTypeNotifyTextView)).setText("USD");
                            }else {
                                ((TextView)findViewById(R.id.VolumeMinUSDTypeNotifyTextView)).setText("% 24h");
                            }
                            Set();
                        }
                    });



                    ((Switch) findViewById(R.id.VolumeSellMinTypeNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Sell-group counterpart of the BTC unit listener, with the same label
                            // rule.
                            settings.VolumeSellMinVolumeTypeBTC = isChecked;
                            if (isChecked) {
                                ((TextView)findViewById(R.id.VolumeSellMinTypeNotifyTextView)).setText("BTC");
                            }else {
                                ((TextView)findViewById(R.id.VolumeSellMinTypeNotifyTextView)).setText("% 24h");
                            }
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeSellMinETHTypeNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Sell ETH unit: true shows "ETH", false shows "% 24h".
                            settings.VolumeSellMinVolumeTypeETH = isChecked;
                            if (isChecked) {
                                ((TextView)findViewById(R.id.VolumeSellMinETHTypeNotifyTextView)).setText("ETH");
                            }else {
                                ((TextView)findViewById(R.id.VolumeSellMinETHTypeNotifyTextView)).setText("% 24h");
                            }
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.VolumeSellMinUSDTypeNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Sell USD unit: true shows "USD", false shows "% 24h".
                            settings.VolumeSellMinVolumeTypeUSD = isChecked;
                            if (isChecked) {
                                ((TextView)findViewById(R.id.VolumeSellMinUSDTypeNotifyTextView)).setText("USD");
                            }else {
                                ((TextView)findViewById(R.id.VolumeSellMinUSDTypeNotifyTextView)).setText("% 24h");
                            }
                            Set();
                        }
                    });




                    ((EditText) findViewById(R.id.MinVolumeInput)).addTextChangedListener(new TextWatcher() {
                        // Unused callback; required by TextWatcher.
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        // Runs on every edit, so each keystroke leads to its own save. For
                        // example, typing "1,5" saves 1.0 after "1", 1.0 again after "1," (which
                        // becomes "1."), and 1.5 after "1,5": three requests.
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The whole current text is parsed again on each change, rather than
                            // only the inserted characters.
                            String str = ((EditText) findViewById(R.id.MinVolumeInput)).getText().toString();
                            // An empty field returns before anything is stored, so clearing the
                            // input keeps the last value in settings and sends nothing until a new
                            // character is typed.
                            if (str.length() == 0) return;

                            // Commas become dots because Double.parseDouble accepts only a dot.
                            // For example, "0,25" becomes "0.25" and gives 0.25.
                            str = str.replace(",", ".");

                            // Stays 0 when parsing fails, and that 0 is then stored and sent.
                            double val = 0;
                            try {
                                // Text such as "." or "-" throws NumberFormatException, leaving
                                // val at 0. Very large input such as "1e400" does not throw and
                                // gives Infinity.
                                val = Double.parseDouble(str);
                            }catch (Exception exception){}

                            // The parsed value replaces the stored threshold even when parsing
                            // failed.
                            settings.VolumeMinVolume = val;

                            // Saves after every keystroke that leaves text in the field.
                            Set();
                        }

                        // Unused callback; required by TextWatcher.
                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    ((EditText) findViewById(R.id.MinVolumeSellInput)).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Same parsing rules as the buy threshold, stored in
                            // VolumeSellMinVolume.
                            String str = ((EditText) findViewById(R.id.MinVolumeSellInput)).getText().toString();
                            if (str.length() == 0) return;

                            // Commas become dots, so "2,5" gives 2.5.
                            str = str.replace(",", ".");

                            double val = 0;
                            try {
                                // Unparseable text leaves 0, which is stored and sent.
                                val = Double.parseDouble(str);
                            }catch (Exception exception){}

                            settings.VolumeSellMinVolume = val;

                            Set();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    ((EditText) findViewById(R.id.MinVolumeETHInput)).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // ETH threshold input; same double parsing as the BTC one.
                            String str = ((EditText) findViewById(R.id.MinVolumeETHInput)).getText().toString();
                            if (str.length() == 0) return;

                            str = str.replace(",", ".");

                            double val = 0;
                            try {
                                // "0,1" becomes "0.1" and gives 0.1; unparseable text gives 0.
                                val = Double.parseDouble(str);
                            }catch (Exception exception){}

                            settings.VolumeMinVolumeETH = val;

                            Set();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    ((EditText) findViewById(R.id.MinVolumeUSDInput)).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // USD threshold input, parsed as an int rather than a double.
                            String str = ((EditText) findViewById(R.id.MinVolumeUSDInput)).getText().toString();
                            // An empty field keeps the previous stored value and sends nothing.
                            if (str.length() == 0) return;

                            // Because the input is parsed as an int, a dot never helps. "1,5"
                            // becomes "1.5", which Integer.parseInt rejects.
                            str = str.replace(",", ".");

                            // Stays 0 whenever parsing fails, and that 0 is then stored and sent.
                            int val = 0;
                            try {
                                // "150" gives 150. "1.5" and "3000000000" (which exceeds the int
                                // range) both throw NumberFormatException, so 0 is stored.
                                val = Integer.parseInt(str);
                            }catch (Exception exception){}

                            // The int is stored as parsed; 0 replaces the old value after a failed
                            // parse.
                            settings.VolumeMinVolumeUSD = val;

                            Set();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    ((EditText) findViewById(R.id.MinVolumeSellETHInput)).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Sell ETH threshold input; double parsing with comma replacement, as
                            // for the buy side.
                            String str = ((EditText) findViewById(R.id.MinVolumeSellETHInput)).getText().toString();
                            if (str.length() == 0) return;

                            str = str.replace(",", ".");

                            double val = 0;
                            try {
                                // "0,5" gives 0.5; unparseable text gives 0.
                                val = Double.parseDouble(str);
                            }catch (Exception exception){}

                            settings.VolumeSellMinVolumeETH = val;

                            Set();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    ((EditText) findViewById(R.id.MinVolumeSellUSDInput)).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Sell USD threshold input; int parsing, as for the buy side.
                            String str = ((EditText) findViewById(R.id.MinVolumeSellUSDInput)).getText().toString();
                            if (str.length() == 0) return;

                            str = str.replace(",", ".");

                            int val = 0;
                            try {
                                // "200" gives 200. A decimal such as "2,5" fails and stores 0.
                                val = Integer.parseInt(str);
                            }catch (Exception exception){}

                            // Stored even after a failed parse, as 0.
                            settings.VolumeSellMinVolumeUSD = val;

                            Set();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });






                    ((Switch) findViewById(R.id.BinanceNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        // The three exchange switches each store their own flag and save; no other
                        // control depends on them here.
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Stores the BinanceEnabled flag.
                            settings.BinanceEnabled = isChecked;
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.HitBTCNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Stores the HitBTCEnabled flag.
                            settings.HitBTCEnabled = isChecked;
                            Set();
                        }
                    });
                    ((Switch) findViewById(R.id.KucoinNotifySwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Stores the KucoinEnabled flag.
                            settings.KucoinEnabled = isChecked;
                            Set();
                        }
                    });
                }

                // The trial lock runs on every successful load and only when UserTrial equals 1;
                // any other value leaves the screen editable. It runs after the listeners exist,
                // so unchecking a master switch that was on runs that switch's listener: its
                // dependents are greyed, its field becomes false, and Set sends the settings. A
                // master that is already off changes no state and fires nothing. Disabling a
                // switch does not stop setChecked from changing it.
                if (settings.UserTrial == 1) {
                    // Shows the trial notice, then disables the three exchange switches and the
                    // four master switches, and turns the four masters off.
                    findViewById(R.id.TrialSettingsTextView).setVisibility(View.VISIBLE);

                    ((Switch)findViewById(R.id.BinanceNotifySwitch)).setEnabled(false);
                    ((Switch)findViewById(R.id.HitBTCNotifySwitch)).setEnabled(false);
                    ((Switch)findViewById(R.id.KucoinNotifySwitch)).setEnabled(false);
                    ((Switch)findViewById(R.id.VolumeShowNotifySwitch)).setEnabled(false);
                    ((Switch)findViewById(R.id.VolumeSellShowNotifySwitch)).setEnabled(false);
                    ((Switch)findViewById(R.id.VolumeBTCBuyShowNotifySwitch)).setEnabled(false);
                    ((Switch)findViewById(R.id.VolumeBTCSellShowNotifySwitch)).setEnabled(false);

                    ((Switch)findViewById(R.id.VolumeShowNotifySwitch)).setChecked(false);
                    ((Switch)findViewById(R.id.VolumeSellShowNotifySwitch)).setChecked(false);
                    ((Switch)findViewById(R.id.VolumeBTCBuyShowNotifySwitch)).setChecked(false);
                    ((Switch)findViewById(R.id.VolumeBTCSellShowNotifySwitch)).setChecked(false);
                }

                // Marked only after the listeners and the trial lock are in place, so an exception
                // earlier leaves it false.
                bInitialize = true;

                // The settings appear only on success. The failure path closes the screen without
                // reaching these two lines.
                findViewById(R.id.SettingsContainer).setVisibility(View.VISIBLE);
                // The preloader is removed in the same step, so the two views are never shown
                // together by this code.
                findViewById(R.id.Preloader).setVisibility(View.GONE);

            }catch (Exception exception){
                // Any failure, a missing answer among them, is logged and told to the user, and
                // the screen closes, since SettingsContainer is never shown and bInitialize stays
                // false. Opening the screen again loads the settings anew.
                Log.e("SettRequest",exception.toString());
                // A long toast is used because the screen closes right after. A Toast stays on
                // screen after its activity finishes.
                Toast.makeText(ctx, "Не удалось загрузить настройки", Toast.LENGTH_LONG).show();
                // Runs on the UI thread inside onPostExecute, so the activity closes at once, with
                // nothing saved from this screen.
                finish();
            }

        }
    }
}
