/*
 * Feeds a list view with wallet rows read straight from the static JSON array on
 * CelsiusWalletsActivity, not from the item storage ArrayAdapter keeps itself. getCount and
 * getItem read that array on every call, so the list shows whatever it holds when the list view
 * asks, and the owner has to call notifyDataSetChanged after changing it. getView reuses or
 * inflates a row, clears its artwork, reads six string keys, fills the text fields and then picks
 * a logo and background from the coin code.
 */
package com.sf.monarch.java.a.Celsius.P1;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.util.classes.Strings;

import org.json.JSONObject;

// adapter - wallet list
public class Adapter extends ArrayAdapter<JSONObject> {

    /**
     * Passes 0 as the layout resource because getView inflates its own layout. No items go to the
     * superclass, so add or clear would change storage that getCount and getItem never read.
     */
    public Adapter(Activity activity) {
        super(activity, 0);
    }

    @Override
    public int getCount() {
        // Precondition: the static array must be assigned before the list first asks for its size,
        // since nothing here catches a null array, unlike AdapterP3.
        return CelsiusWalletsActivity.jsonArray.length();
    }

    @Override
    public JSONObject getItem(int i) {
        try {
            // Returns null for an index out of range or an entry that is not a JSON object.
            // getView then fails on its first getString, and its catch logs it.
            return CelsiusWalletsActivity.jsonArray.getJSONObject(i);
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;

        try {

            // A recycled convertView is rebound in place, so every field below must be set on each
            // call or it carries over from an earlier position.
            if (row == null) row = LayoutInflater.from(getContext()).inflate(R.layout.activity_celsius_adapter, parent, false);

            row.setEnabled(false);
            row.setClickable(false);

            final ImageView iLogo = row.findViewById(R.id.iLogo);
            final TextView tName = row.findViewById(R.id.tName);
            final TextView tCrypto = row.findViewById(R.id.tCrypto);
            final TextView tSymbol = row.findViewById(R.id.tSymbol);
            final TextView tUSD = row.findViewById(R.id.tUSD);
            final TextView tRate = row.findViewById(R.id.tRate);
            final View vWallet = row.findViewById(R.id.vWallet);

            // Clearing the logo and background before any key is read keeps a recycled row from
            // showing the previous coin's artwork when a key lookup throws.
            iLogo.setImageDrawable(null);
            vWallet.setBackgroundResource(0);

            // Every key is required. A missing key throws, the catch below logs it, and a recycled
            // row keeps the text of whatever item it showed before.
            String strCoin = getItem(position).getString("coin");
            String strName = getItem(position).getString("name");
            String strBalance = getItem(position).getString("balance");
            String strDecimal = getItem(position).getString("decimal");
            String strUSD = getItem(position).getString("usd");
            String strRate = getItem(position).getString("rate");

            tName.setText(strName);
            // The raw balance and decimal strings both go to Strings.format, which builds the
            // amount text; neither is parsed here.
            tCrypto.setText(Strings.format(strBalance, strDecimal));
            tSymbol.setText(strCoin);
            // Formats with grouping and two decimals, so "1234.5" shows as "$1,234.50".
            // String.format uses the default locale, so the separators follow the device. A
            // non-numeric value throws NumberFormatException, so the logo and rate steps are
            // skipped.
            tUSD.setText("$" + String.format("%,.2f", Double.valueOf(strUSD)));

            // logo
            if (strCoin.equalsIgnoreCase("BTC")) {
                // Coins are matched ignoring case. An unlisted coin sets neither logo nor
                // background, so the row shows no artwork.
                iLogo.setImageResource(R.drawable.tiny_btc);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_btc);
            } else if (strCoin.equalsIgnoreCase("ETH")) {
                iLogo.setImageResource(R.drawable.tiny_eth);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_eth);
            } else if (strCoin.equalsIgnoreCase("BCH")) {
                iLogo.setImageResource(R.drawable.tiny_bch);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_bch);
            } else if (strCoin.equalsIgnoreCase("LTC")) {
                iLogo.setImageResource(R.drawable.tiny_ltc);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_ltc);
            } else if (strCoin.equalsIgnoreCase("XRP")) {
                iLogo.setImageResource(R.drawable.tiny_xrp);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_xrp);
            } else if (strCoin.equalsIgnoreCase("XLM")) {
                iLogo.setImageResource(R.drawable.tiny_xlm);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_xlm);
            } else if (strCoin.equalsIgnoreCase("OMG")) {
                iLogo.setImageResource(R.drawable.tiny_omg);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_omg);
            } else if (strCoin.equalsIgnoreCase("TUSD")) {
                iLogo.setImageResource(R.drawable.tiny_tusd);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_tusd);
            } else if (strCoin.equalsIgnoreCase("GUSD")) {
                iLogo.setImageResource(R.drawable.tiny_gusd);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_gusd);
            } else if (strCoin.equalsIgnoreCase("PAX")) {
                iLogo.setImageResource(R.drawable.tiny_pax);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_pax);
            } else if (strCoin.equalsIgnoreCase("USDC")) {
                iLogo.setImageResource(R.drawable.tiny_usdc);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_usdc);
            } else if (strCoin.equalsIgnoreCase("DAI")) {
                iLogo.setImageResource(R.drawable.tiny_mcdai);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_mcdai);
            } else if (strCoin.equalsIgnoreCase("SAI")) {
                iLogo.setImageResource(R.drawable.tiny_dai);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_dai);
            } else if (strCoin.equalsIgnoreCase("CEL")) {
                iLogo.setImageResource(R.drawable.tiny_cel);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_cel);
            } else if (strCoin.equalsIgnoreCase("ZRX")) {
                iLogo.setImageResource(R.drawable.tiny_zrx);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_zrx);
            } else if (strCoin.equalsIgnoreCase("ORBS")) {
                iLogo.setImageResource(R.drawable.tiny_orbs);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_orbs);
            } else if (strCoin.equalsIgnoreCase("USDT")) {
                iLogo.setImageResource(R.drawable.tiny_usdt);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_usdt);
            } else if (strCoin.equalsIgnoreCase("TGBP")) {
                iLogo.setImageResource(R.drawable.tiny_tgbp);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_tgbp);
            } else if (strCoin.equalsIgnoreCase("TAUD")) {
                iLogo.setImageResource(R.drawable.tiny_taud);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_taud);
            } else if (strCoin.equalsIgnoreCase("THKD")) {
                iLogo.setImageResource(R.drawable.tiny_thkd);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_thkd);
            } else if (strCoin.equalsIgnoreCase("TCAD")) {
                iLogo.setImageResource(R.drawable.tiny_tcad);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_tcad);
            } else if (strCoin.equalsIgnoreCase("BAT")) {
                iLogo.setImageResource(R.drawable.tiny_bat);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_bat);
            }

            // Shown as given with a percent sign appended, so "4.5" becomes "4.5%"; it is not
            // parsed or rounded.
            tRate.setText(strRate + "%");

            return row;

        } catch (Exception e) {
            Log.e("::_CelsiusWallets", "adapter exception " + e.getMessage());
        }

        // After a failure the row is still returned, holding whatever was set before the exception
        // plus anything left from its earlier position.
        return row;

    }

}
