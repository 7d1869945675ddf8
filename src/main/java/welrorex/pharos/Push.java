package welrorex.pharos;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Alert object of a NotifyType 1 push message.
 */
class Push
{
    static class PushVolume
    {
        public String Market = "";
        public int Exchange = 1;
        public String Pair = "";
    }

    /**
     * A missing key or a wrong type gives null, as the other deserializers do.
     */
    static PushVolume DeserializePushVolume(JSONObject Obj)
    {
        try
        {
            PushVolume item = new PushVolume();
            item.Market = Obj.getString("Market");
            item.Exchange = Obj.getInt("Exchange");
            item.Pair = Obj.getString("Pair");
            return item;
        }
        catch (JSONException e)
        {
            Log.e("CreateJsonExc", e.toString());
            return null;
        }
    }
}
