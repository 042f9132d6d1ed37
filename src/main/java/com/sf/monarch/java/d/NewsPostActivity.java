package com.sf.monarch.java.d;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sf.monarch.R;
import com.util.classes.Https;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The news posts of one coin (extra "symbol", from a node row of ProfileNodesFragment). The posts
 * come from the news feed's search path, /v1/news/{symbol}, as the News tab's search loads them:
 * an array of rows whose "text" (with an optional "text_ii" and "text_color") is shown; rows
 * without text (image banners) are left out. A row with "browser" opens that link.
 */
public class NewsPostActivity extends ActivityX {

    public static JSONArray jsonArray = new JSONArray();

    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    private Adapter adapter;
    private String symbol;

    private ImageView iBack;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView tTitle, tEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_post);
        portraitMode();

        symbol = getIntent().getStringExtra("symbol");
        if (symbol == null) symbol = "";
        jsonArray = new JSONArray();

        setupLayout();
        setupPosts();
    }

    private void setupLayout() {
        iBack = findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);
        progressBar = findViewById(R.id.progressBar);
        tTitle = findViewById(R.id.tTitle);
        tTitle.setText(symbol + " News");
        tEmpty = findViewById(R.id.tEmpty);

        listView = findViewById(R.id.listView);
        adapter = new Adapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                JSONObject post = jsonArray.getJSONObject(position);
                if (post.has("browser")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post.getString("browser"))));
                }
            } catch (Exception e) {
                Log.e("::_NewsPost", "onItemClick exception " + e.getMessage());
            }
        });
    }

    private void setupPosts() {
        executorService.submit(() -> {
            JSONArray posts = new JSONArray();
            try {
                String response = Https.get("https://mobile.newsfeed.example/v1/news/" + Uri.encode(symbol));
                if (response == null) throw new Exception("null response");
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject row = array.optJSONObject(i);
                    if (row != null && !row.optString("text").isEmpty()) posts.put(row);
                }
            } catch (Exception e) {
                Log.e("::_NewsPost", "posts exception " + e.getMessage());
            }
            runOnUiThread(() -> {
                jsonArray = posts;
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                tEmpty.setText("No news for " + symbol + " yet.");
                tEmpty.setVisibility(jsonArray.length() == 0 ? View.VISIBLE : View.GONE);
            });
        });
    }

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.iBack:
                finish();
                break;
        }
    };

    /**
     * One row a post of the static jsonArray. An unreadable text_color keeps the row's white.
     */
    static class Adapter extends ArrayAdapter<JSONObject> {

        Adapter(Activity activity) {
            super(activity, 0);
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public JSONObject getItem(int position) {
            try {
                return jsonArray.getJSONObject(position);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_news_post_adapter, parent, false);
            }
            TextView tText = convertView.findViewById(R.id.tText);
            TextView tTextII = convertView.findViewById(R.id.tTextII);
            JSONObject post = getItem(position);
            tText.setTextColor(Color.WHITE);
            tText.setText(post == null ? "" : post.optString("text"));
            String textII = post == null ? "" : post.optString("text_ii");
            tTextII.setText(textII);
            tTextII.setVisibility(textII.isEmpty() ? View.GONE : View.VISIBLE);
            try {
                if (post != null && post.has("text_color")) tText.setTextColor(Color.parseColor(post.getString("text_color")));
            } catch (Exception ignored) { }
            return convertView;
        }
    }
}
