/*
 * Renders transfer rows for the transaction list. Rows are read straight from the static
 * SendwyreData.jsonArray instead of the ArrayAdapter's own storage, so getCount and getItem follow
 * whatever array SendwyreData last assigned. Each row shows the creation date, an amount with its
 * currency, a deposit/bought/sold label and a color-coded status. A missing key or a bad number
 * stops the row from being filled and is logged, and the view is returned as it is.
 */
package com.sf.monarch.java.a.Sendwyre.P4;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.monarch.R;

import java.math.BigDecimal;

import org.json.JSONObject;

public class Adapter extends ArrayAdapter<JSONObject> {

    public Adapter(Activity activity) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(activity, 0);
    }

    @Override
    public int getCount() {
        return SendwyreData.jsonArray.length();
    }

    @Nullable
    @Override
    public JSONObject getItem(int position) {
        try {
            // An index out of range makes this return null. getView then throws, and its catch
            // logs the error.
            return SendwyreData.jsonArray.getJSONObject(position);
        }
        catch (Exception ignored) {}

        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        try {
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.activity_sendwyre_data_adapter, parent, false);
            }

            view.setEnabled(false);
            view.setClickable(false);

            TextView tDate = view.findViewById(R.id.tDate);
            TextView tSent = view.findViewById(R.id.tSent);
            TextView tAddress = view.findViewById(R.id.tAddress);
            TextView tType = view.findViewById(R.id.tType);

            String date;
            date = getItem(position).getString("createdAt");
            // A row without "closedAt", such as a pending one, gives an empty string here.
            getItem(position).optString("closedAt");

            if (date != null && !date.isEmpty()) {
                tDate.setText(date);
            }
            else {
                tDate.setText(date);
            }

            String sourceCurrency = getItem(position).getString("sourceCurrency");
            String destCurrency = getItem(position).getString("destCurrency");

            String amountInUsd = getItem(position).getString("sourceAmount");
            String cryptoAmount = getItem(position).getString("destAmount");

            // When the destination is USD, the coin is the source, so the source amount and
            // currency are shown. toPlainString avoids exponent notation: "1E-8" displays as
            // 0.00000001.
            if (destCurrency.equalsIgnoreCase("USD")) {
                tSent.setText(new BigDecimal(amountInUsd).toPlainString() + " " + sourceCurrency);
            }
            else {
                tSent.setText(new BigDecimal(cryptoAmount).toPlainString() + " " + destCurrency);
            }

            JSONObject fees = getItem(position).getJSONObject("fees");
            String type = getItem(position).getString("type");

            // INCOMING is labelled a deposit, and OUTGOING with exactly two fee entries is
            // labelled bought. Everything else is labelled sold, including OUTGOING with any other
            // fee count.
            if (type.equalsIgnoreCase("INCOMING")) {
                tAddress.setText("DEPOSIT");
            }
            else if (type.equalsIgnoreCase("OUTGOING") && fees.length() == 2) {
                tAddress.setText("BOUGHT");
            }
            else {
                tAddress.setText("SOLD");
            }

            String status = getItem(position).getString("status");

            // Green for COMPLETED, yellow for PENDING and red for any other status. All
            // comparisons ignore case.
            if (status.equalsIgnoreCase("COMPLETED")) {
                tType.setTextColor(Color.parseColor("#73b666"));
            }
            else if (status.equalsIgnoreCase("PENDING")) {
                tType.setTextColor(Color.parseColor("#FFD366"));
            }
            else {
                tType.setTextColor(Color.parseColor("#c95c54"));
            }

            tType.setText(status);
        }
        catch (Exception e) {
            Log.e("::_SendwyreData", "adapter exception " + e.getMessage());
        }

        return view;
    }
}
