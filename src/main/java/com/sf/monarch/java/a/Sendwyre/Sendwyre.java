/*
 * Fetches the signed-in user's record from the backend, flattens it into a shared JSON object and
 * saves it in Android prefs under "object_user", alongside address details and optional health
 * data under their own keys. The session id is read back from "object_user" by session(), so a
 * record must already be saved before userStatus will contact the server. userStatus runs the
 * refresh on a four-thread pool, while userSaved applies a reply the caller already holds on the
 * caller's thread. Both rebuild the shared object under the class lock, fill in partner statuses
 * (which retry on the pool until they succeed), save the object and then fetch addresses. A reload
 * or error reply clears the three account keys instead. coin() builds the coin JSON that a buy or
 * sell screen works on from its intent.
 */
package com.sf.monarch.java.a.Sendwyre;

import android.app.Activity;
import android.util.Log;

import com.sf.monarch.java.x.Objects;
import com.util.classes.Https;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member shown is static, so callers pass in the Activity whose prefs and intent are used.
 */
public class Sendwyre extends ActivityX
{
    /**
     * Shared by every caller and rebuilt on each successful parse, guarded by Sendwyre.class. A
     * status retry that succeeds later writes into the current object only when it holds the same
     * session, and the result reaches prefs only when that object is saved again.
     */
    private static JSONObject object;
    /**
     * These four threads run the userStatus refresh and every status retry; a successful refresh
     * holds its thread for 30 seconds, so overlapping refreshes and pending retries can queue
     * behind one another.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * Endpoints on the first host; none of these is read inside this class.
     */
    public static String loginURL = "https://api.mobile.appserver.example/user";
    public static String registerURL = "https://api.mobile.appserver.example/user/register";
    public static String kycURL = "https://api.mobile.appserver.example/user/kyc";
    public static String govIdURL = "https://api.mobile.appserver.example/user/govId";
    public static String deV_govIdURL = "https://api.mobile.appserver.example/upload-test";
    public static String forgotPasswordURL = "https://api.mobile.appserver.example/user/forgot";
    public static String forgotPasswordCheckURL = "https://api.mobile.appserver.example/user/forgot/check";
    public static String forgotPasswordResetURL = "https://api.mobile.appserver.example/user/password/reset";
    /**
     * Endpoints on the second host: userURL feeds userStatus, and the two status URLs are fetched
     * by celsiusStatus and sendwyreStatus with the session id as Https.get's second argument.
     */
    public static String authURL = "https://api.user.backend.example/auth";
    public static String userURL = "https://api.user.backend.example/user";
    public static String celsiusStatus = "https://api.user.backend.example/user/service/celsius/status";
    public static String sendwyreStatus = "https://api.user.backend.example/user/service/sendwyre/status";

    /**
     * The coin a buy or sell screen works on: its "jsonObject" extra, or, from the wallet screens,
     * which send the coin in separate arg* extras, the coin's item of the buy and sell list
     * (ui.buy_sell.coins) with their price, balance, option and payment ("CHECKING" is the bank's).
     */
    public static String coin(Activity activity) throws Exception
    {
        android.content.Intent intent = activity.getIntent();
        // Without argSymbol the jsonObject extra is returned as is, or null when that extra is
        // absent too.
        if (!intent.hasExtra("argSymbol")) return intent.getStringExtra("jsonObject");
        JSONObject coin = new JSONObject().put("symbol", intent.getStringExtra("argSymbol")).put("name", intent.getStringExtra("argName")).put("decimals", intent.getStringExtra("argDecimals"));
        // A missing ui, buy_sell or coins level throws JSONException out to the caller.
        JSONArray coins = Objects.MW.monarch(activity).getJSONObject("ui").getJSONObject("buy_sell").getJSONArray("coins");
        for (int i = 0; i < coins.length(); i++)
            if (coins.getJSONObject(i).optString("symbol").equalsIgnoreCase(coin.getString("symbol"))) coin = new JSONObject(coins.getJSONObject(i).toString());
        String payment = intent.getStringExtra("argPayment");
        // argOption is lowercased, so a missing argOption throws NullPointerException. A CHECKING
        // payment in any case becomes "sendwyre". A null price, crypto or payment leaves its key
        // out, since put with null removes it. Example: argOption "BUY" with argPayment "checking"
        // gives option "buy" and payment "sendwyre".
        return coin.put("price", intent.getStringExtra("argPrice")).put("crypto", intent.getStringExtra("argCrypto")).put("option", intent.getStringExtra("argOption").toLowerCase())
                .put("payment", "CHECKING".equalsIgnoreCase(payment) ? "sendwyre" : payment).toString();
    }

    public static String session(Activity currentActivity)
    {
        String session;
        try
        {
            // No saved record, JSON that does not parse and a missing session key all end as null,
            // which callers test for before contacting the server.
            session = new JSONObject(Prefs.get(currentActivity, "object_user")).getString("session");
        }
        catch (Exception e)
        {
            session = null;
        }

        return session;
    }


    public static void userStatus(Activity currentActivity)
    {
        // The whole refresh runs on the pool and the method returns at once; apart from isUpdated
        // going false at the end, nothing reports completion.
        executorService.submit(() ->
        {
            try
            {
                // Without a saved session the task goes straight to the catch and skips the
                // 30-second wait. The request itself takes its session from Objects.session, not
                // from this check.
                if (session(currentActivity) == null) throw new Exception();
                String response = Https.get(userURL, Objects.session(currentActivity));
                if (response == null) throw new Exception();


                JSONObject object = new JSONObject(response);

                Log.e("::_", "Sendwyre object received");

                // A reload or error reply drops the local account by clearing the user, address
                // and payment keys; the object_user check only skips those writes when nothing is
                // stored.
                if (object.has("doReload"))
                {
                    if (Prefs.get(currentActivity, "object_user") != null)
                    {
                        Prefs.set(currentActivity, "object_user", null);
                        Prefs.set(currentActivity, "object_sendwyre", null);
                        Prefs.set(currentActivity, "object_payment", null);
                    }
                }
                else if (object.has("error"))
                {
                    if (Prefs.get(currentActivity, "object_user") != null)
                    {
                        Prefs.set(currentActivity, "object_user", null);
                        Prefs.set(currentActivity, "object_sendwyre", null);
                        Prefs.set(currentActivity, "object_payment", null);
                    }
                }
                else
                {
                    //get session from server response
                    String session = object.getJSONObject("session").getString("id");
                    // A missing field anywhere along session.user throws before the lock is taken,
                    // so a partial reply leaves the previous object and prefs untouched.
                    String email = object.getJSONObject("session").getJSONObject("user").getString("email");
                    String fName = object.getJSONObject("session").getJSONObject("user").getString("firstName");
                    String lName = object.getJSONObject("session").getJSONObject("user").getString("lastName");
                    String payment = object.getJSONObject("session").getJSONObject("user").getString("paymentMethod");
                    JSONArray services = object.getJSONObject("session").getJSONObject("user").getJSONArray("services");
                    boolean needKyc = object.getJSONObject("session").getJSONObject("user").getBoolean("needKYC");
                    String celsiusId = object.getJSONObject("session").getJSONObject("user").getJSONObject("partners").getString("celsius"); // celsiusID

                    // The lock makes the rebuild, the status fills and the save one step. Status
                    // retries check the session under the same lock, so they see either the old
                    // object or the finished new one.
                    synchronized (Sendwyre.class)
                    {
                    //create a new dictionary
                    Sendwyre.object = new JSONObject();

                    //add elements to dictionary
                    Sendwyre.object.put("session", session);
                    Sendwyre.object.put("email", email);
                    Sendwyre.object.put("fName", fName);
                    Sendwyre.object.put("lName", lName);
                    Sendwyre.object.put("payment", payment);
                    Sendwyre.object.put("services", services);
                    Sendwyre.object.put("needKyc", needKyc);
                    // Status slots start as "" and only a successful status fetch overwrites them.
                    Sendwyre.object.put("celsius", "");
                    Sendwyre.object.put("sendwyre", "");
                    Sendwyre.object.put("health", "");
                    Sendwyre.object.put("celsiusId", celsiusId);

                    boolean celsius = false;
                    boolean sendwyre = false;
                    boolean health = false;

                    //check which services the user has
                    for (int i = 0; i < services.length(); i++)
                    {
                        // Service names are compared case-insensitively, a duplicate just sets the
                        // same flag again, and unknown names are ignored.
                        String option = services.get(i).toString();

                        if (option.equalsIgnoreCase("celsius")) celsius = true;
                        if (option.equalsIgnoreCase("sendwyre")) sendwyre = true;
                        if (option.equalsIgnoreCase("health")) health = true;
                    }

                    // The status fetches run on this thread while it holds the lock, which they
                    // re-enter. On success their status is in the object before the save below; on
                    // failure they schedule a retry and return.
                    if (celsius) celsiusStatus(session);
                    if (sendwyre) sendwyreStatus(session);
                    if (health)
                    {
                        // Health data goes to its own prefs keys, not into the shared object, and
                        // failures there are ignored.
                        healthcareApplication(currentActivity, session);
                        healthcareSubscription(currentActivity, session);
                    }

                    Prefs.set(currentActivity, "object_user", Sendwyre.object.toString());
                    }

                    // This runs after the save so that session() reads the session just stored.
                    getAddresses(currentActivity);
                }

                // The task holds its pool thread for 30 seconds before clearing isUpdated, so
                // after any reply that parses, the flag drops no sooner than that.
                Thread.sleep(30000);//30 000

                isUpdated = false;
            }
            catch (Exception e)
            {
                isUpdated = false;
            }
        });
    }

    /**
     * userStatus resets this to false when its task ends: after the 30-second pause when the reply
     * parses, or at once on failure.
     */
    public static boolean isUpdated = false;

    /**
     * Applies a user reply that the caller already fetched, running the status, health and address
     * requests it triggers on the calling thread. Returns true once a reload or error reply has
     * cleared the keys, or after a full save. Returns false when a field is missing or a call
     * throws, which leaves earlier state as it was.
     */
    public static boolean userSaved(Activity currentActivity, JSONObject object)
    {
        try
        {
            if (object.has("doReload"))
            {
                if (Prefs.get(currentActivity, "object_user") != null)
                {
                    Prefs.set(currentActivity, "object_user", null);
                    Prefs.set(currentActivity, "object_sendwyre", null);
                    Prefs.set(currentActivity, "object_payment", null);
                }
            }
            else if (object.has("error"))
            {
                if (Prefs.get(currentActivity, "object_user") != null)
                {
                    Prefs.set(currentActivity, "object_user", null);
                    Prefs.set(currentActivity, "object_sendwyre", null);
                    Prefs.set(currentActivity, "object_payment", null);
                }
            }
            else
            {
                //get session from server response
                String session = object.getJSONObject("session").getString("id");
                String email = object.getJSONObject("session").getJSONObject("user").getString("email");
                String fName = object.getJSONObject("session").getJSONObject("user").getString("firstName");
                String lName = object.getJSONObject("session").getJSONObject("user").getString("lastName");
                String payment = object.getJSONObject("session").getJSONObject("user").getString("paymentMethod");
                JSONArray services = object.getJSONObject("session").getJSONObject("user").getJSONArray("services");
                boolean needKyc = object.getJSONObject("session").getJSONObject("user").getBoolean("needKYC");
                String celsiusId = object.getJSONObject("session").getJSONObject("user").getJSONObject("partners").getString("celsius"); // celsiusID

                synchronized (Sendwyre.class)
                {
                Sendwyre.object = new JSONObject();

                //add elements to dictionary
                Sendwyre.object.put("session", session);
                Sendwyre.object.put("email", email);
                Sendwyre.object.put("fName", fName);
                Sendwyre.object.put("lName", lName);
                Sendwyre.object.put("payment", payment);
                Sendwyre.object.put("services", services);
                Sendwyre.object.put("needKyc", needKyc);
                Sendwyre.object.put("celsius", "");
                Sendwyre.object.put("sendwyre", "");
                Sendwyre.object.put("health", "");
                Sendwyre.object.put("celsiusId", celsiusId);

                boolean celsius = false;
                boolean sendwyre = false;
                boolean health = false;

                //check which services the user has
                for (int i = 0; i < services.length(); i++)
                {
                    String option = services.get(i).toString();

                    if (option.equalsIgnoreCase("celsius")) celsius = true;
                    if (option.equalsIgnoreCase("sendwyre")) sendwyre = true;
                    if (option.equalsIgnoreCase("health")) health = true;
                }

                // Unlike userStatus, each status is saved right after its fetch, before the slower
                // health requests, and again by the final save below.
                if (celsius)
                {
                    celsiusStatus(session);
                    Prefs.set(currentActivity, "object_user", Sendwyre.object.toString());
                }
                if (sendwyre)
                {
                    sendwyreStatus(session);
                    Prefs.set(currentActivity, "object_user", Sendwyre.object.toString());
                }
                if (health)
                {
                    healthcareApplication(currentActivity, session);
                    healthcareSubscription(currentActivity, session);
                }

                Prefs.set(currentActivity, "object_user", Sendwyre.object.toString());
                }

                getAddresses(currentActivity);
            }

            return true;
        }
        catch (Exception e)
        {
            Log.e("::_Sendwyre", "userSaved exception " +  e.getMessage());
            return false;
        }
    }

    /**
     * Writes the status into the shared object only while that object still holds this session, so
     * a reply for an old session cannot land in a newer user's record.
     */
    private static void celsiusStatus(final String session)
    {
        try
        {
            String response = Https.get(Sendwyre.celsiusStatus, session);
            // A null reply, JSON that does not parse and a missing status key all lead to the
            // retry below.
            if (response == null) throw new Exception(session);
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            synchronized (Sendwyre.class)
            {
                if (session.equals(Sendwyre.object.optString("session"))) Sendwyre.object.put("celsius", status);
            }
        }
        catch (Exception e)
        {
            // retry later with the same session
            executorService.submit(() ->
            {
                // Each failure schedules one more attempt after sleep(2500) on the pool, with no
                // limit, so it keeps retrying until a reply parses.
                sleep(2500);
                celsiusStatus(session);
            });
        }
    }

    /**
     * Works like celsiusStatus but fills the "sendwyre" key; a write that succeeds only reaches
     * prefs on the next save of the object.
     */
    private static void sendwyreStatus(final String session)
    {
        try
        {
            String response = Https.get(Sendwyre.sendwyreStatus, session);
            if (response == null) throw new Exception(session);
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            synchronized (Sendwyre.class)
            {
                if (session.equals(Sendwyre.object.optString("session"))) Sendwyre.object.put("sendwyre", status);
            }
        }
        catch (Exception e)
        {
            // retry later with the same session
            executorService.submit(() ->
            {
                sleep(2500);
                sendwyreStatus(session);
            });
        }
    }



    public static void getAddresses(Activity currentActivity)
    {
        try
        {
            // On a null reply or JSON that does not parse, the method logs and object_sendwyre
            // keeps its previous value; on success the reply is stored re-serialised.
            String response = Https.get(Sendwyre.sendwyreAddress, Sendwyre.session(currentActivity));
            if (response == null) throw new Exception();
            JSONObject object = new JSONObject(response);

            Prefs.set(currentActivity, "object_sendwyre", object.toString());
        }
        catch (Exception e)
        {
            Log.e("::_Sendwyre", "getAddresses exception " + e.getMessage());
        }
    }



    /**
     * Endpoints on the second host; of these, only sendwyreAddress is read in this class, by
     * getAddresses.
     */
    public static String ratesURL = "https://api.user.backend.example/user/service/sendwyre/rates/";
    public static String sendwyreAddress = "https://api.user.backend.example/user/service/sendwyre/details";
    public static String transferBuyURL = "https://api.user.backend.example/user/service/sendwyre/transfer/buy";
    public static String transferSellURL = "https://api.user.backend.example/user/service/sendwyre/transfer/sell";
    public static String paymentURL = "https://api.user.backend.example/user/service/sendwyre/paymentMethod/";
    public static String transfersURL = "https://api.user.backend.example/user/service/sendwyre/transfers/";



    //**** Health care ****//

    public static void healthcareApplication(Activity currentActivity, String session)
    {
        try
        {
            // Any failure, from a null or error reply to one missing field, is swallowed. Both
            // prefs writes come last, so neither key changes in that case.
            String response = Https.get("https://api.user.backend.example/user/service/health/application", session);
            if (response == null) throw new Exception();

            if (new JSONObject(response).has("error")) throw new Exception();

            JSONObject object = new JSONObject();

            // Plan, term and agreement are fixed values; only the personal fields come from the
            // reply. Each is read with getString, so a missing one aborts the save.
            object.put("package", "silver");
            object.put("paymentTerm", "monthly");
            object.put("agreedToTerms", 1);

            object.put("firstName", new JSONObject(response).getString("firstName"));
            object.put("middleInitial", new JSONObject(response).getString("middleInitial"));
            object.put("lastName", new JSONObject(response).getString("lastName"));
            object.put("email", new JSONObject(response).getString("email"));
            object.put("phone", new JSONObject(response).getString("phone"));
            object.put("gender", new JSONObject(response).getString("gender"));
            object.put("dateOfBirth", new JSONObject(response).getString("dateOfBirth"));

            object.put("address1", new JSONObject(response).getString("address1"));
            object.put("address2", new JSONObject(response).getString("address2"));
            object.put("city", new JSONObject(response).getString("city"));
            object.put("state", new JSONObject(response).getString("state"));
            object.put("zip", new JSONObject(response).getString("zip"));

            // dependents must be a JSON array, even an empty one.
            object.put("dependents", new JSONObject(response).getJSONArray("dependents"));

            // The built form and the raw reply are stored side by side under two keys.
            Prefs.set(currentActivity, "jauntin_healthcare_application", object.toString());
            Prefs.set(currentActivity, "jauntin_healthcare_application_jauntin", response);
        }
        catch (Exception ignored) {}
    }

    public static void healthcareSubscription(Activity currentActivity, String session)
    {
        try
        {
            // The raw subscription reply is stored as is; a null or error reply is ignored and the
            // stored value stays.
            String response = Https.get("https://api.user.backend.example/user/service/health/subscription", session);
            if (response == null) throw new Exception();

            if (new JSONObject(response).has("error")) throw new Exception();

            Prefs.set(currentActivity, "jauntin_healthcare_creditcard", response);
        }
        catch (Exception ignored) {}
    }
}
