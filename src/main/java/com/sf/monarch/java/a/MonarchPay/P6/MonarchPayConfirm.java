/*
 * Confirms a deposit into, or a withdrawal from, the subscription fund described by the JSON in
 * the "obj" intent extra, and then sends the matching transaction. onCreate parses that JSON and
 * opens the database in init. setupLayout then fills the description, amount, fee and fee-in-USD
 * views from it. Tapping Next locks the screen while a worker thread converts the amount and gas
 * to integers, calls MonarchPay.deposit or withdraw, and posts the result back to the UI thread. A
 * returned hash reveals an explorer link and the Done panel, and Done fades out, sets the static
 * isDone flag and finishes.
 */
package com.sf.monarch.java.a.MonarchPay.P6;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.MonarchPay;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Anim;
import com.util.classes.Clipboard;
import com.util.classes.Strings;
import com.util.extensions.ActivityX;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MonarchPayConfirm extends ActivityX {

    /**
     * Only the Done handler sets this to true, just before finish; this class never reads it or
     * sets it back to false.
     */
    public static boolean isDone = false;

    /**
     * Runs the Next transaction and the Done delay off the UI thread. onDestroy shuts it down, and
     * after that it rejects new tasks.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    private Database database;

    /**
     * False while a transaction is in flight. During that time dispatchTouchEvent swallows every
     * touch and onBackPressed ignores Back, so the user cannot leave or tap Next twice. Every
     * outcome of the Next task sets it back to true on the UI thread.
     */
    private boolean screenEnabled = true;

    private ImageView iBack;
    private ImageView iCopy;
    private ImageView iShare;

    private ProgressBar progressBar;

    private TextView tAction;
    private TextView tAmount;
    private TextView tFee;
    private TextView tFeeUSD;
    private TextView tUSD;
    private TextView tURL;
    private TextView desc;

    /**
     * Parsed request holding "action", a "coin" object (symbol, contract) and a "payment" object
     * (amount, usd, fee, gas); it stays null if init fails.
     */
    private JSONObject obj;

    private View vFunds;

    private View vConfirm;
    private View vDone;

    private View vNext;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_pay_confirm );

        // init must run before setupLayout, which reads obj and database. If init failed, the
        // first obj access in setupLayout throws and the rest of the screen is left unbound.
        portraitMode();
        init();
        setupLayout();
    }

    @Override
    protected void onStart() { super.onStart(); }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when init threw before the database was created, hence the check.
        if ( database != null ) {
            database.close(); database = null;
        }

        // shutdown lets tasks that were already submitted run to the end but accepts no new ones.
        executorService.shutdown();
    }

    @Override
    public void onBackPressed() {
        if ( screenEnabled ) { super.onBackPressed(); }
    }

    private void init() {

        try {

            database = new Database( this );

            // A missing or malformed extra throws here, is only logged, and leaves obj null.
            obj = new JSONObject( getIntent().getStringExtra( "obj" ) );

            Log.e( "::_MonarchPayConfirm", "init obj " + obj.toString( 2 ) );

        }
        catch ( Exception e ) {
            Log.e( "::_MonarchPayConfirm", "init exception " + e.getMessage() );
        }

    }

    private void setupLayout() {
        try {

            iBack = findViewById( R.id.iBack );
            iBack.setOnClickListener( onClickListener );

            iCopy = findViewById( R.id.iCopy );
            iCopy.setOnClickListener( onClickListener );

            iShare = findViewById( R.id.iShare );
            iShare.setOnClickListener( onClickListener );

            progressBar = findViewById( R.id.progressBar );
            progressBar.setVisibility( View.GONE );

            desc = findViewById( R.id.desc );

            // Any action other than DEPOSIT, ignoring case, gets the withdrawal text, which names
            // the wallet address from Objects.addressETH as the destination.
            if ( ! obj.getString( "action" ).equalsIgnoreCase( "DEPOSIT" ) ) {

                String s = "You are about to withdraw " + obj.getJSONObject( "coin" ).getString( "symbol" ) + " from your Regent Pay subscription fund. These funds will be transferred to the following address:\n";

                s += Objects.addressETH( this ) + "\n\n";

                s += "To maintain your enrollments, please remember to maintain a subscription fund balance that meets the needs of your scheduled payments.";

                desc.setText( s );

            }
            else {

                String s = "You are about to deposit " + obj.getJSONObject( "coin" ).getString( "symbol" ) + " into your Regent Pay subscription fund. These funds will then be conveniently managed by the platform’s smart contract to auto-pay any plans to which you enroll. The deposit amount will be deducted from your Regent wallet balance. You may withdraw your funds at any time.";

                desc.setText( s );

            }

            tAmount = findViewById( R.id.tAmount );
            tAmount.setText( Strings.currency( obj.getJSONObject( "payment" ).getString( "amount" ), "1", "18" ) + " " + obj.getJSONObject( "coin" ).getString( "symbol" ) );

            tUSD = findViewById( R.id.tUSD );
            // usd is shown exactly as given, while the coin amount goes through Strings.currency.
            tUSD.setText( "$" + obj.getJSONObject( "payment" ).getString( "usd" ) + " USD" );

            tFee = findViewById( R.id.tFee );
            // The fee is always labeled ETH, whatever coin is being moved.
            tFee.setText( obj.getJSONObject( "payment" ).getString( "fee" ) + " ETH" );

            String price = database.getCMCPrice( "ETH" );
            // The USD fee is the ETH fee times the stored ETH price in exact decimal arithmetic,
            // so a fee of 0.002 at a price of 2500 gives 5.000. A null or non-numeric price throws
            // here and skips the remaining setup, which leaves Next and Done without listeners.
            String fee = new BigDecimal( obj.getJSONObject( "payment" ).getString( "fee" ) ).multiply( new BigDecimal( price ) ).toPlainString();

            tFeeUSD = findViewById( R.id.tFeeUSD );
            tFeeUSD.setText( "$" + Strings.currency( fee, "2", "2" ) + " USD" );

            tAction = findViewById( R.id.tAction );
            tAction.setText( obj.getString( "action" ) );

            tURL = findViewById( R.id.tURL );

            vFunds = findViewById( R.id.vFunds );

            vNext = findViewById( R.id.vNext );
            vNext.setOnClickListener( onClickListener );

            vConfirm = findViewById( R.id.vConfirm );
            // The confirm panel stays hidden until a transaction hash comes back.
            vConfirm.setVisibility( View.GONE );

            vDone = findViewById( R.id.vDone );
            vDone.setOnClickListener( onClickListener );

        }
        catch ( Exception e ) {
            Log.e( "::_MonarchPayConfirm", "setupLayout exception " + e.toString() );
        }
    }

    @Override
    public boolean dispatchTouchEvent( final MotionEvent e ) { return ( screenEnabled ) ? super.dispatchTouchEvent( e ): true; }

    View.OnClickListener onClickListener = view -> {
        switch ( view.getId() ) {

            case R.id.iBack: {
                finish();
                break;
            }

            case R.id.iCopy: {
                try {
                    toast( "Copied URL" );
                    // Both copy and share send whatever tURL holds, and it stays empty until a
                    // transaction succeeds.
                    Clipboard.copy( this, "qr", tURL.getText().toString().trim() );
                } catch ( Exception e ) {
                    Log.e( "::_MonarchPayConfirm", "iCopy onClick exception " + e.getMessage() );
                }
                break;
            }

            case R.id.iShare: {
                try {
                    Intent i = new Intent();
                    i.setAction( Intent.ACTION_SEND );
                    i.putExtra( Intent.EXTRA_TEXT,  tURL.getText().toString().trim() );
                    i.setType( "text/plain" );
                    startActivity( Intent.createChooser( i,null ) );
                } catch ( Exception e ) {
                    Log.e( "::_MonarchPayConfirm", "iShare onClick exception " + e.getMessage() );
                }
                break;
            }

            case R.id.vDone: {
                stopExtraClick( vDone, 500 );

                Anim.fade( this, vConfirm, 1f, 0f, 400, 0 );

                // The worker waits 300 ms before setting isDone and finishing, which gives the
                // fade started above time to run.
                executorService.submit( () -> {
                    sleep( 300 );
                    runOnUiThread( () -> {
                        isDone = true;
                        finish();
                    } );
                } );
                break;
            }

            case R.id.vNext: {
                // The screen is locked before any work starts so that no second tap or Back can
                // interrupt the transaction, and swapping tAction for the spinner shows that it is
                // running.
                screenEnabled = false;
                stopExtraClick( vNext, 500 );

                tAction.setVisibility( View.GONE );
                progressBar.setVisibility( View.VISIBLE );

                executorService.submit( () -> {
                    try {

                        sleep( 500 );

                        // The key and address are read on the worker thread and passed straight
                        // into the MonarchPay call.
                        String pk = Objects.privateKeyETH( this );
                        String ad = Objects.addressETH( this );

                        String contract = obj.getJSONObject( "coin" ).getString( "contract" );

                        BigDecimal amountDecimal = new BigDecimal( obj.getJSONObject( "payment" ).getString( "amount" ) );
                        // USDC uses 6 decimal places and every other symbol uses 18. For example,
                        // 1.5 USDC becomes 1500000 and 0.25 of an 18-decimal coin becomes
                        // 250000000000000000. toBigInteger drops any digits beyond that scale.
                        BigDecimal unitScale = ( obj.getJSONObject( "coin" ).getString( "symbol" ).equalsIgnoreCase( "USDC" ) ) ? new BigDecimal( "1000000" ) : new BigDecimal( "1000000000000000000" );

                        BigInteger amount = amountDecimal.multiply( unitScale ).toBigInteger();
                        // Gas is scaled by 10^9 and truncated the same way, so 20 becomes
                        // 20000000000.
                        BigInteger gas = new BigDecimal( obj.getJSONObject( "payment" ).getString( "gas" ) ).multiply( new BigDecimal( "1000000000" ) ).toBigInteger();

                        // An empty contract is replaced by the zero address, which is the address
                        // MonarchPayPlans labels ETH.
                        if ( contract.isEmpty() ) {
                            contract = "0x0000000000000000000000000000000000000000";
                        }

                        String txS = null;

                        // Only WITHDRAW, ignoring case, calls withdraw; every other action
                        // deposits.
                        if ( obj.getString( "action" ).equalsIgnoreCase( "WITHDRAW" ) ) {
                            txS = MonarchPay.withdraw( pk, ad, contract, amount, gas );
                        }
                        else {
                            txS = MonarchPay.deposit( pk, ad, contract, amount, gas );
                        }

                        Log.e( "::_MonarchPayConfirm", "txS " + txS );

                        // A null result counts as failure and takes the else branch.
                        if ( txS != null ) {
                            final String s = txS;

                            runOnUiThread( () -> {

                                // The hash is appended to the explorer's transaction path, and
                                // iCopy and iShare read this text back.
                                tURL.setText( "http://etherscan.io/tx/" + s );

                                Anim.fade( this, vConfirm, 0f, 1f, 400, 0 );

                            } );

                            // success also goes through the catch below to re-enable the screen
                            throw new Exception( "completed" );
                        }
                        else {
                            runOnUiThread( () -> {

                                screenEnabled = true;

                                tAction.setVisibility( View.VISIBLE );
                                progressBar.setVisibility( View.GONE );

                                alert( "Alert", "Transaction Failed" );

                            } );
                        }

                    }
                    catch ( Exception e ) {
                        Log.e( "::_MonarchPayConfirm", "vNext onClick exception " + e.getMessage() );

                        runOnUiThread( () -> {

                            screenEnabled = true;

                            tAction.setVisibility( View.VISIBLE );
                            progressBar.setVisibility( View.GONE );

                            // The "completed" sentinel from the success path skips the alert. Any
                            // other exception, such as a missing JSON key or a bad number, reports
                            // failure. Both runnables are posted from the same worker thread, so
                            // the link update runs before this restore.
                            if ( ! "completed".equals( e.getMessage() ) ) {
                                alert( "Alert", "Transaction Failed" );
                            }

                        } );
                    }
                } );

                break;
            }
        }
    };
}
