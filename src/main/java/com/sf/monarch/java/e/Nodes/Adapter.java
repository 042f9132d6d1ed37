/*
 * Provides the rows of the node list. It has no data of its own: the count and items come from the
 * static ProfileNodesFragment.jsonArray, so a new array only shows after that field is replaced
 * and notifyDataSetChanged is called. Each row is a recycled or newly inflated view, disabled and
 * given a red background.
 */
package com.sf.monarch.java.e.Nodes;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sf.monarch.R;

import org.json.JSONObject;

public class Adapter extends ArrayAdapter<JSONObject> {

    public Adapter(Activity a) {
        super(a, 0);
    }

    @Override
    public int getCount() {
        // Assumes jsonArray is non-null; ProfileNodesFragment.init assigns it before this adapter
        // is created.
        return ProfileNodesFragment.jsonArray.length();
    }
    @Override
    public JSONObject getItem(int position) {
        try {
            // A position out of range or an entry that is not an object throws, and null is
            // returned instead.
            return ProfileNodesFragment.jsonArray.getJSONObject(position);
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
            View view = convertView;
            // Inflation happens only when no recycled view is passed in. Reused rows get the same
            // enabled state and colour again.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.activity_news_adapter, parent, false);
            }
            view.setEnabled(false);
            view.setBackgroundColor(Color.RED);
            return view;
        } catch (Exception e) {
            Log.e("::_ProfileNodes", "adapter exception " + e.getMessage());
            return null;
        }
    }
}
