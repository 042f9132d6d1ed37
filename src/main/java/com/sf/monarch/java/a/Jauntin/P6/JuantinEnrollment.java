/*
 * Shows a read-only summary of an enrollment. The account holder's name, contact and residence
 * fields and up to six dependents come from Jauntin.objectApplicationInApp, and the masked payment
 * card comes from Jauntin.objectSubscribeJauntin. onCreate inflates the layout and calls
 * setupLayout, which looks up every view, copies the current values into it and wires the back
 * view and the four edit views to one click listener. Each edit view opens one of
 * JuantinEnrollmentEdit1 to JuantinEnrollmentEdit4. The screen changes only when setupLayout runs
 * again, which the public listener field triggers on the UI thread through onLayoutUpdate.
 */
package com.sf.monarch.java.a.Jauntin.P6;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Jauntin.Jauntin;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Screen built on ActivityX, which supplies portraitMode and stopExtraClick. The values shown come
 * from the shared Jauntin objects, and the view fields here are handles that each setupLayout pass
 * looks up again.
 */
public class JuantinEnrollment extends ActivityX
{ public static Activity activity;
  private ImageView imageBack;
  private TextView textName;
  private TextView textEmail;
  private TextView textPhone;
  private TextView textGender;
  private TextView textBirthday;
  private TextView textAddress;
  private TextView textCity;
  private TextView textZip;

  /**
   * Row widgets come in six parallel sets: relation, name, gender and birthday. Suffix n shows the
   * dependent at index n minus 1 of the dependents array, so textName3, textGender3 and
   * textBirthday3 all show entry 2.
   */
  private TextView textRelation1;
  private TextView textRelation2;
  private TextView textRelation3;
  private TextView textRelation4;
  private TextView textRelation5;
  private TextView textRelation6;

  private TextView textName1;
  private TextView textName2;
  private TextView textName3;
  private TextView textName4;
  private TextView textName5;
  private TextView textName6;

  private TextView textGender1;
  private TextView textGender2;
  private TextView textGender3;
  private TextView textGender4;
  private TextView textGender5;
  private TextView textGender6;

  private TextView textBirthday1;
  private TextView textBirthday2;
  private TextView textBirthday3;
  private TextView textBirthday4;
  private TextView textBirthday5;
  private TextView textBirthday6;

  private TextView textDependents;
  /**
   * Header text that the layout gave textDependents, captured on the first setupLayout pass before
   * anything overwrites it. Later passes use it to put the header back after it has shown "ADD
   * DEPENDENT".
   */
  private CharSequence textDependentsText;

  private TextView textCreditType;
  private TextView textCreditCard;

  /**
   * Containers of the six dependent rows; setupLayout only changes their visibility, showing the
   * first n rows for n dependents and hiding the rest.
   */
  private View viewDependent1;
  private View viewDependent2;
  private View viewDependent3;
  private View viewDependent4;
  private View viewDependent5;
  private View viewDependent6;

  /**
   * Tappable areas that open the edit screens, plus viewDependents, the section holding the
   * dependent rows, which setupLayout makes visible on every pass.
   */
  private View viewEditInfo;
  private View viewEditResidence;
  private View viewEditDependents;
  private View viewEditPayment;
  private View viewDependents;

  /* executor */
  private ExecutorService executorService= Executors.newFixedThreadPool( 4 );
  private Future future;

  /**
   * Order matters here: the layout must be inflated before setupLayout, because every findViewById
   * there needs the inflated views. activity is assigned before the first pass, so it is already
   * set while the views are being filled.
   */
  @Override
  protected void onCreate( Bundle savedInstanceState ) { super.onCreate( savedInstanceState );
    /* inflate */ setContentView( R.layout.activity_jauntin_enrollment );

    /* portrait mode */ portraitMode();

    /* activity */ activity= this;

    /* setupLayout */ setupLayout();
  }

  /**
   * Nothing is reloaded when the screen comes back into view; shown values change only when the
   * listener's onLayoutUpdate reruns setupLayout.
   */
  @Override
  protected void onResume() { super.onResume();}

  /**
   * The identity check stops an older instance that is destroyed late from clearing the static
   * field after a newer instance has stored itself there.
   */
  @Override
  protected void onDestroy() { if( activity == this ) activity= null; super.onDestroy();}

  /* listener */
  View.OnClickListener onClickListener= ( View v )->{ switch( v.getId() ) {
    /* back */ case R.id.imageBack:
    /* finish */ finish();
  // Each case returns from the lambda, so no case falls into the next one; an id that matches no
  // case leaves the switch and does nothing.
  return;

    /* add dependent */ case R.id.viewEditDependents:
    /* stopExtraClick */ stopExtraClick( viewEditDependents, 1500L );
    /* start */ startActivity( new Intent( JuantinEnrollment.this, JuantinEnrollmentEdit3.class ));
  // The dependents edit view opens JuantinEnrollmentEdit3. Like the other edit cases, it first
  // passes its own view and 1500L to stopExtraClick from ActivityX, then starts the screen.
  return;

    /* edit payment */ case R.id.viewEditPayment:
    /* stopExtraClick */ stopExtraClick( viewEditPayment, 1500L );
    /* start */ startActivity( new Intent( JuantinEnrollment.this, JuantinEnrollmentEdit4.class ));
  // The payment edit view opens JuantinEnrollmentEdit4. The listener field below is typed with the
  // Listener interface declared in JuantinEnrollmentEdit4, not with the one declared in this
  // class.
  return;

    /* edit info */ case R.id.viewEditInfo:
    /* stopExtraClick */ stopExtraClick( viewEditInfo, 1500L );
    /* start */ startActivity( new Intent( JuantinEnrollment.this, JuantinEnrollmentEdit1.class ));
  // Info maps to JuantinEnrollmentEdit1 and residence to JuantinEnrollmentEdit2. None of the four
  // Intents carries extras, so the edit screens get nothing from this screen through the Intent.
  return;

    /* edit residence */ case R.id.viewEditResidence:
    /* stopExtraClick */ stopExtraClick( viewEditResidence, 1500L );
    /* start */ startActivity( new Intent( JuantinEnrollment.this, JuantinEnrollmentEdit2.class ));
  // The last case ends with break instead of return, which has the same effect here because
  // nothing follows the switch inside the lambda.
  break; }};

  /* listener */ public interface Listener { void onLayoutUpdate();}

  /* listener */ public JuantinEnrollmentEdit4.Listener listener= new JuantinEnrollmentEdit4.Listener(){
  // runOnUiThread lets onLayoutUpdate be called from any thread, since setupLayout touches views.
  // When the caller is already on the UI thread the pass runs at once; otherwise it is posted to
  // the UI thread's queue.
  @Override public void onLayoutUpdate() { runOnUiThread(()->setupLayout()); }};

  /* setup layout */ private void setupLayout()
  { try{
    /* back */
    imageBack= findViewById( R.id.imageBack );
    // Everything below runs inside one try whose catch only logs any exception, so the first lookup
    // that throws stops the rest of the pass. Views handled before that point show the new values,
    // and views after it keep whatever the previous pass or the layout gave them. The back button
    // is wired first so it still works when the data is incomplete.
    imageBack.setOnClickListener( onClickListener );

    /* textName */ textName= findViewById( R.id.textName );
    // The full name joins first name, middle initial and last name with single spaces, so "Ann",
    // "B" and "Lee" give "Ann B Lee". Both separators are added whatever the parts hold.
    textName.setText( Jauntin.objectApplicationInApp.getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getString( "middleInitial" )+ " "+ Jauntin.objectApplicationInApp.getString( "lastName" ));
    /* textEmail */ textEmail= findViewById( R.id.textEmail );
    // Email, phone, gender and birthday are copied exactly as stored, with no formatting or
    // fallback text.
    textEmail.setText( Jauntin.objectApplicationInApp.getString( "email" ));
    /* textPhone */ textPhone= findViewById( R.id.textPhone );
    textPhone.setText( Jauntin.objectApplicationInApp.getString( "phone" ));
    /* textGender */ textGender= findViewById( R.id.textGender );
    textGender.setText( Jauntin.objectApplicationInApp.getString( "gender" ));
    /* textBirthday */ textBirthday= findViewById( R.id.textBirthday );
    textBirthday.setText( Jauntin.objectApplicationInApp.getString( "dateOfBirth" ));
    /* textAddress */ textAddress= findViewById( R.id.textAddress );
    // Only address1 is read for the address line; no second address field is shown on this screen.
    textAddress.setText( Jauntin.objectApplicationInApp.getString( "address1" ));
    /* textCity */ textCity= findViewById( R.id.textCity );
    // City and state share one line, joined by a comma and a space, so "Austin" and "TX" give
    // "Austin, TX".
    textCity.setText( Jauntin.objectApplicationInApp.getString( "city" )+ ", "+ Jauntin.objectApplicationInApp.getString( "state" ));
    /* textZip */ textZip= findViewById( R.id.textZip );
    textZip.setText( Jauntin.objectApplicationInApp.getString( "zip" ));

    /* textRelation1 */ textRelation1= findViewById( R.id.textRelation1 );
    /* textRelation2 */ textRelation2= findViewById( R.id.textRelation2 );
    /* textRelation3 */ textRelation3= findViewById( R.id.textRelation3 );
    /* textRelation4 */ textRelation4= findViewById( R.id.textRelation4 );
    /* textRelation5 */ textRelation5= findViewById( R.id.textRelation5 );
    /* textRelation6 */ textRelation6= findViewById( R.id.textRelation6 );

    /* textName1 */ textName1= findViewById( R.id.textName1 );
    /* textName2 */ textName2= findViewById( R.id.textName2 );
    /* textName3 */ textName3= findViewById( R.id.textName3 );
    /* textName4 */ textName4= findViewById( R.id.textName4 );
    /* textName5 */ textName5= findViewById( R.id.textName5 );
    /* textName6 */ textName6= findViewById( R.id.textName6 );

    /* textGender1 */ textGender1= findViewById( R.id.textGender1 );
    /* textGender2 */ textGender2= findViewById( R.id.textGender2 );
    /* textGender3 */ textGender3= findViewById( R.id.textGender3 );
    /* textGender4 */ textGender4= findViewById( R.id.textGender4 );
    /* textGender5 */ textGender5= findViewById( R.id.textGender5 );
    /* textGender6 */ textGender6= findViewById( R.id.textGender6 );

    /* textBirthday1 */ textBirthday1= findViewById( R.id.textBirthday1 );
    /* textBirthday2 */ textBirthday2= findViewById( R.id.textBirthday2 );
    /* textBirthday3 */ textBirthday3= findViewById( R.id.textBirthday3 );
    /* textBirthday4 */ textBirthday4= findViewById( R.id.textBirthday4 );
    /* textBirthday5 */ textBirthday5= findViewById( R.id.textBirthday5 );
    /* textBirthday6 */ textBirthday6= findViewById( R.id.textBirthday6 );

    /* textDependents */ textDependents= findViewById( R.id.textDependents );
    // The null check limits the capture to the first pass. On later passes the header may already
    // read "ADD DEPENDENT", and capturing it again would make that the text restored when there
    // are one or more dependents.
    if( textDependentsText == null ) textDependentsText= textDependents.getText();

    /* textCreditType */ textCreditType= findViewById( R.id.textCreditType );
    // The card brand is shown upper-cased, so "visa" becomes "VISA". These two card lookups come
    // before the edit views are wired, so if either one throws, the pass stops here and the four
    // edit views get no click listener on that pass.
    textCreditType.setText( Jauntin.objectSubscribeJauntin.getJSONObject( "card" ).getString( "brand" ).toUpperCase());
    /* textCreditCard */ textCreditCard= findViewById( R.id.textCreditCard );
    // Only the last four digits come from the data and the rest is a fixed mask, so last4 "4242"
    // shows as "xxxx xxxx xxxx 4242".
    textCreditCard.setText( "xxxx xxxx xxxx "+ Jauntin.objectSubscribeJauntin.getJSONObject( "card" ).getString( "last4" ));

    /* viewEditInfo */ viewEditInfo= findViewById( R.id.viewEditInfo );
    // Listeners are set again on every pass. The same onClickListener replaces the previous one,
    // so rerunning setupLayout does not stack handlers.
    viewEditInfo.setOnClickListener( onClickListener );

    /* viewEditResidence */ viewEditResidence= findViewById( R.id.viewEditResidence );
    viewEditResidence.setOnClickListener( onClickListener );

    /* viewEditDependents */ viewEditDependents= findViewById( R.id.viewEditDependents );
    viewEditDependents.setOnClickListener( onClickListener );

    /* viewEditPayment */ viewEditPayment= findViewById( R.id.viewEditPayment );
    viewEditPayment.setOnClickListener( onClickListener );

    /* viewDependents */ viewDependents= findViewById( R.id.viewDependents );

    /* viewDependent1 */ viewDependent1= findViewById( R.id.viewDependent1 );
    /* viewDependent2 */ viewDependent2= findViewById( R.id.viewDependent2 );
    /* viewDependent3 */ viewDependent3= findViewById( R.id.viewDependent3 );
    /* viewDependent4 */ viewDependent4= findViewById( R.id.viewDependent4 );
    /* viewDependent5 */ viewDependent5= findViewById( R.id.viewDependent5 );
    /* viewDependent6 */ viewDependent6= findViewById( R.id.viewDependent6 );

    // The dependents section is made visible before the count is checked, so it also shows with
    // zero dependents, when it holds only the "ADD DEPENDENT" header and no rows.
    viewDependents.setVisibility( View.VISIBLE );

    /* no dependents */ if( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).length() == 0 )
      { textDependents.setText( "ADD DEPENDENT" );
        // With no dependents all six rows are hidden and the header text becomes "ADD DEPENDENT".
        // Any other count puts back the header text the layout first gave it.
        viewDependent1.setVisibility( View.GONE ); viewDependent2.setVisibility( View.GONE ); viewDependent3.setVisibility( View.GONE ); viewDependent4.setVisibility( View.GONE );
        viewDependent5.setVisibility( View.GONE ); viewDependent6.setVisibility( View.GONE ); }
    else textDependents.setText( textDependentsText );

    // Each count from 1 to 6 has its own block that sets the visibility of all six rows, not only
    // the new ones, so a pass after the count shrinks hides the leftover rows. For 2 dependents,
    // rows 1 and 2 show and rows 3 to 6 are hidden. A count above 6 matches no block, so the rows
    // keep the visibility and text of the previous pass while the header takes back its original
    // text.
    if( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).length() == 1 )
    { /* viewDependent1 */ viewDependent1.setVisibility( View.VISIBLE );
      /* viewDependent2 */ viewDependent2.setVisibility( View.GONE );
      /* viewDependent3 */ viewDependent3.setVisibility( View.GONE );
      /* viewDependent4 */ viewDependent4.setVisibility( View.GONE );
      /* viewDependent5 */ viewDependent5.setVisibility( View.GONE );
      /* viewDependent6 */ viewDependent6.setVisibility( View.GONE );

      /* textRelation1 */ textRelation1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "relationshipToAccountHolder" ));

      /* textName1 */ textName1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "lastName" ));
      /* textGender1 */ textGender1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "gender" ));
      /* textBirthday1 */ textBirthday1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "dateOfBirth" ));}

    // The blocks are separate ifs rather than an else chain, so the dependents array is fetched
    // and its length read again for each check, and only the block equal to the count runs. Rows
    // beyond the count keep their old text until a later pass with a larger count overwrites it.
    if( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).length() == 2 )
    { /* viewDependent1 */ viewDependent1.setVisibility( View.VISIBLE );
      /* viewDependent2 */ viewDependent2.setVisibility( View.VISIBLE );
      /* viewDependent3 */ viewDependent3.setVisibility( View.GONE );
      /* viewDependent4 */ viewDependent4.setVisibility( View.GONE );
      /* viewDependent5 */ viewDependent5.setVisibility( View.GONE );
      /* viewDependent6 */ viewDependent6.setVisibility( View.GONE );

      /* textRelation1 */ textRelation1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "relationshipToAccountHolder" ));
      /* textRelation2 */ textRelation2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "relationshipToAccountHolder" ));

      /* textName1 */ textName1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "lastName" ));
      /* textName2 */ textName2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "lastName" ));

      /* textGender1 */ textGender1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "gender" ));
      /* textGender2 */ textGender2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "gender" ));

      /* textBirthday1 */ textBirthday1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "dateOfBirth" ));
      /* textBirthday2 */ textBirthday2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "dateOfBirth" ));}

    // Dependent names use first and last name only, with no middle initial, so "Sam" and "Lee"
    // give "Sam Lee", unlike the account holder's name above.
    if( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).length() == 3 )
    { /* viewDependent1 */ viewDependent1.setVisibility( View.VISIBLE );
      /* viewDependent2 */ viewDependent2.setVisibility( View.VISIBLE );
      /* viewDependent3 */ viewDependent3.setVisibility( View.VISIBLE );
      /* viewDependent4 */ viewDependent4.setVisibility( View.GONE );
      /* viewDependent5 */ viewDependent5.setVisibility( View.GONE );
      /* viewDependent6 */ viewDependent6.setVisibility( View.GONE );

      /* textRelation1 */ textRelation1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "relationshipToAccountHolder" ));
      /* textRelation2 */ textRelation2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "relationshipToAccountHolder" ));
      /* textRelation3 */ textRelation3.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "relationshipToAccountHolder" ));

      /* textName1 */ textName1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "lastName" ));
      /* textName2 */ textName2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "lastName" ));
      /* textName3 */ textName3.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "lastName" ));


      /* textGender1 */ textGender1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "gender" ));
      /* textGender2 */ textGender2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "gender" ));
      /* textGender3 */ textGender3.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "gender" ));

      /* textBirthday1 */ textBirthday1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "dateOfBirth" ));
      /* textBirthday2 */ textBirthday2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "dateOfBirth" ));
      /* textBirthday3 */ textBirthday3.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "dateOfBirth" ));}

    // Row n always takes entry n minus 1, so with four dependents the fourth row shows entry 3 and
    // rows 5 and 6 are hidden.
    if( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).length() == 4 )
    { /* viewDependent1 */ viewDependent1.setVisibility( View.VISIBLE );
      /* viewDependent2 */ viewDependent2.setVisibility( View.VISIBLE );
      /* viewDependent3 */ viewDependent3.setVisibility( View.VISIBLE );
      /* viewDependent4 */ viewDependent4.setVisibility( View.VISIBLE );
      /* viewDependent5 */ viewDependent5.setVisibility( View.GONE );
      /* viewDependent6 */ viewDependent6.setVisibility( View.GONE );

      /* textRelation1 */ textRelation1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "relationshipToAccountHolder" ));
      /* textRelation2 */ textRelation2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "relationshipToAccountHolder" ));
      /* textRelation3 */ textRelation3.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "relationshipToAccountHolder" ));
      /* textRelation4 */ textRelation4.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 3 ).getString( "relationshipToAccountHolder" ));

      /* textName1 */ textName1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "lastName" ));
      /* textName2 */ textName2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "lastName" ));
      /* textName3 */ textName3.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "lastName" ));
      /* textName4 */ textName4.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 3 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 3 ).getString( "lastName" ));

      /* textGender1 */ textGender1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "gender" ));
      /* textGender2 */ textGender2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "gender" ));
      /* textGender3 */ textGender3.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "gender" ));
      /* textGender4 */ textGender4.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 3 ).getString( "gender" ));

      /* textBirthday1 */ textBirthday1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "dateOfBirth" ));
      /* textBirthday2 */ textBirthday2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "dateOfBirth" ));
      /* textBirthday3 */ textBirthday3.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "dateOfBirth" ));
      /* textBirthday4 */ textBirthday4.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 3 ).getString( "dateOfBirth" ));}

    // A lookup that throws ends the whole pass. Rows are filled by field, relations first, then
    // names, genders and birthdays. So a failure on entry 4's relation leaves every row's name,
    // gender and birthday as the previous pass set them, while relations 1 to 4 already show new
    // values.
    if( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).length() == 5 )
    { /* viewDependent1 */ viewDependent1.setVisibility( View.VISIBLE );
      /* viewDependent2 */ viewDependent2.setVisibility( View.VISIBLE );
      /* viewDependent3 */ viewDependent3.setVisibility( View.VISIBLE );
      /* viewDependent4 */ viewDependent4.setVisibility( View.VISIBLE );
      /* viewDependent5 */ viewDependent5.setVisibility( View.VISIBLE );
      /* viewDependent6 */ viewDependent6.setVisibility( View.GONE );

      /* textRelation1 */ textRelation1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "relationshipToAccountHolder" ));
      /* textRelation2 */ textRelation2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "relationshipToAccountHolder" ));
      /* textRelation3 */ textRelation3.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "relationshipToAccountHolder" ));
      /* textRelation4 */ textRelation4.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 3 ).getString( "relationshipToAccountHolder" ));
      /* textRelation5 */ textRelation5.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 4 ).getString( "relationshipToAccountHolder" ));

      /* textName1 */ textName1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "lastName" ));
      /* textName2 */ textName2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "lastName" ));
      /* textName3 */ textName3.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "lastName" ));
      /* textName4 */ textName4.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 3 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 3 ).getString( "lastName" ));
      /* textName5 */ textName5.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 4 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 4 ).getString( "lastName" ));

      /* textGender1 */ textGender1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "gender" ));
      /* textGender2 */ textGender2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "gender" ));
      /* textGender3 */ textGender3.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "gender" ));
      /* textGender4 */ textGender4.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 3 ).getString( "gender" ));
      /* textGender5 */ textGender5.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 4 ).getString( "gender" ));

      /* textBirthday1 */ textBirthday1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "dateOfBirth" ));
      /* textBirthday2 */ textBirthday2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "dateOfBirth" ));
      /* textBirthday3 */ textBirthday3.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "dateOfBirth" ));
      /* textBirthday4 */ textBirthday4.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 3 ).getString( "dateOfBirth" ));
      /* textBirthday5 */ textBirthday5.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 4 ).getString( "dateOfBirth" ));}

    // Six is the largest count with its own block and matches the number of rows in the layout;
    // every row is visible and each field reads entries 0 to 5.
    if( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).length() == 6 )
    { /* viewDependent1 */ viewDependent1.setVisibility( View.VISIBLE );
      /* viewDependent2 */ viewDependent2.setVisibility( View.VISIBLE );
      /* viewDependent3 */ viewDependent3.setVisibility( View.VISIBLE );
      /* viewDependent4 */ viewDependent4.setVisibility( View.VISIBLE );
      /* viewDependent5 */ viewDependent5.setVisibility( View.VISIBLE );
      /* viewDependent6 */ viewDependent6.setVisibility( View.VISIBLE );

      /* textRelation1 */ textRelation1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "relationshipToAccountHolder" ));
      /* textRelation2 */ textRelation2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "relationshipToAccountHolder" ));
      /* textRelation3 */ textRelation3.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "relationshipToAccountHolder" ));
      /* textRelation4 */ textRelation4.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 3 ).getString( "relationshipToAccountHolder" ));
      /* textRelation5 */ textRelation5.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 4 ).getString( "relationshipToAccountHolder" ));
      /* textRelation6 */ textRelation6.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 5 ).getString( "relationshipToAccountHolder" ));

      /* textName1 */ textName1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "lastName" ));
      /* textName2 */ textName2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "lastName" ));
      /* textName3 */ textName3.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "lastName" ));
      /* textName4 */ textName4.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 3 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 3 ).getString( "lastName" ));
      /* textName5 */ textName5.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 4 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 4 ).getString( "lastName" ));
      /* textName6 */ textName6.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 5 ).getString( "firstName" )+ " "+ Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 5 ).getString( "lastName" ));

      /* textGender1 */ textGender1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "gender" ));
      /* textGender2 */ textGender2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "gender" ));
      /* textGender3 */ textGender3.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "gender" ));
      /* textGender4 */ textGender4.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 3 ).getString( "gender" ));
      /* textGender5 */ textGender5.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 4 ).getString( "gender" ));
      /* textGender6 */ textGender6.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 5 ).getString( "gender" ));

      /* textBirthday1 */ textBirthday1.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 0 ).getString( "dateOfBirth" ));
      /* textBirthday2 */ textBirthday2.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 1 ).getString( "dateOfBirth" ));
      /* textBirthday3 */ textBirthday3.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 2 ).getString( "dateOfBirth" ));
      /* textBirthday4 */ textBirthday4.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 3 ).getString( "dateOfBirth" ));
      /* textBirthday5 */ textBirthday5.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 4 ).getString( "dateOfBirth" ));
      /* textBirthday6 */ textBirthday6.setText( Jauntin.objectApplicationInApp.getJSONArray( "dependents" ).getJSONObject( 5 ).getString( "dateOfBirth" ));}}

    /* log */ catch( Exception e ) { Log.e( "JuantinEnrollment", "setupLayout", e ); }
  }
}
