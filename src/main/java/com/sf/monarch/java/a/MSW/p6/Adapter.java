/*
 * Supplies the rows of the coin transfer history list. Every row comes from the static
 * SmartWalletHistory.jsonArray, which that activity replaces from background threads and then
 * announces with notifyDataSetChanged. getCount and getItem index straight into that array and
 * fall back to 0 and null on any exception, so a null array shows as an empty list. getView turns
 * each transfer into a date and a signed token amount, coloured by whether the wallet's own
 * address is the sender.
 */
package com.sf.monarch.java.a.MSW.p6;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Dates;
import com.util.classes.Strings;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Row adapter for the coin history list. Rows come from the static SmartWalletHistory.jsonArray,
 * not from the adapter's own backing list.
 */
public class Adapter extends ArrayAdapter<JSONObject> {

    /**
     * Kept so getView can read the wallet's own Ethereum address when it picks the sign and colour
     * of a row.
     */
    private Activity activity;

    public Adapter(Activity activity) {
        super(activity, 0);
        this.activity = activity;
    }

    /**
     * A null array throws here, and the catch reports it as zero rows.
     */
    @Override public int getCount() {
        try {
            return SmartWalletHistory.jsonArray.length();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override public JSONObject getItem(int position) {
        try {
            return SmartWalletHistory.jsonArray.getJSONObject(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            if (view == null) view = LayoutInflater.from(getContext()).inflate(R.layout.activity_pay_coin_adapter, parent, false);
            view.setEnabled(false);

            Log.e("::_MonarchPayCoins", "adapter getItem position " + getItem(position).toString(2));

            TextView tDate = view.findViewById(R.id.tDate);
            TextView tSent = view.findViewById(R.id.tSent);

            // Any missing key or null item throws. The catch below logs it and returns the row
            // with its text cleared.
            tDate.setText(Dates.btc(getItem(position).getString("timestamp")));
            // Three fixed contract addresses map to SAI, TUSD and USDC, and the literal contract
            // "ETH" maps to ETH; any other contract leaves the label empty.
            String label = "";
            if (getItem(position).getString("contract").equalsIgnoreCase("0x89d24A6b4CcB1B6fAA2625fE562bDD9a23260359")) label = "SAI";
            if (getItem(position).getString("contract").equalsIgnoreCase("0x0000000000085d4780B73119b644AE5ecd22b376")) label = "TUSD";
            if (getItem(position).getString("contract").equalsIgnoreCase("0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48")) label = "USDC";
            if (getItem(position).getString("contract").equalsIgnoreCase("ETH")) label = "ETH";
            // The raw integer value is scaled by the coin's decimals: ETH is used as given, USDC
            // is divided by 10^6, and every other label, the empty one included, by 10^18. For
            // example, value 2500000 on USDC becomes 2.5, and 1500000000000000000 on SAI becomes
            // 1.5; dividing by a power of ten always terminates, so divide needs no MathContext.
            BigDecimal val;
            if (label.equalsIgnoreCase("ETH")) {
                val = new BigDecimal(getItem(position).getString("value"));
            } else if (label.equalsIgnoreCase("USDC")) {
                val = new BigDecimal(getItem(position).getString("value")).divide(new BigDecimal("1000000"));
            } else {
                val = new BigDecimal(getItem(position).getString("value")).divide(new BigDecimal("1000000000000000000"));
            }
            // When the wallet's address is the sender the row shows "+" in green; every other
            // transfer shows "-" in red.
            if (getItem(position).getString("from").equalsIgnoreCase(Objects.addressETH(activity))) {
                tSent.setText("+ " + Strings.currency(val.toPlainString(), "1", "18") + " " + label);
                tSent.setTextColor(Color.parseColor("#4EFF41"));
            } else {
                tSent.setText("- " + Strings.currency(val.toPlainString(), "1", "18") + " " + label);
                tSent.setTextColor(Color.parseColor("#FF8888"));
            }

        } catch (Exception e) {
            Log.e("::_MonarchPayCoins", "adapter exception " + e.getMessage());
            // convertView may be a recycled row that still holds another transfer's text, so
            // clearing both fields keeps a failed row from showing stale values.
            if (view != null) {
                ((TextView) view.findViewById(R.id.tDate)).setText("");
                ((TextView) view.findViewById(R.id.tSent)).setText("");
            }
        }
        return view;
    }
}
