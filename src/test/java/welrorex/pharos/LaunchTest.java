package welrorex.pharos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app starts through the launcher intent, and its menu opens each screen with its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    @Test
    public void MenuOpensEveryScreen() throws Exception
    {
        MainActivity main = Host.Launch().get();
        assertEquals(pharosApp.class, main.getApplication().getClass());

        int[][] screens = {
                {R.id.action_signals, R.id.SignalsRecycler},
                {R.id.action_btc_signals, R.id.BTCSignalsRecycler},
                {R.id.action_statistics, R.id.StatisticsRecycler},
                {R.id.action_settings, R.id.SettingsContainer}};
        Class<?>[] classes = {SignalsActivity.class, BTCSignalsActivity.class, StatisticsActivity.class, SettingsAlerts.class};

        for(int i = 0; i < screens.length; i++)
        {
            shadowOf(main).clickMenuItem(screens[i][0]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(classes[i].getName(), next.getComponent().getClassName());

            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) classes[i], next).setup().get();
            assertNotNull(screen.findViewById(screens[i][1]));
            screen.onBackPressed();
        }
    }
}
