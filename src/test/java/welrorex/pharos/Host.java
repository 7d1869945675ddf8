package welrorex.pharos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendStub;

/**
 * The host's part for the start and the tests: the backend stand-in on this machine, the setting
 * that points the app at it, Picasso's provider, and the launcher intent.
 */
class Host
{
    static BackendStub Stub;

    static BackendStub Start() throws Exception
    {
        if(Stub == null)
            Stub = BackendStub.Start();
        System.setProperty("pharos.server", Stub.Url());
        Robolectric.setupContentProvider(PicassoProvider.class, "welrorex.pharos.com.squareup.picasso");
        return Stub;
    }

    /**
     * Starts the app as Android does: the manifest's launcher activity, created and resumed.
     */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> Launch() throws Exception
    {
        Start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return (ActivityController<MainActivity>) Robolectric.buildActivity(main, launch).setup();
    }

    /**
     * Builds and shows the activity that the given one started last.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T Next(Activity from) throws Exception
    {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Runs the main looper until the condition holds, for 15 seconds at most. The looper's clock
     * moves with real time, so frames (the toolbar's menu among them) come as on a device.
     */
    static void Until(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 15000;
        while(true)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if(condition.getAsBoolean())
                return;
            if(System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    static String Text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
