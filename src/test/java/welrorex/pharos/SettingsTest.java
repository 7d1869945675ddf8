/*
 * Exercises the notification settings screen, opened from the main screen's menu. Open and
 * OpenLoaded start the screen and wait for its content. Switch and Type change controls as a user
 * would. Saved lets every queued save finish and then reads the settings back from the backend, so
 * each test checks both the screen and what it sent. One test takes a full user through editing
 * and reopening, one a trial user whose stored settings are partly switched off, and one covers
 * how typed numbers parse and what happens when a local HttpServer answers with a key missing.
 */
package welrorex.pharos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The notification settings screen: loading, trial, saving, and its input rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    static SettingsAlerts Open(MainActivity main) throws Exception
    {
        // The screen is started through the settings menu item; Host.Next is given the main
        // activity and returns the screen that the click started.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return Host.Next(main);
    }

    static SettingsAlerts OpenLoaded(MainActivity main) throws Exception
    {
        SettingsAlerts screen = Open(main);
        // The container turns visible only once settings have loaded; after a failed load it stays
        // gone, as the last test shows, so this helper suits only loads that succeed.
        Host.Until(() -> screen.findViewById(R.id.SettingsContainer).getVisibility() == View.VISIBLE);
        return screen;
    }

    static Switch Switch(SettingsAlerts screen, int id)
    {
        return screen.findViewById(id);
    }

    static void Type(SettingsAlerts screen, int id, String text)
    {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Waits for every save that the screen queued, then gives the stand-in's answer for the token.
     */
    static AppSettings.NotificationsSettings Saved() throws Exception
    {
        AtomicBoolean drained = new AtomicBoolean();
        // AsyncTask.SERIAL_EXECUTOR runs one task at a time in submission order, so once this
        // marker has run, every save queued before it has finished; reading any earlier could
        // return settings from before the last change.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        Host.Until(drained::get);
        // Reads the settings back from the backend, so the result shows what the saves sent, not
        // the screen's own copy.
        return AppSettings.DeserializeNotificationsSettings(new JSONObject(AppSettings.GetNotificationsSettings()));
    }

    @Test
    public void SettingsJob() throws Exception
    {
        MainActivity main = Host.Launch().get();
        // Marking the token as a full user before the screen opens hides the trial notice and
        // keeps the exchange switches usable.
        Host.Stub.MakeFullUser(pharosApp.Token);
        SettingsAlerts screen = OpenLoaded(main);
        assertEquals(View.GONE, screen.findViewById(R.id.TrialSettingsTextView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.Preloader).getVisibility());
        assertEquals("0.0", Host.Text(screen.getWindow().getDecorView(), R.id.MinVolumeInput));
        // A group's sound switch stays disabled while its show switch is off; turning
        // VolumeShowNotifySwitch on below enables it and turns its label white.
        assertFalse(Switch(screen, R.id.VolumeSoundNotifySwitch).isEnabled());

        Switch(screen, R.id.HitBTCNotifySwitch).setChecked(true);
        Switch(screen, R.id.VolumeShowNotifySwitch).setChecked(true);
        assertTrue(Switch(screen, R.id.VolumeSoundNotifySwitch).isEnabled());
        assertEquals(ContextCompat.getColor(screen, R.color.colorWhite), ((TextView) screen.findViewById(R.id.VolumeSoundNotifyTextView)).getCurrentTextColor());
        Switch(screen, R.id.VolumeVibrationFavNotifySwitch).setChecked(true);
        // A comma is taken as the decimal mark: "1,5" reads back as "1.5" after reopening.
        Type(screen, R.id.MinVolumeInput, "1,5");
        Type(screen, R.id.MinVolumeUSDInput, "250");
        // Unchecking the ETH type switch relabels it "% 24h", and that label must survive the
        // reopen.
        Switch(screen, R.id.VolumeMinETHTypeNotifySwitch).setChecked(false);
        assertEquals("% 24h", Host.Text(screen.getWindow().getDecorView(), R.id.VolumeMinETHTypeNotifyTextView));
        Switch(screen, R.id.VolumeSellShowNotifySwitch).setChecked(true);
        Switch(screen, R.id.VolumeSellFavoritesNotifySwitch).setChecked(true);
        Type(screen, R.id.MinVolumeSellETHInput, "7.25");
        Switch(screen, R.id.VolumeBTCBuyShowNotifySwitch).setChecked(true);
        Switch(screen, R.id.VolumeBTCBuyVibrationNotifySwitch).setChecked(true);
        Switch(screen, R.id.VolumeBTCSellShowNotifySwitch).setChecked(true);
        Switch(screen, R.id.VolumeBTCSellSoundNotifySwitch).setChecked(true);
        // VolumeBTCSellSound is the last switch changed, so reading it back as true shows the
        // final save reached the backend.
        assertTrue(Saved().VolumeBTCSellSound);
        screen.onBackPressed();

        // A new screen shows what was saved.
        SettingsAlerts again = OpenLoaded(main);
        View view = again.getWindow().getDecorView();
        assertTrue(Switch(again, R.id.HitBTCNotifySwitch).isChecked());
        assertFalse(Switch(again, R.id.BinanceNotifySwitch).isChecked());
        assertTrue(Switch(again, R.id.VolumeVibrationFavNotifySwitch).isChecked());
        assertEquals("1.5", Host.Text(view, R.id.MinVolumeInput));
        assertEquals("250", Host.Text(view, R.id.MinVolumeUSDInput));
        assertFalse(Switch(again, R.id.VolumeMinETHTypeNotifySwitch).isChecked());
        assertEquals("% 24h", Host.Text(view, R.id.VolumeMinETHTypeNotifyTextView));
        assertEquals("USD", Host.Text(view, R.id.VolumeMinUSDTypeNotifyTextView));
        assertTrue(Switch(again, R.id.VolumeSellFavoritesNotifySwitch).isChecked());
        assertEquals("7.25", Host.Text(view, R.id.MinVolumeSellETHInput));
        assertTrue(Switch(again, R.id.VolumeBTCBuyVibrationNotifySwitch).isChecked());
        assertFalse(Switch(again, R.id.VolumeBTCBuySoundNotifySwitch).isChecked());
        assertTrue(Switch(again, R.id.VolumeBTCSellSoundNotifySwitch).isChecked());

        // A show switch turned off greys and disables its group.
        Switch(again, R.id.VolumeSellShowNotifySwitch).setChecked(false);
        assertFalse(Switch(again, R.id.VolumeSellFavoritesNotifySwitch).isEnabled());
        assertFalse(again.findViewById(R.id.MinVolumeSellInput).isEnabled());
        assertEquals(ContextCompat.getColor(again, R.color.colorGrayStd), ((TextView) again.findViewById(R.id.VolumeSellFavNotifyTextView)).getCurrentTextColor());
        assertFalse(Saved().VolumeSellEnabled);
        again.onBackPressed();
    }

    @Test
    public void TrialDisablesAndSwitchesOff() throws Exception
    {
        MainActivity main = Host.Launch().get();
        // MakeFullUser is not called here, so the token stays a trial user; two exchange and group
        // flags are stored as on first so the screen has something to turn off.
        AppSettings.NotificationsSettings stored = new AppSettings.NotificationsSettings();
        stored.BinanceEnabled = true;
        stored.VolumeBTCSellEnabled = true;
        AppSettings.SetNotificationsSettings(stored);

        SettingsAlerts screen = OpenLoaded(main);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.TrialSettingsTextView).getVisibility());
        assertTrue(Switch(screen, R.id.BinanceNotifySwitch).isChecked());
        // Every exchange switch and every show switch is disabled for a trial user, while the
        // Binance switch stays checked as stored.
        for(int id : new int[] {R.id.BinanceNotifySwitch, R.id.HitBTCNotifySwitch, R.id.KucoinNotifySwitch, R.id.VolumeShowNotifySwitch,
                R.id.VolumeSellShowNotifySwitch, R.id.VolumeBTCBuyShowNotifySwitch, R.id.VolumeBTCSellShowNotifySwitch})
            assertFalse(Switch(screen, id).isEnabled());
        // The BTC sell group is switched off and its sound disabled, and that change is saved.
        // BinanceEnabled stays true, and UserTrial comes back as 1.
        assertFalse(Switch(screen, R.id.VolumeBTCSellShowNotifySwitch).isChecked());
        assertFalse(Switch(screen, R.id.VolumeBTCSellSoundNotifySwitch).isEnabled());
        AppSettings.NotificationsSettings saved = Saved();
        assertFalse(saved.VolumeBTCSellEnabled);
        assertTrue(saved.BinanceEnabled);
        assertEquals(1, saved.UserTrial);
        screen.onBackPressed();
    }

    @Test
    public void InputRulesAndMissingKey() throws Exception
    {
        MainActivity main = Host.Launch().get();
        Host.Stub.MakeFullUser(pharosApp.Token);
        SettingsAlerts screen = OpenLoaded(main);
        Type(screen, R.id.MinVolumeSellInput, "3.5");
        // Clearing the field does not reset the value: VolumeSellMinVolume keeps 3.5 from the text
        // before.
        Type(screen, R.id.MinVolumeSellInput, "");
        assertEquals(3.5, screen.settings.VolumeSellMinVolume, 1e-9);
        // Text with two dots does not parse and leaves VolumeMinVolumeETH at 0.0. The USD field
        // holds whole numbers, so "2,5" leaves it at 0 while "300" is stored.
        Type(screen, R.id.MinVolumeETHInput, "1.2.3");
        assertEquals(0.0, screen.settings.VolumeMinVolumeETH, 1e-9);
        Type(screen, R.id.MinVolumeSellUSDInput, "2,5");
        assertEquals(0, screen.settings.VolumeSellMinVolumeUSD);
        Type(screen, R.id.MinVolumeSellUSDInput, "300");
        AppSettings.NotificationsSettings saved = Saved();
        assertEquals(3.5, saved.VolumeSellMinVolume, 1e-9);
        assertEquals(300, saved.VolumeSellMinVolumeUSD);
        screen.onBackPressed();

        // An answer that lacks a key: no object; the screen says so and closes, and nothing is saved.
        JSONObject answer = new JSONObject(AppSettings.GetNotificationsSettings());
        answer.remove("KucoinEnabled");
        assertNull(AppSettings.DeserializeNotificationsSettings(answer));

        AtomicInteger gets = new AtomicInteger(), saves = new AtomicInteger();
        // Port 0 lets the system pick a free port. Every path gets the same answer; a path
        // containing setnotify counts as a save, and any other as a load.
        HttpServer lacking = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lacking.createContext("/", ex -> {
            if(ex.getRequestURI().getPath().contains("setnotify"))
                saves.incrementAndGet();
            else
                gets.incrementAndGet();
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        lacking.start();
        // The pharos.server property points the app's requests at this server. The finally block
        // sets it back to the usual backend URL, so a failed assertion does not leave later
        // requests pointed here.
        System.setProperty("pharos.server", "http://127.0.0.1:" + lacking.getAddress().getPort());
        try
        {
            SettingsAlerts failed = Open(main);
            // Waiting for a load request makes sure the screen has asked for its settings before
            // text is typed.
            Host.Until(() -> gets.get() > 0);
            Type(failed, R.id.MinVolumeInput, "5");
            // Typing after the failed load and then waiting half a second gives any save time to
            // reach the server, so saves staying at 0 means none was sent.
            long end = System.currentTimeMillis() + 500;
            Host.Until(() -> System.currentTimeMillis() > end);
            assertEquals("Не удалось загрузить настройки", ShadowToast.getTextOfLatestToast());
            assertTrue(failed.isFinishing());
            assertEquals(View.GONE, failed.findViewById(R.id.SettingsContainer).getVisibility());
            assertEquals(0, saves.get());
        }
        finally
        {
            lacking.stop(0);
            System.setProperty("pharos.server", Host.Stub.Url());
        }
    }
}
