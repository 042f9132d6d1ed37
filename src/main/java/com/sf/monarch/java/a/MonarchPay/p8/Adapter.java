/*
 * Feeds a list from the static jsonArray and obj of MonarchPaySubsHistory instead of the adapter's
 * own storage. To change the rows, replace that array and call notifyDataSetChanged. Each row
 * shows an entry's datetime as a date and the plan's single shared price as a debit.
 */
package com.sf.monarch.java.a.MonarchPay.p8;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.monarch.R;
import com.util.classes.Dates;
import com.util.extensions.ActivityX;

import org.json.JSONObject;

public class Adapter extends ArrayAdapter<JSONObject> {
    private ActivityX activity;

    public Adapter(@NonNull ActivityX activity) {
        super(activity, 0);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        try {
            // Any exception, such as the array still being null, yields an empty list.
            return MonarchPaySubsHistory.jsonArray.length();
        } catch (Exception e) {}
        return 0;
    }

    @Nullable
    @Override
    public JSONObject getItem(int position) {
        try {
            return MonarchPaySubsHistory.jsonArray.getJSONObject(position);
        } catch (Exception e) {}
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                convertView = layoutInflater.inflate(R.layout.activity_pay_subs_history_adapter, parent, false);
            }
            // Recycled rows keep their earlier state, so each row is reset to transparent and
            // disabled every time it is bound.
            convertView.setBackgroundColor(Color.TRANSPARENT);
            convertView.setEnabled(false);

            TextView date = convertView.findViewById(R.id.date);
            TextView amount = convertView.findViewById(R.id.amount);
            date.setText(Dates.unixToDate(getItem(position).getString("datetime")));
            // Every row shows the same price from obj; for example, price 5 gives "- $5 USD".
            amount.setText("- $" + MonarchPaySubsHistory.obj.getString("price") + " USD");
            amount.setTextColor(Color.parseColor("#FF8888"));
        } catch (Exception e) {}
        return convertView;
    }
}
