/*
 * Lists nodes fetched from a server and opens NewsPostActivity for the node that is tapped.
 * onCreateView resets the shared static jsonArray, attaches the Adapter, and starts a background
 * GET. The GET's "nodes" array replaces jsonArray on the UI thread, and the adapter is then
 * notified. Adapter and click handler both index that same static array by position, so they stay
 * in step.
 */
package com.sf.monarch.java.e.Nodes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.d.NewsPostActivity;
import com.util.classes.Http;
import com.util.extensions.FragmentX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileNodesFragment extends FragmentX {

    private ImageView iBack;

    private ListView listView;
    /**
     * Shared with Adapter, which reads its length and entries; replaced only on the UI thread.
     */
    public static JSONArray jsonArray;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Adapter adapter;

    /**
     * Runs the node fetch. It is shut down in onDestroy, which interrupts a fetch still in
     * progress.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    public ProfileNodesFragment() {   }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The contains check keeps the name from being added twice when the fragment is created
        // again.
        if (!MainActivityJ.managerTabE.contains("ProfileNodesFragment")) {
            MainActivityJ.managerTabE.add("ProfileNodesFragment");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_profile_nodes, container, false);
        iBack = v.findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);
        // init must run before setupListView, because the adapter's getCount reads jsonArray as
        // soon as the list lays out.
        init();
        setupListView(v);
        executorService.submit(() -> {
            try {
                // The base URL comes from the "nodes.server" system property, with a built-in
                // default. The "/nodes" path is appended to it.
                String str = Http.get(System.getProperty("nodes.server", "http://203.0.113.10:3015") + "/nodes");
                Log.e("::_ProfileNodes", "str " + str);
                if (str == null) {
                    // A null response is turned into an exception, so it reaches the same log-only
                    // catch as parse errors; the list stays empty.
                    throw new Exception();
                } else {
                    // Expects a JSON object with a "nodes" array; a missing key or invalid JSON
                    // throws and is only logged.
                    JSONArray nodes = new JSONObject(str).getJSONArray("nodes");
                    Log.e("::_ProfileNodes", "jsonArray " + nodes.toString(2));
                    getActivity().runOnUiThread(() -> {
                        // The field is swapped and the adapter notified on the UI thread, so
                        // getCount and getView never see the array change between layout passes.
                        jsonArray = nodes;
                        adapter.notifyDataSetChanged();
                    });
                }
            } catch (Exception e) {
                Log.e("::_ProfileNodes", "jsonArray " + e.getMessage());
            }
        });
        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        executorService.shutdownNow();
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void init() {
        // An empty array makes the list show zero rows until the fetch completes.
        jsonArray = new JSONArray();
    }
    private void setupListView(View v) {
        listView = v.findViewById(R.id.listView);
        listView.setFriction(0.0075f);
        adapter = new Adapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            try {
                // The position maps straight into jsonArray, the same indexing the adapter uses.
                // An entry without "symbol" throws, is logged, and no activity starts.
                String symbol = jsonArray.getJSONObject(position).getString("symbol");
                Intent i = new Intent(getActivity(), NewsPostActivity.class);
                i.putExtra("symbol", symbol);
                startActivity(i);
            } catch (Exception e) {
                Log.e("::_ProfileNodes", "onItemClick exception " + e.getMessage());
            }
        });
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {

        });
    }

    /**
     * Dispatches on view id; only iBack is handled, and it goes back through the activity.
     */
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.iBack:
                getActivity().onBackPressed();
                break;
        }
    };
}
