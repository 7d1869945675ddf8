/*
 * Feeds data messages straight to rFirebaseMessagingService.onMessageReceived and reads back what
 * the notification manager shows. Deliver builds and delivers the message. Manager gives the
 * notification manager and its channels, and Opens gives the intents that a notification's content
 * PendingIntent starts. PushJob checks a type 1 alert that opens a signal screen over the main
 * screen. The other test covers type 2, alerts that fail to parse, and how notifications and
 * channels are reused within one test.
 */
package welrorex.pharos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages as Firebase's servers hand them to the service.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest
{
    /**
     * Delivers a data message and gives the notification that is shown afterwards.
     */
    static Notification Deliver(String... keysAndValues)
    {
        // keysAndValues alternate between keys and values, so an odd count throws when the last
        // key has no value; every value goes in as a string.
        Bundle data = new Bundle();
        for(int i = 0; i < keysAndValues.length; i += 2)
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        // A new service is created for each message, and only the notification posted under id
        // 77770 is read back.
        Robolectric.buildService(rFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        return shadowOf(Manager()).getNotification(77770);
    }

    static NotificationManager Manager()
    {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Intent[] Opens(Notification n)
    {
        // Robolectric's PendingIntent shadow keeps the intents the PendingIntent was made with, in
        // order; the tests expect the main screen first and the signal screen last.
        return shadowOf(n.contentIntent).getSavedIntents();
    }

    @Test
    public void PushJob()
    {
        Notification n = Deliver("NotifyType", "1", "Alert", "{\"Market\":\"XRP\",\"Exchange\":2,\"Pair\":\"BTC\"}",
                "Text", "XRP: объем 3.4 btc", "Sound", "1", "Vibro", "1");
        assertEquals("Pharos", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("XRP: объем 3.4 btc", n.extras.getString(Notification.EXTRA_TEXT));
        // From API 26 on, the channel carries the sound and the vibration.
        NotificationChannel channel = Manager().getNotificationChannel(n.getChannelId());
        assertNotNull(channel.getSound());
        assertTrue(channel.shouldVibrate());

        Intent[] opens = Opens(n);
        // The signal intent carries Market, Exchange and Pair from the Alert JSON, so Exchange 2
        // here must not fall back to the default 1 that bad alerts get.
        assertEquals(2, opens.length);
        assertEquals(MainActivity.class.getName(), opens[0].getComponent().getClassName());
        assertEquals(SignalActivity.class.getName(), opens[1].getComponent().getClassName());
        assertEquals("XRP", opens[1].getStringExtra("Market"));
        assertEquals(2, opens[1].getIntExtra("Exchange", 0));
        assertEquals("BTC", opens[1].getStringExtra("Pair"));
    }

    @Test
    public void OtherTypesBadAlertsAndReplacement()
    {
        // Type 2 opens only the main screen, and Sound and Vibro set to "0" give a channel with
        // neither sound nor vibration.
        Notification main = Deliver("NotifyType", "2", "Text", "Новая версия", "Sound", "0", "Vibro", "0");
        assertEquals("Новая версия", main.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, Opens(main).length);
        assertEquals(MainActivity.class.getName(), Opens(main)[0].getComponent().getClassName());
        assertNull(Manager().getNotificationChannel(main.getChannelId()).getSound());
        assertFalse(Manager().getNotificationChannel(main.getChannelId()).shouldVibrate());

        // An Alert that does not parse, or lacks a key, keeps the defaults and still opens a signal.
        for(String alert : new String[] {"not json", "{\"Market\":\"ETH\",\"Pair\":\"BTC\"}"})
        {
            Notification bad = Deliver("NotifyType", "1", "Alert", alert, "Text", "ETH", "Sound", "1", "Vibro", "1");
            // The text is blanked and the sound dropped even though Sound is "1". The signal
            // intent still gets Exchange 1 and an empty Market, even for the second alert, which
            // does name ETH.
            assertEquals("", bad.extras.getString(Notification.EXTRA_TEXT));
            assertNull(Manager().getNotificationChannel(bad.getChannelId()).getSound());
            Intent signal = Opens(bad)[1];
            assertEquals(SignalActivity.class.getName(), signal.getComponent().getClassName());
            assertEquals(1, signal.getIntExtra("Exchange", 0));
            assertEquals("", signal.getStringExtra("Market"));
        }

        // Each newer notification replaced the one shown, and messages with the same flags share
        // one channel.
        assertEquals(1, shadowOf(Manager()).size());
        assertEquals(1, Manager().getNotificationChannels().size());
    }
}
