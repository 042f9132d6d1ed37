/*
 * Binds wallet rows from the static WalletFragmentJ.jsonArrayWallets array, which supplies both
 * the row count and each row's JSON object. That array must be filled before the list asks for
 * rows. For each row, getView reads thirteen string fields, resets the recycled views and formats
 * the percentage change. When "available" is "true" it hands the row's fields, two TextViews and
 * the shared Database to an AdapterCache, then formats balance and price. An if-else chain picks
 * the logo, token badge and card background from symbol, token standard, contract and name, and
 * the USD value is formatted last. Any exception is logged and the row is returned as filled so
 * far.
 */
package com.sf.monarch.java.a.Wallet.WalletActivity;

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
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.x.Database;
import com.util.classes.Prefs;
import com.util.classes.Strings;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter extends ArrayAdapter<JSONObject> {

    /**
     * Created once per adapter and passed to every adapterCache.load call.
     */
    private Database db;
    private AdapterCache adapterCache;

    public Adapter(Activity context) {

        // The layout id is 0 because getView inflates activity_wallet_adapter itself. The
        // ArrayAdapter's own item list is not consulted by the getCount and getItem overrides.
        super(context, 0);

        db = new Database(context);

        adapterCache = new AdapterCache();
    }

    public int getCount() {

        // This reads the static array directly, so it must be non-null whenever the list asks for
        // its count.
        return WalletFragmentJ.jsonArrayWallets.length();
    }

    public JSONObject getItem(int position) {

        try {

            // An out-of-range position or a non-object entry yields null, and the getString calls
            // in getView then throw into its catch.
            return WalletFragmentJ.jsonArrayWallets.getJSONObject(position);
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

            // Rows are recycled: a null convertView is inflated fresh, otherwise the view of an
            // earlier row is reused, which is why the resets below are needed.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_wallet_adapter, parent, false);
            }

            convertView.setEnabled(false);
            convertView.setClickable(false);

            ImageView iLogo = (ImageView) convertView.findViewById(R.id.iLogo);
            // Cleared so a recycled row does not keep the logo of the row it last showed; the
            // chain below sets it again where a case matches.
            iLogo.setImageResource(0);

            ImageView iSymbol = (ImageView) convertView.findViewById(R.id.iToken);
            iSymbol.setImageResource(0);

            TextView tokenName = (TextView) convertView.findViewById(R.id.tokenName);
            TextView symbol = (TextView) convertView.findViewById(R.id.tSymbol);
            TextView name = (TextView) convertView.findViewById(R.id.tName);
            TextView price = (TextView) convertView.findViewById(R.id.tPrice);
            TextView crypto = (TextView) convertView.findViewById(R.id.tCrypto);
            TextView coinPrice = (TextView) convertView.findViewById(R.id.tCoin);
            TextView textVariance = (TextView) convertView.findViewById(R.id.textPercentage);

            View vWallet = convertView.findViewById(R.id.vWallet);
            View vAmount = convertView.findViewById(R.id.vAmount);
            View vGenerate = convertView.findViewById(R.id.vGenerate);
            View vPartner = convertView.findViewById(R.id.vPartner);
            View vToken = convertView.findViewById(R.id.vToken);
            View vUnavailable = convertView.findViewById(R.id.vUnavailable);
            View vClaim = convertView.findViewById(R.id.vClaim);
            View vzksync = convertView.findViewById(R.id.vzksync);
            View vFreeHex = convertView.findViewById(R.id.vFreeHex);

            // getString throws for any missing key, so each row object must carry all thirteen
            // keys, or binding stops here with only the two images cleared.
            String id = getItem(position).getString("id");
            String ids = getItem(position).getString("ids");
            String nam = getItem(position).getString("name");
            String sym = getItem(position).getString("symbol");
            String val = getItem(position).getString("value");
            String prc = getItem(position).getString("price");
            String tok = getItem(position).getString("token");
            String cry = getItem(position).getString("crypto");
            String var = getItem(position).getString("percentage");
            String con = getItem(position).getString("contract");
            String ava = getItem(position).getString("available");
            String zks = getItem(position).getString("zksync");
            String dec = getItem(position).getString("decimals");


            name.setText(nam);

            // These defaults are applied on every bind; the chain below shows vClaim, vzksync and
            // vFreeHex only for the rows that need them.
            tokenName.setText("Token");
            vPartner.setVisibility(View.GONE);
            vClaim.setVisibility(View.GONE);
            vzksync.setVisibility(View.GONE);
            vFreeHex.setVisibility(View.GONE);

            // getString returns the text "null" for a JSON null, so that case and an empty string
            // both clear the label.
            if (var == null || var.equalsIgnoreCase("null")) {
                textVariance.setText("");
            } else if (var.isEmpty()) {
                textVariance.setText("");
            } else if (var.contains("-")) {
                textVariance.setTextColor(Color.parseColor("#FF8888"));
                var = String.format("%.4f", Double.valueOf(var));
                textVariance.setText(var + "%");
            } else {
                textVariance.setTextColor(Color.parseColor("#4EFF41"));
                var = String.format("%.4f", Double.valueOf(var));
                textVariance.setText("+" + var + "%");
            }

            if (ava.equalsIgnoreCase("true")) {

                // The call receives the ids, the crypto and price TextViews, the name, symbol,
                // token, contract, decimals, zksync flag and the Database. The texts set just
                // below are written after it returns.
                adapterCache.load(id,
                        ids,
                        crypto,
                        price,
                        nam,
                        sym,
                        tok,
                        con,
                        dec,
                        zks,
                        db);

                // The balance is cut off rather than rounded, so "0.123456789" becomes
                // "0.12345678" before Strings.format. A non-numeric balance throws
                // NumberFormatException into the catch.
                BigDecimal b = new BigDecimal(cry);
                b = b.setScale(8, RoundingMode.DOWN);
                cry = Strings.format(b.toPlainString(), "8");

                crypto.setText(cry + " " + sym);

                // Prices under 1 go through Strings.currency with "2" and "8". Others use grouped
                // two-decimal format, so 1234.5 shows as "$1,234.50 USD".
                if (Double.valueOf(prc) < 1) {
                    prc = Strings.currency(prc, "2", "8");
                } else {
                    prc = String.format("%,.2f", Double.valueOf(prc));
                }

                price.setText("$" + prc + " USD");

                vUnavailable.setVisibility(View.GONE);

            } else {

                // Rows that are not available skip the cache and show zero placeholders under the
                // vUnavailable overlay.
                crypto.setText("0.0");

                price.setText("$0.00");

                vUnavailable.setVisibility(View.VISIBLE);
            }

            // The token badge container is shown only when the row has a non-empty token field.
            if (tok.isEmpty()) {
                vToken.setVisibility(View.GONE);
            } else {
                vToken.setVisibility(View.VISIBLE);
            }

            // Whether a "publicAddressBTC" value is stored picks between the generate prompt and
            // the amount block on every row, not only BTC rows. INVISIBLE keeps the amount block's
            // space in the layout.
            if (Prefs.get(MainActivityJ.activity, "publicAddressBTC") != null) {
                vGenerate.setVisibility(View.GONE);
                vAmount.setVisibility(View.VISIBLE);
            } else {
                vGenerate.setVisibility(View.VISIBLE);
                vAmount.setVisibility(View.INVISIBLE);
            }

            // The first matching case wins, so order matters. Plain coins match by symbol with an
            // empty token or contract, fixed tokens match by symbol plus contract, and the two
            // Binance rows match by display name.
            if (sym.equalsIgnoreCase("BTC") && tok.isEmpty()) {
                iLogo.setImageResource(R.drawable.tiny_btc);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_btc);
            } else if (sym.equalsIgnoreCase("BCH") && tok.isEmpty()) {
                iLogo.setImageResource(R.drawable.tiny_bch);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_bch);
            } else if (sym.equalsIgnoreCase("ETH") && tok.isEmpty()) {
                iLogo.setImageResource(R.drawable.tiny_eth);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_eth);
            }
            else if (sym.equalsIgnoreCase("MT") && tok.equalsIgnoreCase("ERC20")) {
                iLogo.setImageResource(R.drawable.tiny_mtp);
                iSymbol.setBackgroundResource(R.drawable.icon_wallet_erc20_token);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_mon);
            } else if (sym.equalsIgnoreCase("MTS") && tok.equalsIgnoreCase("ERC20")) {
                iLogo.setImageResource(R.drawable.tiny_mtp);
                iSymbol.setBackgroundResource(R.drawable.icon_wallet_erc20_token);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_mon);
            } else if (sym.equalsIgnoreCase("MTP") && tok.equalsIgnoreCase("ERC20")) {
                iSymbol.setBackgroundResource(R.drawable.icon_wallet_erc20_token);
                iLogo.setImageResource(R.drawable.tiny_mtp);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_mon);
            }
            else if (sym.equalsIgnoreCase("LTC") && tok.isEmpty()) {
                iLogo.setImageResource(R.drawable.tiny_ltc);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_ltc);
            } else if (sym.equalsIgnoreCase("GO") && tok.isEmpty()) {
                iLogo.setImageResource(R.drawable.tiny_go_v2);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_go);
            }
            else if (sym.equalsIgnoreCase("TUSD") && con.equalsIgnoreCase("0x0000000000085d4780B73119b644AE5ecd22b376")) {
                iLogo.setImageResource(R.drawable.tiny_tusd);
                iSymbol.setBackgroundResource(R.drawable.icon_wallet_erc20_token);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_tusd);
            }
            else if (sym.equalsIgnoreCase("CEL") && con.equalsIgnoreCase("0xaaaebe6fe48e54f431b0c390cfaf0b017d09d42d")) {
                iLogo.setImageResource(R.drawable.tiny_cel);
                iSymbol.setBackgroundResource(R.drawable.icon_wallet_erc20_token);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_cel);
            }
            else if (sym.equalsIgnoreCase("XRP") && con.isEmpty()) {
                iLogo.setImageResource(R.drawable.tiny_xrp);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_xrp);
            }
            else if (sym.equalsIgnoreCase("XLM") && con.isEmpty()) {
                iLogo.setImageResource(R.drawable.tiny_xlm);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_xlm);
            }
            else if (sym.equalsIgnoreCase("DGB") && con.isEmpty()) {
                iLogo.setImageResource(R.drawable.tiny_dgb);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_dgb);
            }
            else if (sym.equalsIgnoreCase("NEO") && con.equalsIgnoreCase("c56f33fc6ecfcd0c225c4ab356fee59390af8560be0e930faebe74a6daff7c9b")) {
                iLogo.setImageResource(R.drawable.tiny_neo);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_neo);
            } else if (sym.equalsIgnoreCase("GAS") && con.equalsIgnoreCase("602c79718b16e442de58778e148d0b1084e3b2dffd5de6b7b16cee7969282de7")) {
                iLogo.setImageResource(R.drawable.tiny_neo);
                iSymbol.setBackgroundResource(R.drawable.tiny_neo_opacity);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_neo);

                // The claim view appears only when a "neo_gas_unclaimed" value is stored.
                if (Prefs.get(MainActivityJ.activity, "neo_gas_unclaimed") != null) {
                    vClaim.setVisibility(View.VISIBLE);
                }
            }
            else if (sym.equalsIgnoreCase("ADA") && con.isEmpty()) {
                iLogo.setImageResource(R.drawable.tiny_ada);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_ada);
            }
            else if (nam.equalsIgnoreCase("Binance Coin (Binance Smart Chain)")) {
                iLogo.setImageResource(R.drawable.tiny_bsc);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_bsc);
            } else if (nam.equalsIgnoreCase("Binance Coin (ERC20)")) {
                iLogo.setImageResource(R.drawable.tiny_bnb_2);
                iSymbol.setBackgroundResource(R.drawable.icon_wallet_erc20_token);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_bsc);
            }
            else if (tok.equalsIgnoreCase("ERC20") && con.equalsIgnoreCase("0x2b591e99afe9f32eaa6214f7b7629768c40eeb39") && zks.equalsIgnoreCase("true")) {
                iLogo.setImageResource(R.drawable.tiny_hex);
                iSymbol.setBackgroundResource(R.drawable.icon_wallet_erc20_token);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_hex);
                vzksync.setVisibility(View.VISIBLE);
            } else if (tok.equalsIgnoreCase("ERC20") && con.equalsIgnoreCase("0x2b591e99afe9f32eaa6214f7b7629768c40eeb39")) {
                iLogo.setImageResource(R.drawable.tiny_hex);
                iSymbol.setBackgroundResource(R.drawable.icon_wallet_erc20_token);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_hex);

                if (Prefs.get(MainActivityJ.activity, "object_monarch_mobile") != null) {

                    // The stored object must hold "hex" with an "array" and a boolean "live"; a
                    // missing key throws into the catch, which also skips the value text at the
                    // end. An empty array with live true shows vFreeHex, and any stake in the
                    // array keeps it hidden.
                    JSONObject h = new JSONObject(Prefs.get(MainActivityJ.activity, "object_monarch_mobile"));
                    JSONArray listStakes = h.getJSONObject("hex").getJSONArray("array");
                    boolean live = h.getJSONObject("hex").getBoolean("live");

                    if (listStakes.length() == 0 && live) {
                        vFreeHex.setVisibility(View.VISIBLE);
                    }

                }

            }
            else if (sym.equalsIgnoreCase("SLP") && con.equalsIgnoreCase("fa6c74c52450fc164e17402a46645ce494a8a8e93b1383fa27460086931ef59f")) {
                iLogo.setImageResource(R.drawable.tiny_slp);
                iSymbol.setBackgroundResource(R.drawable.icon_wallet_bch_token);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_slp);
            }

            else {

                // Unmatched rows get no logo. Their badge and background depend only on the token
                // field: ERC20, BEP20, or anything else, empty included.
                iLogo.setImageResource(0);

                if (tok.equalsIgnoreCase("ERC20")) {
                    iSymbol.setBackgroundResource(R.drawable.icon_wallet_erc20_token);
                    vWallet.setBackgroundResource(R.drawable.wallet_view_erc20_r4_a0);
                } else if (tok.equalsIgnoreCase("BEP20")) {
                    iSymbol.setBackgroundResource(R.drawable.tiny_bsc_white);
                    vWallet.setBackgroundResource(R.drawable.crypto_layer_bep20);
                } else {
                    iSymbol.setBackgroundResource(R.drawable.icon_wallet_bch_token);
                    vWallet.setBackgroundResource(R.drawable.crypto_layer_slp);
                }

            }

            // Same threshold as the price: 0.5 goes through Strings.currency, while 2500 shows as
            // "$2,500.00", with no USD suffix.
            if (Double.valueOf(val) < 1) {
                coinPrice.setText("$" + Strings.currency(val, "2", "8"));
            } else {
                coinPrice.setText("$" + String.format("%,.2f", Double.valueOf(val)));
            }

        } catch (Exception e) {
            // The row is still returned after logging, showing whatever was set before the
            // failure.
            Log.e("::_", "WalletActivity adapter exception " + e.getMessage());
        }

        return convertView;
    }
}
