/*
 * Shows one subscription plan, parsed from the "obj" intent extra, and lets its owner copy the
 * join URL, hide or show the plan, and open the list of its users. setupLayout fills in the title,
 * ID, URL, description and price, a currency name chosen by token address, a schedule chosen by
 * interval in seconds, the payment count and the user count. Two per-plan Prefs keys built from
 * the plan id keep state across visits: one records that the help alert was already shown, and the
 * other marks the plan hidden. Hide and show change that marker, animate the label and ask
 * MonarchPayActivity's listener to refresh its plans.
 */
package com.sf.monarch.java.a.MonarchPay.p7;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.P1.MonarchPayActivity;
import com.util.classes.Anim;
import com.util.classes.Clipboard;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MonarchPayPlans extends ActivityX {

    /**
     * Runs the short delays between the hide/show animation steps and is shut down in onDestroy.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool( 4 );

    private ImageView iBack;
    private ImageView iCopy;
    private ImageView iQ;

    private TextView tHide;
    private TextView title;
    private TextView subId;
    private TextView url;
    private TextView description;
    private TextView currency;
    private TextView amount;
    private TextView schedule;
    private TextView payments;
    private TextView users;

    private View vUsers;

    private JSONObject obj;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_pay_plans );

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

        try {
            // onResume runs after setupLayout, so obj and iQ are ready. The first time a given
            // plan id is seen, a marker is stored and the help alert opens through iQ; later
            // resumes find the marker and skip it. If obj is null, the exception is only logged.
            if ( Prefs.get( this, "mp_plans_subid_" + obj.getString( "id" ) ) == null ) {
                Prefs.set( this, "mp_plans_subid_" + obj.getString( "id" ), "mp_plans_subid_" + obj.getString( "id" ) );
                iQ.callOnClick();
            }
        } catch ( Exception e ) {
            Log.e( "::_MonarchPayCoins", "onResume exception " + e.getMessage() );
        }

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
        executorService.shutdown();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void init() {
        try {
            obj = new JSONObject( getIntent().getStringExtra( "obj" ) );

            Log.e( "::_MonarchPayPlans", "init obj " + obj.toString( 2 ) );
        }
        catch ( Exception e ) {
            Log.e( "::_MonarchPayPlans", "init exception " + e.getMessage() );
        }
    }

    private void setupLayout() {
        try {

            iBack = findViewById( R.id.iBack );
            iBack.setOnClickListener( onClickListener );

            iCopy = findViewById( R.id.iCopy );
            iCopy.setOnClickListener( onClickListener );

            iQ = findViewById( R.id.iQ );
            iQ.setOnClickListener( onClickListener );

            tHide = findViewById( R.id.tHide );
            tHide.setOnClickListener( onClickListener );

            // A stored hidden marker makes the label SHOW, and the click handler picks its dialog
            // from this label text.
            if ( Prefs.get( this, "mp_plans_hide_subid_" + obj.getString( "id" ) ) != null ) {
                tHide.setText( "SHOW" );
            }

            title = findViewById( R.id.title );
            title.setText( obj.getString( "title" ) );

            subId = findViewById( R.id.subId );
            // The displayed ID comes from "_id", while the URL and both Prefs keys use "id".
            subId.setText( "ID" + obj.getString( "_id" ) );

            url = findViewById( R.id.url );
            url.setText( "https://pay.regent.example/sub/" + obj.getString( "id" ) );

            description = findViewById( R.id.description );
            description.setText( obj.getString( "desc" ) );

            amount = findViewById( R.id.amount );
            amount.setText( "$" + obj.getString( "price" ) );

            currency = findViewById( R.id.currency );
            // Each known token address maps to a name, and an unmatched token leaves the layout's
            // default text. The checks ignore case, so mixed-case and lowercase addresses both
            // match.
            if ( obj.getString( "token" ).equalsIgnoreCase( "0x89d24A6b4CcB1B6fAA2625fE562bDD9a23260359" ) ) {
                currency.setText( "SAI" );
            }

            if ( obj.getString( "token" ).equalsIgnoreCase( "0x0000000000085d4780B73119b644AE5ecd22b376" ) ) {
                currency.setText( "TUSD" );
            }

            if ( obj.getString( "token" ).equalsIgnoreCase( "0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48" ) ) {
                currency.setText( "USDC" );
            }

            if ( obj.getString( "token" ).equalsIgnoreCase( "0x0000000000000000000000000000000000000000" ) ) {
                currency.setText( "ETH" );
            }

            schedule = findViewById( R.id.schedule );

            // interval is in seconds: "0" is Monthly, 604800 (7 × 86400) is Weekly, 31536000 (365
            // × 86400) is Yearly, and any other value falls through to Daily.
            if ( obj.getString( "interval" ).equalsIgnoreCase( "0" ) ) {
                schedule.setText( "Monthly" );
            }
            else if ( obj.getString( "interval" ).equalsIgnoreCase( "604800" ) ) {
                schedule.setText( "Weekly" );
            }
            else if ( obj.getString( "interval" ).equalsIgnoreCase( "31536000" ) ) {
                schedule.setText( "Yearly" );
            }
            else {
                schedule.setText( "Daily" );
            }

            payments = findViewById( R.id.payments );
            // A count of "0" means the plan has no end and is shown as ONGOING.
            payments.setText( ( obj.getString( "payments" ).equalsIgnoreCase( "0" ) ) ? "ONGOING" : obj.getString( "payments" ) );

            users = findViewById( R.id.users );
            users.setText( obj.getString( "userCount" ) );

            vUsers = findViewById( R.id.vUsers );
            vUsers.setOnClickListener( onClickListener );

        }
        catch ( Exception e ) {
            // A missing key stops setup at that point, so later views keep their layout text. If
            // it comes before vUsers, the users row gets no listener.
            Log.e( "::_MonarchPayPlans", "setupLayout exception " + e.getMessage() );
        }
    }

    View.OnClickListener onClickListener = view -> {
        switch ( view.getId() ) {
            case R.id.iBack: {
                finish();
                break;
            }

            case R.id.iCopy: {
                // Clipboard.copy reports success or failure, so the toast matches the outcome.
                if ( Clipboard.copy( this, "qr", url.getText().toString() ) ) {
                    toast( "Copied to Clipboard" );
                }
                else {
                    toast( "Failed to copy" );
                }
                break;
            }

            case R.id.iQ: {
                alert( "URL Subscription", "Copy and paste the url or add to an embedded image users can click to join your subscriptions" );
                break;
            }

            case R.id.tHide: {
                // Only the label HIDE, ignoring case, opens the hide dialog; any other text opens
                // the show dialog.
                if ( tHide.getText().toString().equalsIgnoreCase( "HIDE" ) ) {

                    AlertDialog.Builder dialog = alertBuilder();
                    dialog.setCancelable( false );
                    dialog.setTitle( "HIDE PLAN" );
                    dialog.setMessage( "Would you like to hide this subscription plan and remove from the following list. You can always return this subscription to the following list by clicking show." );
                    dialog.setPositiveButton( "Hide", ( dialog1, id ) -> {
                        try {

                            // The marker is written at once, before any animation. Only its
                            // presence matters, because setupLayout tests it against null.
                            Prefs.set( this, "mp_plans_hide_subid_" + obj.getString( "id" ), "mp_plans_hide_subid_" + obj.getString( "id" ) );

                            // The sequence is: wait 200 ms, fade the label out, wait 300 ms more,
                            // then swap the text, fade it back in, confirm, and refresh the main
                            // plan list.
                            executorService.submit( () -> {
                                sleep( 200 );
                                runOnUiThread( () -> {

                                    // Skips the rest if the activity was destroyed during the
                                    // first delay, since the pool no longer accepts tasks.
                                    if ( executorService.isShutdown() ) return;

                                    Anim.fade( this, tHide, 1f, 0f, 200, 0 );

                                    executorService.submit( () -> {
                                        sleep( 300 );
                                        runOnUiThread( () -> {

                                            tHide.setText( "SHOW" );

                                            Anim.fade( this, tHide, 0f, 1f, 200, 0 );

                                            alert( "Success", "Your subscription plan was successfully hidden." );

                                            ( ( MonarchPayActivity ) MonarchPayActivity.activity ).listener.refreshPlans();

                                        } );
                                    } );

                                } );
                            } );

                        } catch ( Exception e ) {

                        }
                    } );
                    dialog.setNegativeButton( "Cancel", null );
                    android.app.AlertDialog dialogX = dialog.show();
                    // The dialog is 90% of screenWidth() wide, so a 1080-pixel screen gives 972
                    // pixels, and its height fits its content.
                    dialogX.getWindow().setLayout( (int) ( screenWidth() * 0.9 ), ViewGroup.LayoutParams.WRAP_CONTENT );

                }
                else {

                    AlertDialog.Builder dialog = alertBuilder();
                    dialog.setCancelable( false );
                    dialog.setTitle( "SHOW PLAN" );
                    dialog.setMessage( "Would you like to show this subscription plan and add to the following list. You can always hide this subscription to the following list by clicking hide." );
                    dialog.setPositiveButton( "Show", ( dialog1, id ) -> {
                        try {

                            // Null is the value setupLayout reads as not hidden, so the plan
                            // returns to the list.
                            Prefs.set( this, "mp_plans_hide_subid_" + obj.getString( "id" ), null );

                            executorService.submit( () -> {
                                sleep( 200 );
                                runOnUiThread( () -> {

                                    if ( executorService.isShutdown() ) return;

                                    Anim.fade( this, tHide, 1f, 0f, 200, 0 );

                                    executorService.submit( () -> {
                                        sleep( 300 );
                                        runOnUiThread( () -> {

                                            tHide.setText( "HIDE" );

                                            Anim.fade( this, tHide, 0f, 1f, 200, 0 );

                                            alert( "Success", "Your subscription plan was successfully added to your list." );

                                            ( ( MonarchPayActivity ) MonarchPayActivity.activity ).listener.refreshPlans();

                                        } );
                                    } );

                                } );
                            } );

                        } catch ( Exception e ) {

                        }
                    } );
                    dialog.setNegativeButton( "Cancel", null );
                    android.app.AlertDialog dialogX = dialog.show();
                    dialogX.getWindow().setLayout( (int) ( screenWidth() * 0.9 ), ViewGroup.LayoutParams.WRAP_CONTENT );

                }
                break;
            }

            case R.id.vUsers: {
                try {
                    // The plan JSON is passed on unchanged under the same "obj" key this activity
                    // read.
                    Intent intent = new Intent( this, MonarchPayPlansUser.class );
                    intent.putExtra( "obj", obj.toString() );
                    startActivity( intent );
                } catch ( Exception e ) {
                    Log.e( "::_MonarchPayPlans", "vUsers exception " + e.getMessage() );
                }
                break;
            }
        }
    };
}
