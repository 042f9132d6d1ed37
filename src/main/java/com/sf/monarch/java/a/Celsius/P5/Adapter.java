/*
 * Lists one coin's transactions by reading rows straight from the static
 * CelsiusCoinActivity.jsonArray instead of the ArrayAdapter's own storage. Replacing that array
 * and then calling notifyDataSetChanged is what refreshes the list. Each row shows the amount,
 * with a "+" for deposits and interest, and the transaction time. The interest icon is visible
 * only on interest rows.
 */
package com.sf.monarch.java.a.Celsius.P5;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;

import org.json.JSONObject;

public class Adapter extends ArrayAdapter<JSONObject> {

    public Adapter(Activity activity) {
        // Resource id 0 is passed because getView inflates its own layout. The adapter's internal
        // list is never filled, since getCount and getItem are overridden to read the activity's
        // array.
        super(activity, 0);
    }

    @Override
    public int getCount() {
        // The count is read live on every call, so it always matches whatever array the activity
        // currently holds in the static field.
        return CelsiusCoinActivity.jsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        try {

            // getJSONObject throws for an out-of-range index or a non-object element, and the
            // catch turns that into a null item.
            return CelsiusCoinActivity.jsonArray.getJSONObject(position);

        } catch (Exception e) {

            // Invalid position or element: no item
        }

        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View root, ViewGroup parent) {
        try {

            // Inflate
            if (root == null) {
                root = LayoutInflater.from(getContext()).inflate(R.layout.activity_celsius_coin_adapter, parent, false);
            }

            // Applied on every call, so a recycled row gets the same disabled, transparent state
            // as a freshly inflated one.
            root.setEnabled(false);
            root.setBackgroundColor(Color.TRANSPARENT);

            // Objects
            ImageView iInterest = root.findViewById(R.id.iInterest);
            TextView tPrice = root.findViewById(R.id.tPrice);
            TextView tDate = root.findViewById(R.id.tDate);

            // Three natures have their own form. Any other nature shows the plain amount
            // with the icon hidden.
            if (getItem(position).getString("nature").equalsIgnoreCase("withdrawal")) {

                // Withdrawal amounts are shown exactly as stored, with no sign added.
                tPrice.setText(getItem(position).getString("amount"));
                iInterest.setVisibility(View.INVISIBLE);

            } else if (getItem(position).getString("nature").equalsIgnoreCase("deposit")) {

                // Deposits get a "+" prefix, so "0.5" displays as "+0.5".
                tPrice.setText("+" + getItem(position).getString("amount"));
                iInterest.setVisibility(View.INVISIBLE);

            } else if (getItem(position).getString("nature").equalsIgnoreCase("interest")) {

                tPrice.setText("+" + getItem(position).getString("amount"));
                iInterest.setVisibility(View.VISIBLE);

            } else {

                tPrice.setText(getItem(position).getString("amount"));
                iInterest.setVisibility(View.INVISIBLE);

            }

            // The time string was already formatted by the activity's fetch, or is "" when the
            // record had none.
            tDate.setText(getItem(position).getString("time"));
        } catch (Exception e) {

            // A missing key, or a null item from getItem, throws here. The row is still returned,
            // with whatever fields were set before the failure.
            Log.e("::_CelsiusCoin", "adapter " + e.getMessage());
        }

        return root;
    }
}
