/*
 * Shows subscriptions as list rows read from the static array MonarchPayActivity.jsonArrayS, in
 * the same way as the plan adapter. getView builds a status line from the nested "extra" object:
 * past due, paid in full, or the next due date. It also picks a token logo and replaces the ID
 * text with a price and interval label. The date view's original text colors are cached in its
 * tag, so recycled rows can undo the red past-due color.
 */
package com.sf.monarch.java.a.MonarchPay.P1;

import android.app.Activity;
import android.content.res.ColorStateList;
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
import com.util.classes.Dates;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterS extends ArrayAdapter<JSONObject> {

    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    private Activity activity;

    public AdapterS(ActivityX activity) {
        super(activity, 0);
        this.activity = activity;
    }

    @Override
    public JSONObject getItem(int position) {
        try{
            // An out-of-range position or a non-object entry yields null, and the next dereference
            // of that null in getView is caught there.
            return MonarchPayActivity.jsonArrayS.getJSONObject(position);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public int getCount() {
        // Reads the same shared array as getItem, so notifyDataSetChanged must follow any change
        // to it.
        return MonarchPayActivity.jsonArrayS.length();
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
                        .inflate(R.layout.activity_pay_adapter_subs, parent, false);
            }
            itemView.setBackgroundColor(Color.TRANSPARENT);
            itemView.setEnabled(false);

            ImageView logo   = itemView.findViewById(R.id.logo);
            TextView  title  = itemView.findViewById(R.id.title);
            TextView  subId  = itemView.findViewById(R.id.subId);
            TextView  date   = itemView.findViewById(R.id.date);
            // The colors are stored the first time a view is bound and restored on every bind, so
            // a row reused from a PAST DUE entry loses its red color.
            if (date.getTag() == null) date.setTag(date.getTextColors());
            date.setTextColor((ColorStateList) date.getTag());

            title.setText(getItem(position).getString("title"));
            // This text is replaced further down by the price line, unless a lookup in between
            // throws.
            subId.setText("ID" + getItem(position).getJSONObject("extra").getString("_id"));

            // These three flags record only whether each key exists in "extra"; the actual values
            // are read in the condition below.
            boolean paid      = Boolean.parseBoolean(getItem(position).getJSONObject("extra").has("paid") ? "true": "false");
            boolean payEvent  = Boolean.parseBoolean(getItem(position).getJSONObject("extra").has("payEvent") ? "true": "false");
            boolean payLeft   = Boolean.parseBoolean(getItem(position).getJSONObject("extra").has("paymentsLeft") ? "true": "false");

            // A row is past due only when both keys exist, paid is false and payEvent is true. Any
            // other row shows PAID IN FULL or the next due date.
            if(paid && payEvent
                    && !getItem(position).getJSONObject("extra").getBoolean("paid") && getItem(position).getJSONObject("extra").getBoolean("payEvent")){
                date.setText("PAST DUE");
                date.setTextColor(Color.parseColor("#FF8888"));
            } else
            if(!getItem(position).getString("payments").equalsIgnoreCase("0") && !payLeft){
                date.setText("PAID IN FULL");
            }
            else {
                // A missing nextDue key throws into the catch before the logo and price are set.
                date.setText(Dates.unixToDate(getItem(position).getJSONObject("extra").getString("nextDue")));
            }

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
                Drawable drawable = activity.getResources().getDrawable(R.drawable.tiny_eth);
                logo.setImageDrawable(drawable);
            }

            String priceS = getItem(position).getString("price");
            String intervalS = getItem(position).getString("interval");

            // Interval "0" is labelled Month, 604800 Weekly and 31536000 Yearly, and any other
            // value Daily; for example, price "10" with interval "0" gives "$10 / Month".
            if(getItem(position).getString("interval").equalsIgnoreCase("0")){
                subId.setText("$" + priceS + " / Month");
            }
            else if(intervalS.equalsIgnoreCase("604800")){
                subId.setText("$" + priceS + " / Weekly");
            }
            else if(intervalS.equalsIgnoreCase("31536000")){
                subId.setText("$" + priceS + " / Yearly");
            }
            else {
                subId.setText("$" + priceS + " / Daily");
            }

        }catch (Exception e){
            // The row is returned filled only as far as it got before the failure.
            Log.e("::_AdapterS", "exception " + e.getMessage());
        }

        return itemView;
    }
    /**
     * Works like the plan adapter's task and writes to the same mp_userPlans key, so whichever
     * task finishes last sets the stored value.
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
            // The fetch and the parse run on this adapter's four-thread pool, off the calling
            // thread.
            executorService.submit(() -> {
                try{
                    String usersStr;
                    usersStr    = MonarchPay.users(id, Objects.mpSession(activity));
                    JSONArray jsonArray = new JSONObject(usersStr).getJSONArray("users");
                    Prefs.set(activity, "mp_userPlans", jsonArray.toString());
                    String usersCount = jsonArray.length() + " users";
                    // The count is posted to the main thread because only that thread may update
                    // the TextView.
                    activity.runOnUiThread(()-> users.setText(usersCount));
                }catch (Exception e){
                    Log.e("::_MonarchPayA", "adapterP objectApplicationInApp exception " + e.getMessage());
                }
            });
        }
    }
}
