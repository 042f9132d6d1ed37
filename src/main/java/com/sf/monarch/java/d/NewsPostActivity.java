package com.sf.monarch.java.d;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sf.monarch.R;
import com.util.classes.Https;
import com.util.extensions.ListActivityX;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The news posts of one coin (extra "symbol", from a node row of ProfileNodesFragment). The posts
 * come from the news feed's search path, /v1/news/{symbol}, as the News tab's search loads them:
 * an array of rows whose "text" (with an optional "text_ii" and "text_color") is shown; rows
 * without text (image banners) are left out. A row with "browser" opens that link.
 */
public class NewsPostActivity extends ListActivityX {

    private String symbol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_post);
        portraitMode();

        symbol = getIntent().getStringExtra("symbol");
        if (symbol == null) symbol = "";

        ((TextView) findViewById(R.id.tTitle)).setText(symbol + " News");
        setupList(R.layout.activity_news_post_adapter);
        setupPosts();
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
                progressBar.setVisibility(View.GONE);
                tEmpty.setText("No news for " + symbol + " yet.");
                show(posts);
            });
        });
    }

    @Override
    protected String link(JSONObject post) {
        return post.has("browser") ? post.optString("browser") : null;
    }

    /** The post's text and text_ii; an unreadable text_color keeps the row's white. */
    @Override
    protected void bindRow(View row, JSONObject post) {
        TextView tText = row.findViewById(R.id.tText);
        TextView tTextII = row.findViewById(R.id.tTextII);
        tText.setTextColor(Color.WHITE);
        tText.setText(post == null ? "" : post.optString("text"));
        String textII = post == null ? "" : post.optString("text_ii");
        tTextII.setText(textII);
        tTextII.setVisibility(textII.isEmpty() ? View.GONE : View.VISIBLE);
        try {
            if (post != null && post.has("text_color")) tText.setTextColor(Color.parseColor(post.getString("text_color")));
        } catch (Exception ignored) { }
    }
}
