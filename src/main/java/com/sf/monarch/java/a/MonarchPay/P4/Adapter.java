/*
 * Lists transfer records from MonarchPayCoins.jsonArray, each showing a date and a signed amount
 * followed by a symbol. The symbol is chosen by comparing the record's "contract" with three fixed
 * contract addresses and the literal "ETH". The amount is then scaled by that symbol's decimals.
 * The sign and text color depend on whether "from" equals the wallet address from
 * Objects.addressETH.
 */
package com.sf.monarch.java.a.MonarchPay.P4;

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

public class Adapter extends ArrayAdapter<JSONObject> {

    private Activity activity;

    public Adapter(Activity activity) {
        super(activity, 0);

        this.activity = activity;
    }

    /**
     * Any exception, such as the array being null, yields zero rows.
     */
    public int getCount() {
        try {
            return MonarchPayCoins.jsonArray.length();
        } catch (Exception e) {
            return (0);
        }
    }

    public JSONObject getItem(int i) {
        try {
            return MonarchPayCoins.jsonArray.getJSONObject(i);
        } catch (Exception e) {
            return (null);
        }
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater layoutInflator = LayoutInflater.from(getContext());

                convertView = layoutInflator.inflate(R.layout.activity_pay_coin_adapter, parent, false);
            }

            convertView.setEnabled(false);

            // A null item throws here and goes to the catch below.
            Log.e("::_MonarchPayCoins", "adapter getItem position " + getItem(position).toString(2));

            TextView tDate = (TextView) convertView.findViewById(R.id.tDate);
            TextView tSent = (TextView) convertView.findViewById(R.id.tSent);

            tDate.setText(Dates.btc(getItem(position).getString("timestamp")));

            // A contract that matches none of the checks leaves this empty. The record then takes
            // the 18-decimal branch and shows no symbol after the amount.
            String contract = "";

            // These checks are independent and the last match wins. Their addresses match the
            // contracts stored in MonarchPayFunds rows, so both places must change together.
            if (getItem(position).getString("contract").equalsIgnoreCase("0x89d24A6b4CcB1B6fAA2625fE562bDD9a23260359")) {
                contract = "SAI";
            }

            if (getItem(position).getString("contract").equalsIgnoreCase("0x0000000000085d4780B73119b644AE5ecd22b376")) {
                contract = "TUSD";
            }

            if (getItem(position).getString("contract").equalsIgnoreCase("0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48")) {
                contract = "USDC";
            }

            if (getItem(position).getString("contract").equalsIgnoreCase("ETH")) {
                contract = "ETH";
            }

            BigDecimal value = null;

            // ETH values are shown as stored, without scaling. USDC divides by 10^6, so "2500000"
            // becomes 2.5, and every other case divides by 10^18.
            if (contract.equalsIgnoreCase("ETH")) {
                value = new BigDecimal(getItem(position).getString("value"));
            }else

            if (contract.equalsIgnoreCase("USDC")) {
                value = new BigDecimal(getItem(position).getString("value")).divide(new BigDecimal("1000000"));
            } else {
                value = new BigDecimal(getItem(position).getString("value")).divide(new BigDecimal("1000000000000000000"));
            }

            // equalsIgnoreCase lets addresses that differ only in hex letter case still match.
            if (getItem(position).getString("from").equalsIgnoreCase(Objects.addressETH(activity))) {
                tSent.setText("+ " + Strings.currency(value.toPlainString(), "1", "18") + " " + contract);
                tSent.setTextColor(Color.parseColor("#4EFF41"));
            } else {
                tSent.setText("- " + Strings.currency(value.toPlainString(), "1", "18")+ " " +  contract);
                tSent.setTextColor(Color.parseColor("#FF8888"));
            }

            return (convertView);
        } catch (Exception e) {
            Log.e("::_MonarchPayCoins", "adapter exception " + e.getMessage());
        }

        // Reached after an exception, so the view keeps whatever content it had before, or is null
        // if none was passed in.
        return (convertView);
    }

}
