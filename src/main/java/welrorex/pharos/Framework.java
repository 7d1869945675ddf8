package welrorex.pharos;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Pair;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP calls through pharosApp.OKHttpClient and small helpers shared by the screens.
 */
class Framework
{
    /**
     * The system property pharos.server (for example http://127.0.0.1:8080) replaces the scheme
     * and host of every URL; without it the URL is used as written.
     */
    static String ServerUrl(String url)
    {
        String server = System.getProperty("pharos.server");
        if(server == null || server.length() == 0)
            return url;

        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Posts the params form-encoded. Returns the body, or null when the call fails or the server
     * answers with an error status.
     */
    public static String SendRequest(String url, List<Pair<String, String>> params)
    {
        try
        {
            FormBody.Builder body = new FormBody.Builder();
            for(Pair<String, String> p : params)
                body.add(p.first, p.second);

            return Execute(new Request.Builder().url(ServerUrl(url)).post(body.build()).build());
        }
        catch (Exception ex)
        {
            Log.e("SendRequest", ex.toString());
            return null;
        }
    }

    /**
     * The same as SendRequest, as a GET with the params in the query.
     */
    public static String SendRequestExchange(String url, List<Pair<String, String>> params)
    {
        try
        {
            HttpUrl.Builder query = HttpUrl.get(ServerUrl(url)).newBuilder();
            for(Pair<String, String> p : params)
                query.addQueryParameter(p.first, p.second);

            return Execute(new Request.Builder().url(query.build()).get().build());
        }
        catch (Exception ex)
        {
            Log.e("SendRequestExchange", ex.toString());
            return null;
        }
    }

    private static String Execute(Request request) throws Exception
    {
        try (Response response = pharosApp.OKHttpClient.newCall(request).execute())
        {
            if(!response.isSuccessful())
                return null;
            return response.body().string();
        }
    }

    /**
     * The backend sends DateTime as "yyyy-MM-dd'T'HH:mm:ss"; rows show "dd.MM.yyyy HH:mm". Text in
     * another form is shown as it came.
     */
    public static String FormatDate(String DateTime)
    {
        try
        {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            SimpleDateFormat out = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
            return out.format(in.parse(DateTime));
        }
        catch (Exception ex)
        {
            return DateTime;
        }
    }

    /**
     * dp times the screen density: 20dp is 60px on a 1080px (xxhdpi) screen.
     */
    public static int DpToPx(Context ctx, int dp)
    {
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }
}
