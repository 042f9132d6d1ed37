package com.sf.monarch.java.x;

import android.util.Log;

import com.util.classes.Https;

/**
 * Static helpers around Https. Every failure becomes a null return, so callers must check for
 * null.
 */
public class API {

    // root
    public static String api = "https://mobile.app-service.example";
    /**
     * Complete URLs. They are passed whole to the two-argument get and are not added to api.
     */
    public static String api2 = "https://api.user.app-service.example/user/service/stripe/createSetupIntent";
    public static String api3 = "https://api.user.app-service.example/user/service/stripe/paymentMethods";

    // level 1
    public static String v1 = "/v1";
    public static String v2 = "/v2";
    public static String market = "/market";
    public static String fee = "/fee";
    public static String tokens = "/tokens";
    public static String wallets = "/wallets";

    // post api
    public static String post(String path, String params) {
        try {
            // path is appended to api as is, so it must start with "/". For example, v1 + market
            // gives api + "/v1/market".
            return Https.post(api + path, params);
        } catch (Exception e) {
            return null;
        }
    }

    // get api
    public static String get(String rout) {
        try {
            return Https.get(api + rout);
        } catch (Exception e) {
            return null;
        }
    }

    // get api
    public static String get(String rout, String session) {
        try {
            // Logs only whether a session is present, never its value.
            Log.e("::_", "API session " + (session != null ? "set" : "null"));
            // rout is used as the whole URL here, with no api prefix, for example api2 or api3.
            return Https.get(rout, session);
        } catch (Exception e) {
            return null;
        }
    }

}
