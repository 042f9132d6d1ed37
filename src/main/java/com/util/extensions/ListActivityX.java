package com.util.extensions;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A screen of one list of JSON rows (the layout's iBack, progressBar, tEmpty and listView): back
 * closes it, each row is bound by bindRow, and a tapped row opens its link, if it has one, in the
 * browser. show() puts new rows in place; tEmpty shows while there are none.
 */
public abstract class ListActivityX extends ActivityX {

    protected ExecutorService executorService = Executors.newFixedThreadPool(4);
    protected JSONArray jsonArray = new JSONArray();
    protected ProgressBar progressBar;
    protected TextView tEmpty;
    private BaseAdapter adapter;

    protected abstract void bindRow(View row, JSONObject item);

    /** The page a tapped row opens, or null. */
    protected abstract String link(JSONObject item) throws Exception;

    protected void setupList(int rowLayout) {
        findViewById(com.sf.monarch.R.id.iBack).setOnClickListener(view -> finish());
        progressBar = findViewById(com.sf.monarch.R.id.progressBar);
        tEmpty = findViewById(com.sf.monarch.R.id.tEmpty);

        ListView listView = findViewById(com.sf.monarch.R.id.listView);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return jsonArray.length();
            }

            @Override
            public JSONObject getItem(int position) {
                return jsonArray.optJSONObject(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) convertView = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
                bindRow(convertView, getItem(position));
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                String link = link(jsonArray.getJSONObject(position));
                if (link != null) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (Exception e) {
                Log.e("::_ListActivityX", "onItemClick exception " + e.getMessage());
            }
        });
    }

    protected void show(JSONArray rows) {
        jsonArray = rows;
        adapter.notifyDataSetChanged();
        tEmpty.setVisibility(jsonArray.length() == 0 ? View.VISIBLE : View.GONE);
    }
}
