/*
 * Shows a disabled, display-only list whose rows come straight from the static
 * PortfolioAddFragment.jsonArray, not from the adapter's own storage. getCount and getItem both
 * read that shared array on every call. Callers must therefore change the array first and then
 * call notifyDataSetChanged so the list redraws. Each row shows the entry's "id" and "symbol"
 * strings over a half-transparent black backdrop.
 */
package com.sf.monarch.java.b.PortfolioAdd;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sf.monarch.R;

import org.json.JSONObject;

public class Adapter extends ArrayAdapter<JSONObject> {

    public Adapter(Activity context) {
        super(context, 0);
    }

    @Override
    public int getCount() {
        // The count is read live from the shared array, so a change to it only shows once
        // notifyDataSetChanged runs.
        return PortfolioAddFragment.jsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        try {
            // getJSONObject throws for an out-of-range index or a non-object entry, and null is
            // returned instead.
            return PortfolioAddFragment.jsonArray.getJSONObject(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {

            if (convertView == null) //No view to reuse, so inflate a new one
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_portfolio_add_adapter, parent, false);

            // Rows are turned off and made unclickable each time, because the list is for display
            // only.
            convertView.setEnabled(false);
            convertView.setClickable(false);

            convertView.findViewById(R.id.view).setBackgroundColor(Color.parseColor("#80000000"));

            final TextView tName = convertView.findViewById(R.id.tName);
            TextView tSymbol = convertView.findViewById(R.id.tSymbol);

            // A null item from getItem fails here, and the catch below handles it.
            String name = getItem(position).getString("id");

            tSymbol.setText(getItem(position).getString("symbol"));
            tName.setText(name);

        } catch (Exception e) {
            // If a key is missing, the error is logged and the view is returned with whatever text
            // it already held.
            Log.e("", "::_ WalletAddActivity Adapter exception " + e.toString());
        }

        return convertView;
    }
}
