/*
 * Displays the rows of WalletAddActivity's static JSON array in a list. Count, items and ids all
 * read that array directly rather than the ArrayAdapter's own storage, so the list shows whatever
 * the array holds when it next draws. Each row shows name, symbol and token type, with a colour
 * per token type and a small icon for a fixed set of coins.
 */
package com.sf.monarch.java.a.Wallet.WalletAddActivity;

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
import com.sf.monarch.java.a.Wallet.WalletActivity.AdapterCache;
import com.sf.monarch.java.x.Database;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter extends ArrayAdapter<JSONObject> {

    private Database database;
    private AdapterCache adapterCache;

    public Adapter(Activity activity) {
        // Resource 0 is passed because getView inflates its own layout.
        super(activity, 0);
        database = new Database(activity);
        adapterCache = new AdapterCache();
    }

    @Override
    public int getCount() {
        // WalletAddActivity.jsonArray must be non-null whenever the list asks for its count.
        return WalletAddActivity.jsonArray.length();
    }

    @Override
    public long getItemId(int position) {
        // The row's "id" string is parsed as a number, and a row without "id" falls back to its
        // position.
        try {
            return Long.valueOf(WalletAddActivity.jsonArray.getJSONObject(position).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return position;
    }

    @Override
    public JSONObject getItem(int position) {
        // Out-of-range positions return null instead of throwing; getView then fails on that null
        // and returns the view it was given.
        try {
            return WalletAddActivity.jsonArray.getJSONObject(position);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            if (view == null) view = LayoutInflater.from(getContext()).inflate(R.layout.activity_wallet_add_adapter, parent, false);
            // Rows are made non-clickable and lose their background, so the row itself shows no
            // pressed state.
            view.setEnabled(false);
            view.setClickable(false);
            View root = view.findViewById(R.id.view);
            root.setBackgroundResource(0);

            ImageView iImage = view.findViewById(R.id.iImage);
            TextView tName = view.findViewById(R.id.tName);
            TextView tSymbol = view.findViewById(R.id.tSymbol);
            TextView tToken = view.findViewById(R.id.tToken);

            String name = getItem(position).getString("name");
            String symbol = getItem(position).getString("symbol");
            String token = getItem(position).getString("token");
            String contract = getItem(position).getString("contract");

            tSymbol.setText(symbol);
            tName.setText(name);
            tToken.setText(token);

            // The token type picks the label colour: ERC20, NEO, SLP and BEP20 each have their
            // own, and anything else is white.
            if (token.equalsIgnoreCase("ERC20")){
                tToken.setTextColor(Color.parseColor("#6eceff"));
            }else if (token.equalsIgnoreCase("NEO")) {
                tToken.setTextColor(Color.parseColor("#A9D100"));
            }else if (token.equalsIgnoreCase("SLP")){
                tToken.setTextColor(Color.parseColor("#f9a900"));
            }else if (token.equalsIgnoreCase("BEP20")){
                tToken.setTextColor(Color.parseColor("#f0b90b"));
            }else{
                tToken.setTextColor(Color.parseColor("#ffffff"));
            }

            // Coin icons apply only to entries with an empty token type, so a token that shares a
            // coin's symbol gets no icon; NEO and GAS are matched by their exact contract string
            // instead, and the GAS branch hides the icon and clears its background.
            if (symbol.equalsIgnoreCase("BCH") && token.isEmpty()){
                iImage.setVisibility(View.VISIBLE);
                iImage.setBackgroundResource(R.drawable.tiny_bch);
            } else if (symbol.equalsIgnoreCase("LTC") && token.isEmpty()) {
                iImage.setVisibility(View.VISIBLE);
                iImage.setBackgroundResource(R.drawable.tiny_ltc);
            }else if (symbol.equalsIgnoreCase("XRP") && token.isEmpty()) {
                iImage.setVisibility(View.VISIBLE);
                iImage.setBackgroundResource(R.drawable.tiny_xrp);
            }else if (symbol.equalsIgnoreCase("XLM") && token.isEmpty()) {
                iImage.setVisibility(View.VISIBLE);
                iImage.setBackgroundResource(R.drawable.tiny_xlm);
            }else if (symbol.equalsIgnoreCase("GO") && token.isEmpty()) {
                iImage.setVisibility(View.VISIBLE);
                iImage.setBackgroundResource(R.drawable.tiny_go_v2);
            }else if (symbol.equalsIgnoreCase("ADA") && token.isEmpty()) {
                iImage.setVisibility(View.VISIBLE);
                iImage.setBackgroundResource(R.drawable.tiny_ada);
            }else if (symbol.equalsIgnoreCase("NEO") && contract.equalsIgnoreCase("c56f33fc6ecfcd0c225c4ab356fee59390af8560be0e930faebe74a6daff7c9b")) {
                iImage.setVisibility(View.VISIBLE);
                iImage.setBackgroundResource(R.drawable.tiny_neo);
            }else if (symbol.equalsIgnoreCase("GAS") && contract.equalsIgnoreCase("602c79718b16e442de58778e148d0b1084e3b2dffd5de6b7b16cee7969282de7")) {
                iImage.setVisibility(View.GONE);
                iImage.setBackgroundResource(0);
            }else{
                // Other rows only hide the icon, so a recycled view may keep an earlier row's icon
                // background, but it stays hidden.
                iImage.setVisibility(View.GONE);
            }
            return view;
        }catch (Exception ex){Log.e("::_WalletAdd","adapter exception " + ex.getMessage());}
        return view;
    }
}
