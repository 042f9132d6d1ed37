/*
 * Fills a list of exchange assets straight from the static ExchangeActivity.jsonArray rather than
 * from the ArrayAdapter's own storage, which the constructor leaves empty. getCount and getItem
 * read that array on every call, so calling notifyDataSetChanged after the array is replaced or
 * edited is enough to redraw. Both fall back to 0 or null on any exception. getView reuses rows,
 * alternates their backgrounds and shows each asset's symbol, its name and a tradable marker.
 */
package com.sf.monarch.java.a.Exchange.P2;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sf.monarch.R;

import org.json.JSONObject;

public class Adapter extends ArrayAdapter<JSONObject> {

    public Adapter(Activity activity) {
        // Resource id 0, because rows are inflated by hand in getView rather than by the
        // superclass.
        super(activity, 0);
    }

    @Override
    public int getCount() {
        // A null or unset array throws here, which gives an empty list instead of a crash.
        try {return ExchangeActivity.jsonArray.length();} catch (Exception e) {return 0;}
    }

    @Override
    public JSONObject getItem(int position) {
        // An out-of-range position or a non-object element gives null. getView then throws at its
        // first getItem(...).getString and logs the error.
        try {return ExchangeActivity.jsonArray.getJSONObject(position);} catch (Exception e) {return null;}
    }

    @Override
    public void notifyDataSetChanged() {super.notifyDataSetChanged();}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_exchange_adapter, parent, false);
            }

            // Rows are disabled and not clickable, so this view offers no per-row selection.
            convertView.setEnabled(false);
            convertView.setClickable(false);

            View vBackground = convertView.findViewById(R.id.view);

            // Positions 0, 2, 4 get the even background and 1, 3, 5 the odd one. Setting it on
            // every call also overwrites whatever a recycled row carried.
            if ((position % 2) == 0) {
                vBackground.setBackgroundResource(R.drawable.wallet_lv_even_list);
            } else {
                vBackground.setBackgroundResource(R.drawable.wallet_lv_odd_list);
            }

            // A missing "symbol", "name" or "tradable" key throws a JSONException, which is caught
            // below. The row then keeps whatever text the recycled view held.
            final String symbol = getItem(position).getString("symbol");
            final String name = getItem(position).getString("name");
            final boolean tradable = getItem(position).getBoolean("tradable");

            TextView tName = (TextView) convertView.findViewById(R.id.tName);
            TextView tSymbol = (TextView) convertView.findViewById(R.id.tSymbol);
            TextView tTradable = (TextView) convertView.findViewById(R.id.tTradable);

            // The tTradable label shows only for assets whose "tradable" is false.
            if (tradable) {
                tTradable.setVisibility(View.GONE);
            } else {
                tTradable.setVisibility(View.VISIBLE);
            }
            
            tSymbol.setText(symbol);
            tName.setText(name);
        } catch (Exception e) {
            Log.e("::_ExchangeActivity", "adapter exception " + e.getMessage());
        }

        return convertView;
    }
}
