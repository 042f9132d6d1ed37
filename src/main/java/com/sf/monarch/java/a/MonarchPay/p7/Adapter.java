/*
 * Supplies rows for a list of users enrolled in a plan. The rows come from the static
 * MonarchPayPlansUser.jsonArray instead of the adapter's own storage, so getCount and getItem
 * always reflect that array and a refresh only needs notifyDataSetChanged. getView shows each
 * entry's address and a payment status worked out from which keys the entry holds.
 */
package com.sf.monarch.java.a.MonarchPay.p7;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sf.monarch.R;
import com.util.classes.Dates;
import com.util.extensions.ActivityX;

import org.json.JSONObject;

public class Adapter extends ArrayAdapter<JSONObject> {

    private ActivityX activity;

    public Adapter( ActivityX activity ) {
        super( activity, 0 );
        this.activity = activity;
    }

    @Override
    public int getCount() {
        try {
            // A null array throws here and counts as zero rows.
            return MonarchPayPlansUser.jsonArray.length();
        } catch ( Exception e ) {
        }
        return 0;
    }

    @Override
    public JSONObject getItem( int i ) {
        try {
            // Returns null for a bad index or a non-object entry; getView then throws, and the row
            // keeps whatever text its recycled view held.
            return MonarchPayPlansUser.jsonArray.getJSONObject( i );
        } catch ( Exception e ) {
        }
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView( int i, View v, ViewGroup vg ) {
        try {
            if ( v == null ) {
                v = LayoutInflater.from( getContext() ).inflate( R.layout.activity_pay_plans_user_adapter, vg,false );
            }

            v.setBackgroundColor( Color.TRANSPARENT );
            v.setEnabled( false );

            TextView address = v.findViewById( R.id.address );
            TextView date = v.findViewById( R.id.date );

            address.setText( getItem( i ).getString( "address" ) );

            boolean p = getItem( i ).has( "paid" );
            boolean e = getItem( i ).has( "payEvent" );

            boolean pl = getItem( i ).has( "paymentsLeft" );
            boolean np = getItem( i ).has( "payments" );

            // Entries with both paid and payEvent show PAST DUE in red only when paid is false and
            // payEvent is true, and a blank otherwise. Entries with paymentsLeft or payments show
            // the next due date or PAID IN FULL, and entries with none of these keys show PAID IN
            // FULL. For example, {paid:false, payEvent:true} gives PAST DUE.
            if ( p && e ) {
                boolean paid = getItem( i ).getBoolean( "paid" );
                boolean payEvent = getItem( i ).getBoolean( "payEvent" );

                if ( ! paid && payEvent ) {

                    date.setText( "PAST DUE" );
                    date.setTextColor( Color.parseColor( "#FF8888" ) );

                }
                else {
                    date.setText( "" );
                    // The color is reset in every branch because a recycled row may still carry
                    // the red of an earlier PAST DUE row.
                    date.setTextColor( Color.parseColor( "#ffffff" ) );
                }
            }
            else if ( np || pl ) {

                if ( getItem( i ).has( "paymentsLeft" ) ) {
                    // A paymentsLeft of "0" means nothing is left to pay. Any other count shows
                    // nextDue, a unix time formatted by Dates.unixToDate, and a missing nextDue
                    // throws into the catch.
                    if ( getItem( i ).getString( "paymentsLeft" ).equalsIgnoreCase( "0" ) ) {
                        date.setText( "PAID IN FULL" );
                    }
                    else {
                        date.setText( "NEXT: " + Dates.unixToDate( getItem( i ).getString( "nextDue" ) ) );
                    }
                }
                else {
                    date.setText( "NEXT: " + Dates.unixToDate( getItem( i ).getString( "nextDue" ) ) );
                }

                date.setTextColor( Color.parseColor( "#ffffff" ) );

            }
            else {

                date.setText( "PAID IN FULL" );
                date.setTextColor( Color.parseColor( "#ffffff" ) );

            }
        } catch ( Exception e ) {

            Log.e( "::_PlansUser", "Adapter exception " + e.getMessage() );

        }
        return v;
    }
}
