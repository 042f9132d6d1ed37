package com.sf.monarch.java.p;

import android.content.Intent;
import android.os.Bundle;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.util.crypto.BSC;
import com.util.crypto.Ethereum;
import com.util.crypto.GO;
import com.util.crypto.Stellar;
import com.util.crypto.XRP;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Launch screen. It copies chosen intent extras into JSON, passes them to MainActivityJ, then
 * closes itself.
 */
public class SplashActivityJ extends ActivityX {
  
  // Async task
  private ExecutorService executorService = Executors.newFixedThreadPool(4);
  /**
   * Only the most recent task is kept. Each submit overwrites it, so onDestroy cancels only the
   * last one, normally the onResume warm-up.
   */
  private Future future;
  // Json

  private JSONObject obj;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.activity_splash);
  
    portraitMode();
  
    // Created before either task is submitted, so both lambdas see a non-null object.
    obj = new JSONObject();
  
    // Copies only the listed keys, matched without regard to case. getString gives null for a
    // non-String extra, and putting null leaves the key out. Any exception is swallowed, so obj
    // may be only partly filled.
    future = executorService.submit(()->{
      if (getIntent().getExtras() != null) {
        try {
          for (String key: getIntent().getExtras().keySet()) {
            String value = getIntent().getExtras().getString(key);
            if (key.equalsIgnoreCase("id") || key.equalsIgnoreCase("type") || key.equalsIgnoreCase("notificationTitle") || key.equalsIgnoreCase("notificationBody") || key.equalsIgnoreCase("token") || key.equalsIgnoreCase("title") || key.equalsIgnoreCase("crypto")) {
              obj.put(key, value);
            }
          }
        } catch (Exception e) {}
      }
    });
  
    // Runs on another pool thread. The 500 ms sleep is what gives the first task time to fill obj;
    // nothing else waits for it.
    future = executorService.submit(()->{
      try {
        sleep(500);
      
        JSONObject obj_DL = new JSONObject();
      
        String app = getIntent().getStringExtra("app");
        String username = getIntent().getStringExtra("username");
        String email = getIntent().getStringExtra("email");
        String address = getIntent().getStringExtra("address");
        String credits = getIntent().getStringExtra("credits");
        String method = getIntent().getStringExtra("method");
      
        // The deep-link fields are kept only when app equals "BullRun", ignoring case. Otherwise
        // obj_DL stays empty and is sent as null.
        if (app != null) {
          if (app.equalsIgnoreCase("BullRun")) {
            obj_DL.put("app", app);
            obj_DL.put("username", username);
            obj_DL.put("email", email);
            obj_DL.put("address", address);
            obj_DL.put("address", address);
            obj_DL.put("credits", credits);
            obj_DL.put("method", method);
          }
        }
  
        Intent intent = new Intent(SplashActivityJ.this, MainActivityJ.class);
        // An empty object is sent as a null extra rather than "{}", so the receiver can test for
        // absence.
        intent.putExtra("obj", obj.length() == 0 ? null : obj.toString());
        intent.putExtra("obj_DL", obj_DL.length() == 0 ? null : obj_DL.toString());
        startActivity(intent);
      
        // Always thrown, so the catch below runs finish(). An exception in any earlier step also
        // ends in finish(), so the splash never stays open.
        throw new Exception();
      } catch (Exception e) {
        finish();
      }
    });
  
  }
  
  @Override
  protected void onRestart() {
    super.onRestart();
  }
  
  @Override
  protected void onStart() {
    super.onStart();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
  
    // Starts network fee and client warm-up for several chains each time the screen resumes.
    // Nothing here reads the results.
    future = executorService.submit(()->{
      Ethereum.web3Gas();
      GO.web3Gas();
      XRP.feeAsync();
      Stellar.feeAsync();
      BSC.startWeb3();
    });
    
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    // Runs on every pause, so leaving the splash uses transitionNone.
    transitionNone();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
  
    // Cancels only the last submitted task; tasks submitted earlier keep running.
    if (future != null) {
      future.cancel(true);
      future = null;
    }
    executorService.shutdown();
    
  }
  
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
  
}
