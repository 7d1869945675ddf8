package welrorex.pharos;

import androidx.multidex.MultiDexApplication;

import okhttp3.OkHttpClient;

/**
 * Process-wide static state shared by activities and the push service.
 */
public class pharosApp extends MultiDexApplication {

    public static String Token = "";
    /**
     * Same default as rExchange in the push service.
     */
    public static int Exchange = 1;
    public static boolean IsActive = false;

    public static OkHttpClient OKHttpClient;

    @Override
    public void onCreate() {
        super.onCreate();

        // One client for the whole process, shared by every request.
        if (OKHttpClient == null) OKHttpClient = new OkHttpClient();
    }
}
