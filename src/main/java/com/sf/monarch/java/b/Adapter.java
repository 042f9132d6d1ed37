/*
 * Fills a portfolio list whose rows come straight from the static PortfolioFragmentJ.jsonArray
 * rather than from the adapter's own list. getCount and getItem read that array live, and getView
 * turns each JSON object into a non-clickable row with name, holding, dollar value and signed
 * performance.
 */
package com.sf.monarch.java.b;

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

    public Adapter(Activity context) {
        super(context, 0);
    }

    @Override
    public int getCount() {
        // Because the count is read from jsonArray each time, the list redraws after that array
        // changes only once notifyDataSetChanged is called.
        return PortfolioFragmentJ.jsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        try {
            return PortfolioFragmentJ.jsonArray.getJSONObject(position);
        }catch (Exception ignored){
            return null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        try {
            // A recycled row is refilled as is; only a null view is inflated.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.activity_portfolio_adapter, parent, false);
            }

            view.setEnabled(false);
            view.setClickable(false);
            view.findViewById(R.id.view).setBackgroundColor(Color.TRANSPARENT);

            TextView tName = view.findViewById(R.id.tName);
            TextView tSym = view.findViewById(R.id.tSym);
            TextView tSym2 = view.findViewById(R.id.tSym2);
            TextView tSymbol = view.findViewById(R.id.tSymbol);
            TextView tPrice = view.findViewById(R.id.tPrice);
            TextView tPerformance = view.findViewById(R.id.tPerformance);

            String name = getItem(index).getString("name");
            String symbol = getItem(index).getString("symbol");
            String quantity = getItem(index).getString("quantity");
            String price = getItem(index).getString("quantityPrice");

            tName.setText(name.toUpperCase());
            // The price string is parsed and shown with grouping and two decimals, e.g. "1234.5"
            // becomes "$1,234.50".
            tPrice.setText("$" + String.format("%,.2f", Double.valueOf(price)));
            tSymbol.setText(quantity + " " + symbol);
            tSym.setText(symbol);

            BigDecimal performance = new BigDecimal(getItem(index).getString("performance"));
            // Zero counts as positive: "-3.456" shows "- 3.46%" in red, while "0" shows "+ 0.00%"
            // in green.
            boolean isNegative = performance.doubleValue() < 0;
            tPerformance.setText((isNegative ? "- " : "+ ") + String.format("%,.2f", Math.abs(performance.doubleValue())) + "%");
            tPerformance.setTextColor(Color.parseColor(isNegative ? "#ff8888" : "#a2ff43"));
            tSym2.setText((!isNegative ? "+ " : "- ") + String.format("%,.2f", Math.abs(performance.doubleValue())) + "%");
            tSym2.setVisibility(View.INVISIBLE);
        }catch (Exception exception){
            Log.e("", "::_ WalletAddActivity Adapter exception " + exception.toString());
        }
        return view;
    }
}
