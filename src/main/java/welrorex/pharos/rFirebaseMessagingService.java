/*
 * Turns incoming Firebase data messages into one system notification, with sound and vibration
 * chosen by fields in the message. NotifyType "1" carries an "Alert" JSON payload that names a
 * market, exchange and pair. Tapping such a notification opens SignalActivity on top of
 * MainActivity. NotifyType "2" carries only text and flags and opens MainActivity. On API 26 and
 * above, a channel is created on demand for each sound and vibration combination before the
 * notification is posted.
 */
package welrorex.pharos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class rFirebaseMessagingService extends FirebaseMessagingService {

    RemoteViews Views;
    Notification notification;

    public rFirebaseMessagingService(){}

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {

        Map<String, String> data = message.getData();

        boolean sound = false;
        boolean Vibro = false;
        String Text = "";
        String rMarket = "";
        String rPair = "";

        int rExchange = 1;

        // The channel id is set from the sound and vibration flags once they are read, so API 26
        // and above keep one channel for each pair of flags rather than one for each message.
        int channel_id;

        // If the Alert JSON fails to parse, or deserializes to null, all defaults stay: empty
        // text, no sound, no vibration, and an empty market and pair.
        if(data.get("NotifyType").equals(String.valueOf(1))){
        try {
                Push.PushVolume vol = Push.DeserializePushVolume(new JSONObject(data.get("Alert")));
                if(vol != null) {
                    Text = data.get("Text");
                    sound = data.get("Sound").equals("1");
                    Vibro = data.get("Vibro").equals("1");
                    rMarket = vol.Market;
                    rExchange = vol.Exchange;
                    rPair = vol.Pair;
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        // Any other NotifyType sets nothing, so the notification is silent with empty text on
        // channel "0".
        if(data.get("NotifyType").equals(String.valueOf(2))){
            try{
                Text = data.get("Text");
                sound = data.get("Sound").equals("1");
                Vibro = data.get("Vibro").equals("1");
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        // For example, sound on and vibration off give 1 + 0, which is channel "1". Both on give
        // channel "3".
        channel_id = (sound ? 1 : 0) + (Vibro ? 2 : 0);

        NotificationManagerCompat ntfmgr = NotificationManagerCompat.from(this);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is created only when its id does not exist yet. Its sound and vibration
            // are fixed at creation, so this code never changes an existing channel.
            if(ntfmgr.getNotificationChannel(String.valueOf(channel_id)) == null) {
                NotificationChannel chn = new NotificationChannel(String.valueOf(channel_id), "PharosTrade", NotificationManager.IMPORTANCE_HIGH);
                chn.setDescription("PharosTrade");
                if(!sound){
                    // Passing null removes the channel's default notification sound, which a new
                    // channel would otherwise play.
                    chn.setSound(null, null);
                }
                // Vibration too is the channel's from API 26 on.
                chn.enableVibration(Vibro);
                ntfmgr.createNotificationChannel(chn);
            }
        }

        NotificationCompat.Builder ntfBuilder = new NotificationCompat.Builder(this, String.valueOf(channel_id))
                .setContentTitle("Pharos")
                .setContentText(Text)
                .setColor(ContextCompat.getColor(this, R.color.colorBlack))
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_logo_notify)
                .setTicker("Pharos")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        Intent MainIntent = new Intent(this, MainActivity.class);
        MainIntent.setAction(Intent.ACTION_MAIN);
        MainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        MainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent SignalIntent = null;

        // Checks NotifyType again rather than the parsed result. Type "1" gets a SignalActivity
        // intent even when parsing failed and the market is empty.
        if(data.get("NotifyType").equals(String.valueOf(1))) {
            SignalIntent = new Intent(this, SignalActivity.class);
            Bundle b = new Bundle();
            b.putString("Market", rMarket);
            b.putInt("Exchange", rExchange);
            b.putString("Pair", rPair);
            SignalIntent.putExtras(b);
        }

        PendingIntent PIntent = null;

        // getActivities starts MainActivity first, then SignalActivity above it, so Back from the
        // signal returns to the main screen. The shared request code and FLAG_UPDATE_CURRENT make
        // each new message overwrite the extras of the previous PendingIntent.
        if(SignalIntent != null)
            PIntent = PendingIntent.getActivities(
                this,
                2 /* Request code */,
                new Intent[] { MainIntent, SignalIntent },
                PendingIntent.FLAG_UPDATE_CURRENT);
        else{
            PIntent = PendingIntent.getActivities(
                    this,
                    2 /* Request code */,
                    new Intent[] { MainIntent },
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        ntfBuilder.setContentIntent(PIntent);

        // These builder settings take effect below API 26. From API 26 on, the channel's settings
        // apply instead.
        if(sound)
            ntfBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if(Vibro)
            ntfBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

        notification = ntfBuilder.build();
        // Every message uses the same id, so a new notification replaces the one still showing
        // rather than adding another.
        ntfmgr.notify(77770, notification);
    }
}
