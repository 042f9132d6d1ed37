/*
 * Shows the coins that can still be added, one row per entry of CelsiusAddCoinActivity's static
 * jsonArray, with code, name, rate text and a per-coin wallet background. Count, items and rows
 * come from that shared array rather than the base class's list, so the activity replaces the
 * array and calls notifyDataSetChanged to refresh. Each newly inflated row stores its layout's
 * original wallet background in the view's tag. Recycled rows are reset to that background before
 * a coin drawable is applied.
 */
package com.sf.monarch.java.a.Celsius.P4;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sf.monarch.R;

import org.json.JSONObject;

public class Adapter extends ArrayAdapter<JSONObject>
{
    public Adapter(Activity activity)
    {
        // 0 is passed as the resource because getView inflates its own layout.
        super(activity, 0);
    }

    @Override
    public int getCount()
    {
        // Returns 0 instead of throwing when the array is null or unreadable, e.g. before the
        // activity's init has run, so the list draws empty.
        try
        {
            return CelsiusAddCoinActivity.jsonArray.length();
        }
        catch(Exception ex)
        {
            return 0;
        }
    }

    @Override
    public JSONObject getItem(int i)
    {
        // Out-of-range positions and non-object entries give null.
        try
        {
            return CelsiusAddCoinActivity.jsonArray.getJSONObject(i);
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        try
        {
            if(view == null)
            {
                view = LayoutInflater.from(getContext()).inflate(R.layout.activity_celsius_add_adapter, parent, false);
                View wallet = view.findViewById(R.id.vWallet);
                // Saved once, at inflation, before any coin drawable replaces it. Recycled rows
                // skip this block and keep the drawable saved when they were first inflated.
                wallet.setTag(wallet.getBackground());
            }
            view.setEnabled(false);
            view.setClickable(false);
            TextView tSymbol = view.findViewById(R.id.tSymbol);
            TextView tName = view.findViewById(R.id.tName);
            TextView tRate = view.findViewById(R.id.tRate);
            View vWallet = view.findViewById(R.id.vWallet);
            View vShadow = view.findViewById(R.id.vShadow);
            // Each key goes through getItem again. A null item or a missing key throws, and the
            // exception ends binding in the catch below.
            String coin = getItem(position).getString("coin");
            String rate = getItem(position).getString("rate");
            String name = getItem(position).getString("name");
            tSymbol.setText(coin);
            tName.setText(name);
            // Shown as stored, with no parsing or rounding, e.g. "5.33" shows as 5.33%.
            tRate.setText(rate + "%");
            // Codes match regardless of case. ZEC, BTG and any unlisted code keep vWallet's
            // background from the layout.
            vWallet.setBackground((Drawable) vWallet.getTag());
            // The restore just above removes a coin drawable left over from a recycled row. At
            // most one branch below replaces it, and the first matching code wins.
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
            // Reached only when no earlier step threw.
            vShadow.setBackgroundResource(R.drawable.rectangle_black_50000000_rounded);
        }
        catch(Exception ignored){}
        return view;
    }
}
