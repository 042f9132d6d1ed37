package com.sf.monarch.java.a.Wallet.WalletCoinActivity;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sf.monarch.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * History rows of WalletCoinFragment, from the static WalletCoinFragment.jsonTransactions, whose
 * first object holds the coin's "symbol" and its "tx" array of {type, from, to, amount, hash,
 * token, contract, date}. The rows are taken when the adapter is made and at each
 * notifyDataSetChanged (on the UI thread), so the list never sees the array the fragment's
 * background work replaces in between. Row positions are tx indexes, as the row tap expects.
 */
public class Adapter extends ArrayAdapter<JSONObject> {

    private JSONArray rows = rows();

    public Adapter(Activity activity) {
        super(activity, 0);
    }

    private static JSONArray rows() {
        try {
            return WalletCoinFragment.jsonTransactions.getJSONObject(0).getJSONArray("tx");
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * 0 while the fragment holds an empty array or one without "tx".
     */
    @Override
    public int getCount() {
        return rows.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return rows.optJSONObject(position);
    }

    @Override
    public void notifyDataSetChanged() {
        rows = rows();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_wallet_coin_adapter, parent, false);
            }

            TextView tType = (TextView) convertView.findViewById(R.id.tType);
            TextView tAmount = (TextView) convertView.findViewById(R.id.tAmount);
            TextView tDate = (TextView) convertView.findViewById(R.id.tDate);
            TextView tAddress = (TextView) convertView.findViewById(R.id.tAddress);

            // Recycled rows are cleared first, so a row that fails below shows nothing stale.
            tType.setText(""); tAmount.setText(""); tDate.setText(""); tAddress.setText("");

            JSONObject tx = getItem(position);
            String symbol = WalletCoinFragment.jsonTransactions.getJSONObject(0).optString("symbol");
            String type = tx.getString("type");
            String amount = tx.getString("amount") + " " + symbol;

            // Received shows "+" in green and the sender; sent shows "-" in red and the receiver.
            // Self (sent to the own address) and pending (broadcast, not yet mined) show the
            // receiver without a sign.
            if (type.equalsIgnoreCase("received")) {
                tType.setText("Received");
                tAmount.setText("+ " + amount);
                tAmount.setTextColor(Color.parseColor("#4EFF41"));
                tAddress.setText("From: " + tx.getString("from"));
            } else if (type.equalsIgnoreCase("sent")) {
                tType.setText("Sent");
                tAmount.setText("- " + amount);
                tAmount.setTextColor(Color.parseColor("#FF8888"));
                tAddress.setText("To: " + tx.getString("to"));
            } else if (type.equalsIgnoreCase("pending")) {
                tType.setText("Pending");
                tAmount.setText(amount);
                tAmount.setTextColor(Color.parseColor("#DC9E0F"));
                tAddress.setText("To: " + tx.getString("to"));
            } else {
                tType.setText("Self");
                tAmount.setText(amount);
                tAmount.setTextColor(Color.WHITE);
                tAddress.setText("To: " + tx.getString("to"));
            }

            tDate.setText(tx.getString("date"));

        } catch (Exception e) {
            Log.e("::_WalletCoin", "adapter getView exception " + e.getMessage());
        }

        return convertView;
    }
}
