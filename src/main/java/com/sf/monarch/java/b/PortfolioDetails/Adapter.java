/*
 * Shows a display-only list of trades read live from the static PortfolioDetails.jsonArray.
 * getView reads each entry's string fields and parses the amounts as BigDecimal or double. It
 * shows sells with a leading minus sign in amber, and every other trade type in green. The date
 * string goes to the two Dates formatters, which fill the two date views.
 */
package com.sf.monarch.java.b.PortfolioDetails;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sf.monarch.R;
import com.util.classes.Dates;

import java.math.BigDecimal;

import org.json.JSONObject;

public class Adapter extends ArrayAdapter<JSONObject> {

    public Adapter(Activity context) {
        super(context, 0);
    }

    @Override
    public int getCount() {
        // The row count follows the shared array, so callers must update it and then call
        // notifyDataSetChanged.
        return PortfolioDetails.jsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        try {
            // An out-of-range index returns null, which makes getView's field reads throw into its
            // catch.
            return PortfolioDetails.jsonArray.getJSONObject(position);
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
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_portfolio_details_adapter, parent, false);

            convertView.setEnabled(false);
            convertView.setClickable(false);

            // The background is reset on every bind, so a recycled row always starts transparent.
            convertView.setBackgroundColor(Color.TRANSPARENT);

            final TextView tDate = convertView.findViewById(R.id.tDate);
            final TextView tDate2 = convertView.findViewById(R.id.tDate2);
            final TextView tCrypto = convertView.findViewById(R.id.tCrypto);
            final TextView tPrice = convertView.findViewById(R.id.tPrice);
            final TextView tTotal = convertView.findViewById(R.id.tTotal);
            final TextView tTrade = convertView.findViewById(R.id.tTrade);

            String symbol = getItem(position).getString("symbol");
            String cost = getItem(position).getString("cost");
            String fee = getItem(position).getString("fee");
            String costTotal = getItem(position).getString("costTotal");
            String trade = getItem(position).getString("trade");
            String date = getItem(position).getString("date");
            String quantity = getItem(position).getString("quantity");

            // BigDecimal keeps the quantity exact, and toPlainString avoids scientific notation,
            // so "0.00000010" displays as written.
            BigDecimal bQty = new BigDecimal(quantity);

            BigDecimal total;
            // For a SELL the fee is taken off costTotal; for any other trade it is added. For
            // example, costTotal "100.00" with fee "1.50" gives 98.50 for a sell and 101.50 for a
            // buy. The match ignores case, so "sell" counts as a sell.
            if (trade.equalsIgnoreCase("SELL"))
                total = new BigDecimal(costTotal).subtract(new BigDecimal(fee));
            else
                total = new BigDecimal(costTotal).add(new BigDecimal(fee));

            if (trade.equalsIgnoreCase("SELL")) {

                tCrypto.setText("-" + bQty.toPlainString() + " " + symbol);
                // The cost is formatted with grouping and two decimals in the default locale, so
                // "1234.5" shows as "@ $1,234.50".
                tPrice.setText("@ $" + String.format("%,.2f", Double.valueOf(cost)));
                // The minus sign is written by hand before the formatted total, for example
                // "-$98.50".
                tTotal.setText("-$" + String.format("%,.2f", total.doubleValue()));
                tTrade.setText(trade);
                tTrade.setTextColor(Color.parseColor("#FBCB66"));

            } else {

                tCrypto.setText(bQty.toPlainString() + " " + symbol);
                tPrice.setText("@ $" + String.format("%,.2f", Double.valueOf(cost)));
                tTotal.setText("$" + String.format("%,.2f", total.doubleValue()));
                tTrade.setText(trade);
                tTrade.setTextColor(Color.parseColor("#A2FF43"));

            }
            tDate.setText(Dates.parseBeginning(date));
            tDate2.setText(Dates.parseEnding(date));

        } catch (Exception e) {
            // A missing key or a non-numeric amount throws, which is caught and logged here. The
            // row then keeps whatever text its recycled view last showed.
            Log.e("::_portfolioDetails", "adapter exception " + e.toString());
        }

        return convertView;
    }
}
