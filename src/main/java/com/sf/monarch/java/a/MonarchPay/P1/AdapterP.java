/*
 * Shows subscription plans as list rows read straight from the static array
 * MonarchPayActivity.jsonArrayP, not from the adapter's own item list. getCount and getItem both
 * read that array. getView fills each row's title, ID and user count, and picks a logo drawable by
 * matching the item's token string. UsersTask fetches a users list on a four-thread pool, saves it
 * in prefs and posts the count back to the UI thread.
 */
package com.sf.monarch.java.a.MonarchPay.P1;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.MonarchPay;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterP extends ArrayAdapter<JSONObject> {

    /**
     * Shared by every UsersTask this adapter creates; with four threads, any further submissions
     * wait in the queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    private Activity activity;

    public AdapterP(ActivityX activity) {
        // Resource id 0 is passed because getView inflates its own layout, and no items are ever
        // added to the base adapter.
        super(activity, 0);
        this.activity = activity;
    }

    @Override
    public JSONObject getItem(int position) {
        try{
            // An out-of-range position or a non-object entry throws here, so null is returned
            // instead.
            return MonarchPayActivity.jsonArrayP.getJSONObject(position);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public int getCount() {
        // The count follows the shared static array, so the list only redraws once
        // notifyDataSetChanged is called after that array changes.
        return MonarchPayActivity.jsonArrayP.length();
    }
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        try{
            if (itemView == null) {
                itemView = LayoutInflater.from(getContext())
                        .inflate(R.layout.activity_pay_adapter_plans, parent, false);
            }
            itemView.setBackgroundColor(Color.TRANSPARENT);
            itemView.setEnabled(false);

            ImageView logo   = itemView.findViewById(R.id.logo);
            TextView  title  = itemView.findViewById(R.id.title);
            TextView  subId  = itemView.findViewById(R.id.subId);
            TextView  users  = itemView.findViewById(R.id.users);

            // getString throws when a key is missing; the catch below then returns the row with
            // only the fields set before that point.
            title.setText(getItem(position).getString("title"));
            subId.setText("ID: " + getItem(position).getString("_id"));
            // userCount is read as a string, so a value of 3 shows as "3 users".
            users.setText(getItem(position).getString("userCount") + " users");

            // Pick the token logo by contract address
            if(getItem(position).getString("token").equalsIgnoreCase("0x0000000000085d4780B73119b644AE5ecd22b376")){
                Drawable drawable = activity.getResources().getDrawable(R.drawable.tiny_tusd);
                logo.setImageDrawable(drawable);
            }
            else if(getItem(position).getString("token").equalsIgnoreCase("0x89d24A6b4CcB1B6fAA2625fE562bDD9a23260359")){
                Drawable drawable = activity.getResources().getDrawable(R.drawable.tiny_dai);
                logo.setImageDrawable(drawable);
            }
            else if(getItem(position).getString("token").equalsIgnoreCase("0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48")){
                Drawable drawable = activity.getResources().getDrawable(R.drawable.tiny_usdc);
                logo.setImageDrawable(drawable);
            }
            else {
                // Any token that matches none of the three addresses gets the tiny_eth drawable.
                Drawable drawable = activity.getResources().getDrawable(R.drawable.tiny_eth);
                logo.setImageDrawable(drawable);
            }
        }catch (Exception e){
        }

        return itemView;
    }

    /**
     * Holds a plan id and the TextView that should receive that plan's user count.
     */
    class UsersTask implements Runnable{
        String id;
        TextView users;
        UsersTask(String id, TextView users) {
            this.id = id;
            this.users = users;
        }
        @Override
        public void run() {
            // run returns at once, because the network call and the parsing both happen on a pool
            // thread.
            executorService.submit(() -> {
                try{
                    String usersStr;
                    usersStr    = MonarchPay.users(id, Objects.mpSession(activity));
                    // The response must be a JSON object with a "users" array; anything else
                    // throws and only produces a log line.
                    JSONArray jsonArray = new JSONObject(usersStr).getJSONArray("users");
                    // Each completed task overwrites mp_userPlans with the latest array.
                    Prefs.set(activity, "mp_userPlans", jsonArray.toString());
                    String usersCount = jsonArray.length() + " users";
                    // The TextView may only be changed on the main thread, so the count is posted
                    // there.
                    activity.runOnUiThread(()-> users.setText(usersCount));
                }catch (Exception e){
                    Log.e("::_MonarchPayA", "adapterP objectApplicationInApp exception " + e.getMessage());
                }
            });
        }
    }
}
