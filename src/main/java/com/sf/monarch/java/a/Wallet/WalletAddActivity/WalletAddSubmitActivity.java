/*
 * Screen for submitting a new token for review, with four fields (contract, name, symbol,
 * decimals) and an SLP/ERC20 toggle. A text watcher recolours the submit button whenever any field
 * changes. Submit checks that all fields are filled and that the contract length fits the chosen
 * type, then posts the details to the tokens endpoint on a background pool. Focus listeners set
 * the soft-input mode so the window does not adjust while a field has focus and resizes once no
 * field does. The outcome is shown in an alert or dialog, and a submission the server accepts
 * closes the screen.
 */
package com.sf.monarch.java.a.Wallet.WalletAddActivity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sf.monarch.R;
import com.sf.monarch.java.x.API;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class WalletAddSubmitActivity extends ActivityX {

    private View root;
    private Button bSubmit,bSLP,bERC20;
    private EditText eAddress,eName,eSymbol,eDecimal;
    private ImageView iExit;
    private ProgressBar progressBar;
    /**
     * SLP is the default type; the bSLP and bERC20 clicks flip it, and it decides both the
     * contract length check and the "token" value sent.
     */
    private boolean isSLPSelected = true;
    /**
     * Static, so all instances of this screen share the eight threads; the pool runs both the
     * focus delays and the submit request.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(8);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_add_submit);
        portraitMode();
        setupLayout();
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
        // Each resume starts in ADJUST_NOTHING, and the focus listeners then switch between that
        // and ADJUST_RESIZE.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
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
    }


    private void setupLayout(){
        bSubmit = findViewById(R.id.bSubmit);
        bSubmit.setOnClickListener(onClickListener);

        bSLP = findViewById(R.id.bSLP);
        bSLP.setOnClickListener(onClickListener);

        bERC20 = findViewById(R.id.bERC20);
        bERC20.setOnClickListener(onClickListener);

        eAddress = findViewById(R.id.eAddress);
        eAddress.addTextChangedListener(textWatcher);
        eAddress.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }else{
                // The switch to ADJUST_RESIZE lands on the UI thread 250 ms after focus is lost.
                // It is skipped if another field has since taken focus and set ADJUST_NOTHING.
                executorService.submit(() -> {
                    sleep(250);
                    runOnUiThread(() -> { if (!(getCurrentFocus() instanceof EditText)) getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); });
                });
            }
        });

        eName = findViewById(R.id.eName);
        eName.addTextChangedListener(textWatcher);
        eName.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }else{
                executorService.submit(() -> {
                    sleep(250);
                    runOnUiThread(() -> { if (!(getCurrentFocus() instanceof EditText)) getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); });
                });
            }
        });

        eSymbol = findViewById(R.id.eSymbol);
        eSymbol.addTextChangedListener(textWatcher);
        eSymbol.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }else{
                executorService.submit(() -> {
                    sleep(250);
                    runOnUiThread(() -> { if (!(getCurrentFocus() instanceof EditText)) getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); });
                });
            }
        });

        eDecimal = findViewById(R.id.eDecimal);
        // Only digits can be typed, so decimals is a whole-number string; an empty field is still
        // caught on submit.
        eDecimal.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        eDecimal.addTextChangedListener(textWatcher);
        eDecimal.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            } else {
                executorService.submit(() -> {
                    sleep(250);
                    runOnUiThread(() -> { if (!(getCurrentFocus() instanceof EditText)) getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); });
                });
            }
        });

        iExit = findViewById(R.id.iExit);
        iExit.setOnClickListener(onClickListener);

        progressBar = findViewById(R.id.progressBar);

        root = findViewById(R.id.root);
        root.setOnTouchListener(onTouchListener);
    }
    /**
     * A finger lifted on the root view hides the keyboard; returning false leaves the event to
     * other handlers.
     */
    View.OnTouchListener onTouchListener = (v, event) -> {
        if (v == root) {
            if (event.getAction() == MotionEvent.ACTION_UP) hideKeyboard();
        }
        return false;
    };
    View.OnClickListener onClickListener = v -> {
        switch (v.getId()){
            case R.id.bSubmit:
                String contract = eAddress.getText().toString();
                String name = eName.getText().toString();
                String symbol = eSymbol.getText().toString();
                String decimal = eDecimal.getText().toString();
                // Fields are checked exactly as typed, without trimming, so a field holding only
                // spaces counts as filled.
                if (contract.isEmpty() || name.isEmpty() || symbol.isEmpty() || decimal.isEmpty()) {
                    alert("Alert","Before submitting your new token please make sure all fields are filled out.");
                    return;
                }
                // Length is the only check on the contract: 64 characters for SLP and 42 for
                // ERC20, such as "0x" plus 40 hex digits.
                if (isSLPSelected){
                    if (contract.length() != 64) {
                        alert("Alert","Invalid SLP contract address. Please make sure the contract your entering is correct.");
                        return;
                    }
                }else{
                    if (contract.length() != 42) {
                        alert("Alert","Invalid ETH contract address. Please make sure the contract your entering is correct.");
                        return;
                    }
                }
                // The button is emptied and disabled and the spinner shown, so repeated taps
                // cannot send a second request; every path of the background task restores them.
                bSubmit.setText("");
                bSubmit.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                final boolean slp = isSLPSelected;
                // The field strings were read at the tap, so edits made while the request runs are
                // not sent.
                executorService.submit(() -> {
                    boolean accepted = false;
                    try {
                        sleep(500);
                        JSONObject jsonPost = new JSONObject();
                        jsonPost.put("contract",contract);
                        jsonPost.put("name",name);
                        jsonPost.put("symbol",symbol);
                        jsonPost.put("decimals",decimal);
                        // The type is taken when submit is tapped, so a toggle during the wait
                        // does not change the submitted type.
                        jsonPost.put("token",slp ? "SLP" : "ERC20");
                        String body = API.post(API.tokens + "/i",jsonPost.toString());
                        // A null body counts as a failed request and goes straight to the catch
                        // with accepted still false.
                        if (body == null) throw new Exception();
                        sleep(500);
                        JSONObject root = new JSONObject(body);
                        // A response with an "error" key shows that message through alert from
                        // this pool thread and restores the button, and the activity stays open.
                        if (root.has("error")){
                            alert("Alert",root.getString("error"));
                            runOnUiThread(() -> {
                                bSubmit.setText("SUBMIT TOKEN");
                                bSubmit.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                            });
                            return;
                        }
                        // Any other JSON response continues in the catch below.
                        accepted = true;
                        throw new Exception();
                    }catch (Exception e){
                        // accepted is copied because the lambda below needs an effectively final
                        // value.
                        final boolean submitted = accepted;
                        // Shows the submitted dialog, or an alert when the request failed or its
                        // answer could not be read. The dialog cannot be cancelled, and Ok
                        // finishes the activity.
                        runOnUiThread(() -> {
                            bSubmit.setText("SUBMIT TOKEN");
                            bSubmit.setEnabled(true);
                            progressBar.setVisibility(View.GONE);
                            if (!submitted) {
                                alert("Alert", "Your token could not be submitted. Please try again.");
                                return;
                            }
                            AlertDialog.Builder builder = alertBuilder();
                            builder.setCancelable(false);
                            builder.setTitle("SUCCESS");
                            builder.setMessage("Your token has been submitted. Please allow us to review your token before adding to the list.");
                            builder.setPositiveButton("Ok", (d,i) -> {
                                finish();
                            });
                            AlertDialog dialog = builder.show();
                            Window window = dialog.getWindow();
                            // The dialog is sized after show, once its window exists, to 90% of
                            // the screen width: a 1080-pixel screen gives 972.
                            window.setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                        });
                    }
                });
                break;
            case R.id.bSLP:
                // Each toggle repaints both buttons so only the selected type is highlighted, and
                // the choice applies to the next submit.
                bSLP.setBackgroundResource(R.drawable.wallet_add_currency_bt_slp);
                bERC20.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                isSLPSelected = true;
                break;
            case R.id.bERC20:
                bSLP.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                bERC20.setBackgroundResource(R.drawable.wallet_add_currency_bt_erc20);
                isSLPSelected = false;
                break;
            case R.id.iExit:
                // Exit only finishes the screen; a request already running continues on the pool.
                finish();
                break;
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs for a change in any of the four fields and rechecks all of them: one empty
            // field keeps the grey background, and with all filled it switches to the gradient.
            // The colour is only a hint, because the button stays clickable and submit repeats the
            // check.
            String contact = eAddress.getText().toString();
            String name = eName.getText().toString();
            String symbol = eSymbol.getText().toString();
            String decimal = eDecimal.getText().toString();
            if (contact.isEmpty() || name.isEmpty() || symbol.isEmpty() || decimal.isEmpty()){
                bSubmit.setBackgroundResource(R.drawable.solid_49434c_rounded);
            }else{
                bSubmit.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
