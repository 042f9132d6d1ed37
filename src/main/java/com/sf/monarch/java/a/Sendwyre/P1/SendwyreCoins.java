/*
 * Shows the screen that lists coins to buy or sell, built from the JSON cached under
 * "object_monarch_mobile" with each wallet entry's price and crypto amount filled in from the
 * local database. The list lives in the static jsonArray that the Adapter reads directly. The
 * static activity and listView are also shared with it, so they are set in init and setupListView
 * and cleared in onDestroy. A repeating 15-second task re-arms isRefresh, which limits
 * pull-to-refresh to one network fetch per interval. A fetch stores the response, rebuilds the
 * array and notifies the adapter on the UI thread.
 */
package com.sf.monarch.java.a.Sendwyre.P1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.P2.SendwyreSelection;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.sf.monarch.java.e.AtmActivity;
import com.sf.monarch.java.x.API;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Anim;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendwyreCoins extends ActivityX {

  public static Activity activity;
  public static ListView listView;
  public static JSONArray jsonArray;
  private ImageView iBack, iExit;
  private TextView atmCode, tSupport;
  private View vATM, vAlert, vContinue;
  private TextView textMessage;
  private View viewMessage;
  private Adapter adapter;
  private Database database;
  public static Future future;
  /**
   * The repeating timer task holds one of these four threads for as long as the screen lives.
   */
  private ExecutorService executorService = Executors.newFixedThreadPool(4);
  private SwipeRefreshLayout swipeRefreshLayout;
  /**
   * Starts true so the first pull-to-refresh is allowed at once.
   */
  private boolean isRefresh = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sendwyre_coins);
    portraitMode();
    // init must run before setupListView, because the adapter's getCount reads jsonArray as soon
    // as the list is attached.
    init();
    setupLayout();
    setupListView();
    setupTimer();
  }
  @Override
  protected void onStart() {
    super.onStart();
  }
  @Override
  protected void onRestart() {
    super.onRestart();
  }
  @Override
  protected void onResume() {
    super.onResume();
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    // Rebuilds the list from the cached JSON and the database each time the screen returns to the
    // foreground.
    updatePrice();
  }
  @Override
  protected void onPause() {
    super.onPause();
  }
  @Override
  protected void onStop() {
    super.onStop();
  }
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (future != null) {
      future.cancel(true);
      future = null;
    }
    // shutdownNow interrupts the timer's sleep. Its catch then returns without rescheduling, which
    // ends the loop.
    executorService.shutdownNow();
    // The statics are cleared only if they still point at this instance, so a newer instance that
    // has already replaced them keeps its own.
    if (activity == this) {
      activity = null;
      listView = null;
    }
  }
  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
  }
  @Override
  public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  private void init() {
    try {
      activity = this;
      database = new Database(this);
      jsonArray = getWallets();
    } catch (Exception e) {
      Log.e("::_SendwyreCoins", "init exception " + e.getMessage());
    }
  }

  private void setupTimer() {
    future = executorService.submit(runnable);
  }

  /**
   * Each run sleeps 15 s, re-allows a refresh and resubmits itself.
   */
  Runnable runnable = () -> {
    try {
      Thread.sleep(15000);
      isRefresh = true;
      setupTimer();
    } catch (Exception e) {}
  };

  private void setupLayout() {
    try {
      iBack = findViewById(R.id.iBack);
      iBack.setOnClickListener(onClickListener);
      vATM = findViewById(R.id.vATM);
      vATM.setOnClickListener(onClickListener);
      iExit = findViewById(R.id.iExit);
      iExit.setOnClickListener(onClickListener);
      tSupport = findViewById(R.id.tSupport);
      tSupport.setOnClickListener(onClickListener);

      atmCode = findViewById(R.id.atmCode);
      vAlert = findViewById(R.id.vAlert);
      vContinue = findViewById(R.id.vContinue);
      vContinue.setOnClickListener(onClickListener);
      // Listeners are attached before this lookup, so a missing "atm" code leaves the text unset
      // but the buttons still work.
      JSONObject object = Objects.MW.monarch(this);
      atmCode.setText(object.getJSONObject("atm").getString("code"));

    } catch (Exception e) {}
  }

  private void setupListView() {
    adapter = new Adapter(this);
    listView = findViewById(R.id.listView);
    listView.setFriction(0.0075F);
    listView.setAdapter(adapter);

    listView.setOnItemClickListener((parent, view, position, id) -> {
      try {
        // An entry with an "alert" object shows that alert and goes no further. Otherwise only
        // type "wallet" opens SendwyreSelection, with the whole entry passed as a JSON string.
        if (jsonArray.getJSONObject(position).has("alert")) {
          alert(jsonArray.getJSONObject(position).getJSONObject("alert").getString("alert_title"),
                  jsonArray.getJSONObject(position).getJSONObject("alert").getString("alert_message"));
          return;
        }
        if (jsonArray.getJSONObject(position).getString("type").equalsIgnoreCase("wallet")) {
          Intent intent = new Intent(this, SendwyreSelection.class);
          intent.putExtra("jsonObject", jsonArray.getJSONObject(position).toString());
          startActivity(intent);
        }
      } catch (Exception e) {
        Log.e("::_CelsiusAddCoin", "setupListView exception " + e.getMessage());}
    });

    swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
    swipeRefreshLayout.setOnRefreshListener(() -> executorService.submit(() -> {
      try {
        // A refresh within 15 s of the last one skips the fetch. It throws straight to the catch,
        // which only clears the spinner.
        if (!isRefresh) throw new Exception();
        isRefresh = false;
        String response = API.get(API.v1 + "?os=android&address=" + Objects.addressETH(this));
        if (response == null) {
          throw new Exception();
        }
        Prefs.set(this, "object_monarch_mobile", response);
        runOnUiThread(() -> {
          jsonArray = getWallets();
          adapter.notifyDataSetChanged();
        });
        // every path ends in the catch below, which stops the refresh indicator
        throw new Exception();
      } catch (Exception e) {
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
      }
    }));
  }

  /**
   * Mutates the parsed coin array in place, copying price and crypto from each wallet's database
   * record. A failure on any entry returns an empty array, so the list shows no rows at all.
   */
  private JSONArray getWallets() {
    try {
      JSONObject js = new JSONObject(Prefs.get(this, "object_monarch_mobile"));
      JSONArray ja = js.getJSONObject("ui").getJSONObject("buy_sell").getJSONArray("coins");
      for (int i = 0; i < ja.length(); i++) {
        JSONObject jo = ja.getJSONObject(i);
        if (jo.getString("type").equalsIgnoreCase("wallet")) {
          JSONObject jsonObject = database.getWallet(
                  jo.getString("coin"), "");
          jo.put("price", jsonObject.getString("price"));
          jo.put("crypto", jsonObject.getString("crypto"));
        }
      }
      return ja;
    } catch (Exception e) {
      Log.e("::_", "getWallets exception " + e.getMessage());
      return new JSONArray();
    }
  }

  private void updatePrice() {
    jsonArray = getWallets();
    adapter.notifyDataSetChanged();
  }

  View.OnClickListener onClickListener = v -> {
    int id;
    id = v.getId();
    switch (id) {
      case R.id.iBack:
        finish();
        break;
      case R.id.vATM:
        // The button stays disabled for 400 ms, the length of the slide-in, so repeated taps
        // cannot restart the animation. The alert starts half a screen below its resting place and
        // fully transparent.
        vATM.setEnabled(false);
        vAlert.setVisibility(View.GONE);
        vAlert.setTranslationY(screenHeight()/2);
        vAlert.setAlpha(0);
        vAlert.setVisibility(View.VISIBLE);
        Anim.translationYWithFade(vAlert, 1f, 0, 400, 0);
        executorService.submit(() -> {
          sleep(400);
          runOnUiThread(() -> vATM.setEnabled(true));
        });
        break;
      case R.id.iExit:
        iExit.setEnabled(false);
        // Slides the alert down by a full screen height while fading it out, and blocks further
        // taps for the same 400 ms.
        Anim.translationYWithFade(vAlert, 0f, screenHeight(), 400, 0);
        executorService.submit(() -> {
          sleep(400);
          runOnUiThread(() -> iExit.setEnabled(true));
        });
        break;
      case R.id.tSupport:
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse("https://coinflip.tech"));
          startActivity(intent);
        break;
      case R.id.vContinue:
          startActivity(new Intent(this, AtmActivity.class));
          // The alert is hidden 500 ms after AtmActivity is started.
          executorService.submit(() -> {
            sleep(500);
            runOnUiThread(() -> vAlert.setVisibility(View.GONE));
          });
        break;
    }
  };



  /**
   * Callback used to leave this screen for login.
   */
  public static interface Listener {
    void onExitToLogin();
  }
  /**
   * Tells the wallet fragment in MainActivityJ, if it is present, to handle login, then closes
   * this screen either way.
   */
  public Listener listener = () -> {
    Fragment fragment = ((MainActivityJ)MainActivityJ.activity).fragmentTag("WalletFragment");
    if (fragment != null) {
      ((WalletFragmentJ)fragment).listener.onLogin();
    }
    finish();
  };

}
