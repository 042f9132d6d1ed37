/*
 * Shows each entry of CelsiusRatesActivity's static jsonArray as one list row with the coin code,
 * name, percent rate and a per-coin wallet background. The adapter keeps no data of its own.
 * Count, items and row contents are read straight from that shared array, so the activity replaces
 * the array and then calls notifyDataSetChanged to change the list. Any exception while filling a
 * row is swallowed, and the view is returned as far as binding got.
 */
package com.sf.monarch.java.a.Celsius.P3;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sf.monarch.R;
import com.util.classes.Strings;

import org.json.JSONObject;

public class Adapter extends ArrayAdapter<JSONObject>
{
    /**
     * Passes 0 as the layout resource because getView inflates its own row layout and the base
     * class's item list is never consulted.
     */
    public Adapter(Activity activity)
    {
        super(activity, 0);
    }

    @Override
    public int getCount()
    {
        // Reads the activity's static array directly. The activity's init sets it before creating
        // this adapter, so it is non-null once onCreate has run.
        return CelsiusRatesActivity.jsonArray.length();
    }

    @Override
    public JSONObject getItem(int i)
    {
        // Returns null instead of throwing when i is out of range or the entry is not a JSON
        // object.
        try
        {
            return CelsiusRatesActivity.jsonArray.getJSONObject(i);
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Only delegates to the base class. The list then calls getCount and getView again against
        // whatever array the static field holds now.
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        try
        {
            // A recycled row comes in already filled for another position, so every field below
            // must be set on each bind or values from the previous coin would show.
            if(view == null)
                view = LayoutInflater.from(getContext()).inflate(R.layout.activity_celsius_rates_adapter, parent, false);
            view.setEnabled(false);
            view.setClickable(false);
            TextView tSymbol = view.findViewById(R.id.tSymbol);
            TextView tName = view.findViewById(R.id.tName);
            TextView tRate = view.findViewById(R.id.tRate);
            View vWallet = view.findViewById(R.id.vWallet);
            View vShadow = view.findViewById(R.id.vShadow);
            // Each key is read by looking the entry up again by position. A missing key throws
            // JSONException and leaves the rest of the row unfilled.
            String coin = CelsiusRatesActivity.jsonArray.getJSONObject(position).getString("coin");
            String rate = CelsiusRatesActivity.jsonArray.getJSONObject(position).getString("rate");
            String name = CelsiusRatesActivity.jsonArray.getJSONObject(position).getString("name");
            tSymbol.setText(coin);
            tName.setText(name);
            // The stored rate is already a percent (getRates), e.g. "5.33". A non-numeric rate
            // throws NumberFormatException, caught below.
            double dblRate = Double.valueOf(rate);
            // The round trip through double normalises the text before formatting, e.g. "5.330"
            // becomes "5.33" and "5" becomes "5.0".
            tRate.setText(Strings.format(String.valueOf(dblRate), "2") + "%");
            // Codes match regardless of case. ZEC, BTG and any unlisted code leave vWallet with
            // no background.
            vWallet.setBackgroundResource(0);
            // The reset just above matters because a recycled row keeps the previous coin's
            // background. The chain sets at most one drawable, and the first matching code wins.
            if(coin.equalsIgnoreCase("ETH"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_eth);
            else if(coin.equalsIgnoreCase("BTC"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_btc);
            else if(coin.equalsIgnoreCase("BCH"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_bch);
            else if(coin.equalsIgnoreCase("LTC"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_ltc);
            else if(coin.equalsIgnoreCase("ZEC") || coin.equalsIgnoreCase("BTG"))
            {
            }
            else if(coin.equalsIgnoreCase("XRP"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_xrp);
            else if(coin.equalsIgnoreCase("XLM"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_xlm);
            else if(coin.equalsIgnoreCase("OMG"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_omg);
            else if(coin.equalsIgnoreCase("TUSD"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_tusd);
            else if(coin.equalsIgnoreCase("GUSD"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_gusd);
            else if(coin.equalsIgnoreCase("PAX"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_pax);
            else if(coin.equalsIgnoreCase("USDC"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_usdc);
            else if(coin.equalsIgnoreCase("DAI"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_mcdai);
            else if(coin.equalsIgnoreCase("SAI"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_dai);
            else if(coin.equalsIgnoreCase("CEL"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_cel);
            else if(coin.equalsIgnoreCase("ZRX"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_zrx);
            else if(coin.equalsIgnoreCase("ORBS"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_orbs);
            else if(coin.equalsIgnoreCase("USDT"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_usdt);
            else if(coin.equalsIgnoreCase("TGBP"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_tgbp);
            else if(coin.equalsIgnoreCase("TAUD"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_taud);
            else if(coin.equalsIgnoreCase("THKD"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_thkd);
            else if(coin.equalsIgnoreCase("TCAD"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_tcad);
            else if(coin.equalsIgnoreCase("BAT"))
                vWallet.setBackgroundResource(R.drawable.crypto_layer_bat);
            // Set on every bind after the coin drawable, and reached only if no earlier step
            // threw.
            vShadow.setBackgroundResource(R.drawable.rectangle_black_50000000_rounded);
        }
        catch(Exception ignored){}
        return view;
    }
}
