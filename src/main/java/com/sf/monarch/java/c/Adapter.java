/*
 * Binds rows of a market list to the shared static JSON array in MarketFragmentJ rather than to
 * the adapter's own list, so the rows reflect whatever that array holds when the view refreshes.
 * getView builds or reuses a row and fills in rank, upper-cased symbol, price, market cap and
 * 24-hour change. Any field that fails to parse sends the row to a fallback that shows "N/A".
 */
package com.sf.monarch.java.c;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sf.monarch.R;

import java.math.BigDecimal;

import org.json.JSONObject;

public class Adapter extends ArrayAdapter<JSONObject> {

    private AdapterCache adapterCache;

    public Adapter(Activity a) {
        super(a, 0);
        adapterCache = new AdapterCache(a);

    }

    @Override
    public int getCount() {
        // The row count comes from the shared array, so items added through ArrayAdapter's own add
        // methods are never counted.
        return MarketFragmentJ.jsonArray.length();
    }


    @Override
    public JSONObject getItem(int iPosition) {
        try {
            return MarketFragmentJ.jsonArray.getJSONObject(iPosition);
        } catch (Exception e) {
            // An out-of-range index or a non-object element yields null. getView then fails on
            // getString and falls into its catch block.
            return null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int iPosition, View iConvertView, ViewGroup iParent) {
        try {
            if (iConvertView == null) {
                iConvertView =  LayoutInflater.from(getContext()).inflate(R.layout.activity_market_adapter, iParent, false);
            }

            iConvertView.setEnabled(false);
            iConvertView.findViewById(R.id.view).setBackgroundColor(Color.TRANSPARENT);

            TextView tRank = iConvertView.findViewById(R.id.tRank);
            // Rank is one-based: position 0 shows "1".
            tRank.setText(String.valueOf(iPosition + 1));

            // Name
            TextView tName = iConvertView.findViewById(R.id.tName);
            tName.setText(getItem(iPosition).getString("symbol").toUpperCase());

            // Price
            TextView tPrice = iConvertView.findViewById(R.id.tPrice);
            BigDecimal bPrice = new BigDecimal(getItem(iPosition).getString("price"));

            String strPrice;
            // Prices below 1 keep full precision, so "0.00012345" shows "$0.00012345". Larger
            // prices get grouping and two decimals, so "1234.5" shows "$1,234.50".
            if ( bPrice.doubleValue()<1.0 )
                strPrice = "$" + bPrice.toPlainString();
            else
                strPrice = "$" + String.format("%,.2f", bPrice.doubleValue());
            tPrice.setText(strPrice);

            // Market cap
            TextView tMC = iConvertView.findViewById(R.id.tMC);
            String strMC;
            if (getItem(iPosition).getString("market_cap").isEmpty())
                strMC = "N/A";
            else
                strMC = "MC: $" + String.format("%,.4f", new BigDecimal(getItem(iPosition).getString("market_cap")).doubleValue());
            tMC.setText(strMC);

            // Market 24h percent
            TextView tPercent = iConvertView.findViewById(R.id.tPercent);
            String strPercent = getItem(iPosition).getString("percent_change_24h");

            if (strPercent.isEmpty()) {
                tPercent.setTextColor(Color.parseColor("#ffffff"));
                strPercent = "N/A";
            } else {
                // The sign is taken from a "-" in the text. Negatives keep the minus from
                // formatting and turn red. Others turn green and gain "+", so "3.456" shows
                // "+3.46%".
                if (strPercent.contains("-")) {
                    tPercent.setTextColor(Color.parseColor("#FF8888"));
                    strPercent = String.format("%.2f", Double.valueOf(strPercent)) + "%";
                } else {
                    tPercent.setTextColor(Color.parseColor("#4EFF41"));
                    strPercent = "+" + String.format("%.2f", Double.valueOf(strPercent)) + "%";
                }
            }
            tPercent.setText(strPercent);
            return iConvertView;
        } catch (Exception iE) {
            // Price, market cap and percent are reset so a recycled row does not keep the previous
            // row's values. Rank and name may still hold what was set before the failure.
            Log.e("::_", "Market adapter exception: " + iE.toString());
            if (iConvertView != null) {
                ((TextView) iConvertView.findViewById(R.id.tPrice)).setText("N/A");
                ((TextView) iConvertView.findViewById(R.id.tMC)).setText("N/A");
                TextView tPercent = iConvertView.findViewById(R.id.tPercent);
                tPercent.setTextColor(Color.parseColor("#ffffff"));
                tPercent.setText("N/A");
            }
        }
        return iConvertView;
    }
}
