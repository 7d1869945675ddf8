/*
 * Keeps the user's alert-notification preferences and moves them to and from the backend. A
 * settings object starts with every switch off, every threshold at zero and the three
 * currency-type switches on. DeserializeNotificationsSettings fills one from a JSON answer, and
 * SetNotificationsSettings sends one back as name/value string pairs. Both requests put the token
 * from pharosApp.Token first. Flags travel as 1 or 0 in both directions, and on the way in any
 * number other than 1 reads as false.
 */
package welrorex.pharos;

import android.util.Log;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; the class keeps no state between calls.
 */
class AppSettings
{
    /**
     * Mutable holder with public fields. By name the groups are: per-exchange switches, buy-volume
     * alerts, sell-volume alerts, BTC buy and BTC sell alerts, and a trial counter.
     */
    static class NotificationsSettings
    {
        /**
         * DeserializeNotificationsSettings overwrites all 34 fields, so these defaults only last
         * in objects built and filled some other way.
         */
        NotificationsSettings()
        {
            BinanceEnabled = false;
            HitBTCEnabled = false;
            KucoinEnabled = false;

            VolumeEnabled = false;
            VolumeFavOnly = false;
            VolumeSound = false;
            VolumeVibro = false;
            VolumeFavSound = false;
            VolumeFavVibro = false;
            // The Double fields are boxed. Giving them 0.0 here means SetNotificationsSettings
            // sends "0.0"; a null field would go out as the text "null".
            VolumeMinVolume = 0.0;
            VolumeMinVolumeETH = 0.0;
            // The USD thresholds are ints. getInt cuts a fractional JSON value toward zero, so
            // 250.9 is stored as 250.
            VolumeMinVolumeUSD = 0;
            VolumeMinVolumeTypeBTC = true;
            VolumeMinVolumeTypeETH = true;
            VolumeMinVolumeTypeUSD = true;

            VolumeSellEnabled = false;
            VolumeSellFavOnly = false;
            VolumeSellSound = false;
            VolumeSellVibro = false;
            VolumeSellFavSound = false;
            VolumeSellFavVibro = false;
            VolumeSellMinVolume = 0.0;
            VolumeSellMinVolumeETH = 0.0;
            VolumeSellMinVolumeUSD = 0;
            VolumeSellMinVolumeTypeBTC = true;
            VolumeSellMinVolumeTypeETH = true;
            VolumeSellMinVolumeTypeUSD = true;

            VolumeBTCBuyEnabled = false;
            VolumeBTCBuySound = false;
            VolumeBTCBuyVibro = false;

            VolumeBTCSellEnabled = false;
            VolumeBTCSellSound = false;
            VolumeBTCSellVibro = false;

            // UserTrial is read as a raw integer, and SetNotificationsSettings never sends it
            // back.
            UserTrial = 0;
        }

        public boolean BinanceEnabled;
        public boolean HitBTCEnabled;
        public boolean KucoinEnabled;

        public boolean VolumeEnabled;
        public boolean VolumeFavOnly;
        public boolean VolumeSound;
        public boolean VolumeVibro;
        public boolean VolumeFavSound;
        public boolean VolumeFavVibro;
        public Double VolumeMinVolume;
        public Double VolumeMinVolumeETH;
        public int VolumeMinVolumeUSD;
        public boolean VolumeMinVolumeTypeBTC;
        public boolean VolumeMinVolumeTypeETH;
        public boolean VolumeMinVolumeTypeUSD;

        public boolean VolumeSellEnabled;
        public boolean VolumeSellFavOnly;
        public boolean VolumeSellSound;
        public boolean VolumeSellVibro;
        public boolean VolumeSellFavSound;
        public boolean VolumeSellFavVibro;
        public Double VolumeSellMinVolume;
        public Double VolumeSellMinVolumeETH;
        public int VolumeSellMinVolumeUSD;
        public boolean VolumeSellMinVolumeTypeBTC;
        public boolean VolumeSellMinVolumeTypeETH;
        public boolean VolumeSellMinVolumeTypeUSD;

        public boolean VolumeBTCBuyEnabled;
        public boolean VolumeBTCBuySound;
        public boolean VolumeBTCBuyVibro;

        public boolean VolumeBTCSellEnabled;
        public boolean VolumeBTCSellSound;
        public boolean VolumeBTCSellVibro;


        public int UserTrial;
    }

    /**
     * Returns whatever text Framework.SendRequest gives back, unparsed. The request carries only
     * the token. Turning the text into settings takes DeserializeNotificationsSettings, which
     * expects a JSONObject.
     */
    public static String GetNotificationsSettings()
    {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("Token", pharosApp.Token));

        return Framework.SendRequest("https://api.alerts-backend.example/api/v1/pharos/getnotifysettingsandroid", params);
    }

    /**
     * Reads each field under a key equal to its own name. getInt and getDouble throw JSONException
     * when a key is missing or not numeric, so one bad key drops the whole object: the error is
     * logged and null is returned. For example, an answer lacking "UserTrial" yields null, not a
     * partly filled object. A flag holding 2 reads as false because only 1 counts as true. res
     * must not be null, since only JSONException is caught.
     */
    public static NotificationsSettings DeserializeNotificationsSettings(JSONObject res)
    {
        try
        {
            NotificationsSettings S = new NotificationsSettings();

            S.BinanceEnabled = res.getInt("BinanceEnabled") == 1;
            S.HitBTCEnabled = res.getInt("HitBTCEnabled") == 1;
            S.KucoinEnabled = res.getInt("KucoinEnabled") == 1;
            S.VolumeEnabled = res.getInt("VolumeEnabled") == 1;
            S.VolumeFavOnly = res.getInt("VolumeFavOnly") == 1;
            S.VolumeSound = res.getInt("VolumeSound") == 1;
            S.VolumeVibro = res.getInt("VolumeVibro") == 1;
            S.VolumeFavSound = res.getInt("VolumeFavSound") == 1;
            S.VolumeFavVibro = res.getInt("VolumeFavVibro") == 1;
            S.VolumeMinVolume = res.getDouble("VolumeMinVolume");
            S.VolumeMinVolumeETH = res.getDouble("VolumeMinVolumeETH");
            S.VolumeMinVolumeUSD = res.getInt("VolumeMinVolumeUSD");
            S.VolumeMinVolumeTypeBTC = res.getInt("VolumeMinVolumeTypeBTC") == 1;
            S.VolumeMinVolumeTypeETH = res.getInt("VolumeMinVolumeTypeETH") == 1;
            S.VolumeMinVolumeTypeUSD = res.getInt("VolumeMinVolumeTypeUSD") == 1;
            S.VolumeSellEnabled = res.getInt("VolumeSellEnabled") == 1;
            S.VolumeSellFavOnly = res.getInt("VolumeSellFavOnly") == 1;
            S.VolumeSellSound = res.getInt("VolumeSellSound") == 1;
            S.VolumeSellVibro = res.getInt("VolumeSellVibro") == 1;
            S.VolumeSellFavSound = res.getInt("VolumeSellFavSound") == 1;
            S.VolumeSellFavVibro = res.getInt("VolumeSellFavVibro") == 1;
            S.VolumeSellMinVolume = res.getDouble("VolumeSellMinVolume");
            S.VolumeSellMinVolumeETH = res.getDouble("VolumeSellMinVolumeETH");
            S.VolumeSellMinVolumeUSD = res.getInt("VolumeSellMinVolumeUSD");
            S.VolumeSellMinVolumeTypeBTC = res.getInt("VolumeSellMinVolumeTypeBTC") == 1;
            S.VolumeSellMinVolumeTypeETH = res.getInt("VolumeSellMinVolumeTypeETH") == 1;
            S.VolumeSellMinVolumeTypeUSD = res.getInt("VolumeSellMinVolumeTypeUSD") == 1;

            S.VolumeBTCBuyEnabled = res.getInt("VolumeBTCBuyEnabled") == 1;
            S.VolumeBTCBuySound = res.getInt("VolumeBTCBuySound") == 1;
            S.VolumeBTCBuyVibro = res.getInt("VolumeBTCBuyVibro") == 1;

            S.VolumeBTCSellEnabled = res.getInt("VolumeBTCSellEnabled") == 1;
            S.VolumeBTCSellSound = res.getInt("VolumeBTCSellSound") == 1;
            S.VolumeBTCSellVibro = res.getInt("VolumeBTCSellVibro") == 1;

            // Not compared with 1, unlike the flags; the number is kept as sent.
            S.UserTrial = res.getInt("UserTrial");

            return S;
        }
        catch(JSONException ex)
        {
            Log.e("CreateJsonExc",ex.toString());
        }

        // Reached only after a JSONException, so callers must handle null.
        return null;
    }

    /**
     * Outgoing keys are shortened and differ from the keys Deserialize reads: VolumeEnabled goes
     * out as "VolEnabled", and the sell group uses a "VolS" prefix. Flags become "1" or "0".
     * Thresholds go through String.valueOf, so 1500 becomes "1500". S must not be null, because
     * each field is read without a check.
     */
    public static String SetNotificationsSettings(NotificationsSettings S)
    {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("Token", pharosApp.Token));
        params.add(new Pair<String, String>("BinanceEnabled", S.BinanceEnabled ? "1" : "0"));
        params.add(new Pair<String, String>("HitBTCEnabled", S.HitBTCEnabled ? "1" : "0"));
        params.add(new Pair<String, String>("KucoinEnabled", S.KucoinEnabled ? "1" : "0"));
        params.add(new Pair<String, String>("VolEnabled", S.VolumeEnabled ? "1" : "0"));
        params.add(new Pair<String, String>("VolFavOnly", S.VolumeFavOnly ? "1" : "0"));
        // String.valueOf on a Double follows Double.toString: 0.25 is sent as "0.25", but
        // 12000000.0 is sent as "1.2E7".
        params.add(new Pair<String, String>("VolMinVol", String.valueOf(S.VolumeMinVolume)));
        params.add(new Pair<String, String>("VolMinVolETH", String.valueOf(S.VolumeMinVolumeETH)));
        params.add(new Pair<String, String>("VolMinVolUSD", String.valueOf(S.VolumeMinVolumeUSD)));
        params.add(new Pair<String, String>("VolSound", S.VolumeSound ? "1" : "0"));
        params.add(new Pair<String, String>("VolVibro", S.VolumeVibro ? "1" : "0"));
        params.add(new Pair<String, String>("VolFavSound", S.VolumeFavSound ? "1" : "0"));
        params.add(new Pair<String, String>("VolFavVibro", S.VolumeFavVibro ? "1" : "0"));

        params.add(new Pair<String, String>("VolMinVolTypeBTC", S.VolumeMinVolumeTypeBTC ? "1" : "0"));
        params.add(new Pair<String, String>("VolMinVolTypeETH", S.VolumeMinVolumeTypeETH ? "1" : "0"));
        params.add(new Pair<String, String>("VolMinVolTypeUSD", S.VolumeMinVolumeTypeUSD ? "1" : "0"));

        // The sell group mirrors the buy group above field for field, with "VolS" in place of
        // "Vol".
        params.add(new Pair<String, String>("VolSEnabled", S.VolumeSellEnabled ? "1" : "0"));
        params.add(new Pair<String, String>("VolSFavOnly", S.VolumeSellFavOnly ? "1" : "0"));
        params.add(new Pair<String, String>("VolSMinVol", String.valueOf(S.VolumeSellMinVolume)));
        params.add(new Pair<String, String>("VolSMinVolETH", String.valueOf(S.VolumeSellMinVolumeETH)));
        params.add(new Pair<String, String>("VolSMinVolUSD", String.valueOf(S.VolumeSellMinVolumeUSD)));
        params.add(new Pair<String, String>("VolSSound", S.VolumeSellSound ? "1" : "0"));
        params.add(new Pair<String, String>("VolSVibro", S.VolumeSellVibro ? "1" : "0"));
        params.add(new Pair<String, String>("VolSFavSound", S.VolumeSellFavSound ? "1" : "0"));
        params.add(new Pair<String, String>("VolSFavVibro", S.VolumeSellFavVibro ? "1" : "0"));

        params.add(new Pair<String, String>("VolSMinVolTypeBTC", S.VolumeSellMinVolumeTypeBTC ? "1" : "0"));
        params.add(new Pair<String, String>("VolSMinVolTypeETH", S.VolumeSellMinVolumeTypeETH ? "1" : "0"));
        params.add(new Pair<String, String>("VolSMinVolTypeUSD", S.VolumeSellMinVolumeTypeUSD ? "1" : "0"));

        // The enable keys here drop the "Enabled" suffix: "VolBTCBuy" and, further on, "VolBTCS".
        params.add(new Pair<String, String>("VolBTCBuy", S.VolumeBTCBuyEnabled ? "1" : "0"));
        params.add(new Pair<String, String>("VolBTCBuySound", S.VolumeBTCBuySound ? "1" : "0"));
        params.add(new Pair<String, String>("VolBTCBuyVibro", S.VolumeBTCBuyVibro ? "1" : "0"));

        params.add(new Pair<String, String>("VolBTCS", S.VolumeBTCSellEnabled ? "1" : "0"));
        params.add(new Pair<String, String>("VolBTCSSound", S.VolumeBTCSellSound ? "1" : "0"));
        params.add(new Pair<String, String>("VolBTCSVibro", S.VolumeBTCSellVibro ? "1" : "0"));

        return Framework.SendRequest("https://api.alerts-backend.example/api/v2/pharos/setnotifysettingsandroid", params);
    }
}
