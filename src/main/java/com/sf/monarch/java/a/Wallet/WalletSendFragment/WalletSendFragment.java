/*
 * Collects the recipient address for sending one wallet asset, along with an optional memo or tag
 * and a gas limit, then hands everything to the amount screen. onCreateView runs init, which
 * unpacks the asset arguments and opens the database and network monitor, and then setupLayout,
 * which reads those arguments to decide which memo, tag and gas controls appear. One shared click
 * listener changes the XLM memo type and the gas limit by updating strMemo and strGasLimit and
 * repainting the option backgrounds. An address is either typed or scanned; the listener field
 * parses and checks a scan per chain before it fills eAddress. Next checks the input and passes
 * the original arguments, plus address, memo, contract flag and gas limit, in a new Bundle to
 * WalletSendAmount.
 */
package com.sf.monarch.java.a.Wallet.WalletSendFragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fensavik.crypto.bip21.Bip21;
import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.WalletSendAmountFragment.WalletSendAmount;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Views;
import com.util.classes.Clipboard;
import com.util.classes.Internet;
import com.util.classes.Strings;
import com.util.extensions.FragmentX;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import me.sudar.zxingorient.ZxingOrient;

/**
 * Expects arguments for every arg key below. argName, argSymbol and argToken are dereferenced
 * without null checks, so they must be present, and argPrice must parse as a double.
 */
public class WalletSendFragment extends FragmentX {
  /* An instance of this fragment. */
  public static                     Fragment                    fragment;
  /**
   * Created in init, then closed and set to null in onDestroy.
   */
  private                           Database                    database;
  /**
   * Registered against the activity in init; onDestroy unregisters it with the same activity
   * before dropping the reference.
   */
  private                           Internet                    internet;

  /* Arguments to retain for this fragment. */
  private                           String                      argName;
  /**
   * Compared case-insensitively against BTC, XLM, XRP and ETH to choose validation, memo and
   * contract behaviour.
   */
  private                           String                      argSymbol;
  private                           String                      argPrice;
  private                           String                      argCrypto;
  /**
   * Empty for a native coin. SLP, ERC20 and BEP20 change how scans are checked and whether gas
   * options show. Several checks call isEmpty on it, so it must not be null.
   */
  private                           String                      argToken;
  /**
   * Used only for the header background and forwarding to WalletSendAmount.
   */
  private                           String                      argContract;
  /**
   * Not read on this screen except to forward it with the other arguments.
   */
  private                           String                      argHex;
  /**
   * Given to Strings.format with argCrypto to build the balance label.
   */
  private                           String                      argDecimals;

  /* Control(s) */
  private                           ImageView                   iBack;
  private                           ImageView                   iScan;
  private                           TextView                    tName;
  private                           TextView                    tCrypto;
  private                           TextView                    tPrice;
  private                           TextView                    tSymbol;
  private                           TextView                    tMemo;
  private                           TextView                    tContract;
  private                           EditText                    eAddress;
  private                           EditText                    eMemo;
  private                           View                        v2k;
  private                           View                        v3k;
  private                           View                        v5k;
  private                           View                        vNavi;
  private                           View                        vFrame;
  private                           View                        vMemo;
  private                           View                        frameMemo;
  private                           View                        vMemoXLM;
  private                           View                        vIdXLM;
  private                           View                        vNoneXLM;
  private                           View                        vTextXLM;
  private                           View                        vHashXLM;
  private                           View                        vReturnXLM;
  private                           View                        vContract;
  private                           View                        vContractLimit;
  private                           View                        vNext;
  private                           CheckBox                    checkBox;

  /* Thread(s) */
  private                           ExecutorService             executorService     = Executors.newFixedThreadPool ( 4 );
  private                           Future                      future;

  /* String(s) */
  private                           String                      strMemo             = "none";
  /**
   * Gas limit forwarded as text. It starts at the value the v2k option assigns and changes only
   * through the three gas option clicks.
   */
  private                           String                      strGasLimit         = "200000";

  /* Boolean(s) */
  private                           boolean                     isContractAddress   = false;

  /* Click listener. */
  /* @formatter:off */
  View.OnClickListener onClickListener = new View.OnClickListener ( ) {
    // Dispatches on the clicked view id. Every branch except next only changes state or visuals;
    // next is the only branch that moves to another screen.
    @Override
    public void onClick ( View v ) {
      switch ( v.getId ( ) ) {
        /***Navigation buttons.***/
        case R.id.iBack:
          // Delegates back navigation to the host activity.
          getActivity ( ).onBackPressed ( );
          break;
        case R.id.iScan:
          stopExtraClick ( iScan, 750 );
          // Only starts the scanner. Nothing here reads the result; the listener field handles the
          // scanned text.
          new ZxingOrient ( getActivity ( ) )
                  .setInfo ( "QR code Scanner with UI customization" ).setToolbarColor ( "#333333" )
                  .setInfoBoxColor ( "#8cbe57" ).showInfoBox ( false ).setBeep ( true ).setVibration ( true )
                  .setIcon ( R.drawable.mt_exit ).initiateScan ( );
          break;
        /***Gas limit options.***/
        case R.id.v2k:
          // Each gas option sets strGasLimit, turns its own background gold and turns the other
          // two dark, so after any click exactly one option looks selected.
          strGasLimit = "200000";
          v2k.setBackgroundResource ( R.drawable.rectangle_gold_bf8900_rounded_4dp );
          v3k.setBackgroundResource ( R.drawable.rectangle_black_49434c_rounded     );
          v5k.setBackgroundResource ( R.drawable.rectangle_black_49434c_rounded     );
          break;
        case R.id.v3k:
          strGasLimit = "500000";
          v2k.setBackgroundResource ( R.drawable.rectangle_black_49434c_rounded     );
          v3k.setBackgroundResource ( R.drawable.rectangle_gold_bf8900_rounded_4dp );
          v5k.setBackgroundResource ( R.drawable.rectangle_black_49434c_rounded     );
          break;
        case R.id.v5k:
          strGasLimit = "1000000";
          v2k.setBackgroundResource ( R.drawable.rectangle_black_49434c_rounded     );
          v3k.setBackgroundResource ( R.drawable.rectangle_black_49434c_rounded     );
          v5k.setBackgroundResource ( R.drawable.rectangle_gold_bf8900_rounded_4dp );
          break;
        /***Hide the keyboard.***/
        case R.id.vNavi:
          // Hides the soft keyboard when the header bar is tapped, guarded against a null static
          // activity reference.
          if ( MainActivityJ.activity != null ) ( ( MainActivityJ ) MainActivityJ.activity ).hideKeyboard ( );
          break;
        /***Click to copy the amount.***/
        case R.id.tCrypto:
          // Copies the trimmed balance text and names argSymbol in the toast. On failure the
          // method returns instead of breaking, which has the same effect because nothing follows
          // the switch.
          if ( Clipboard.copy ( getActivity ( ), "qr", tCrypto.getText ( ).toString ( ).trim ( ) ) ) {
            toast ( "Copied " + argSymbol + " amount" );
          } else {
            toast ( "Failed to copy" );
            return;
          }
          break;
        /***Only Stellar memo(s).***/
        case R.id.vIdXLM:
          // The five XLM memo options work like the gas options: strMemo takes the type name, the
          // chosen option turns gold, and the memo input appears for every type except none.
          strMemo = "id";
          eMemo.setVisibility ( View.VISIBLE );
          frameMemo.setVisibility ( View.VISIBLE );
          vNoneXLM.setBackgroundResource   ( R.drawable.rectangle_black_49434c_rounded    );
          vIdXLM.setBackgroundResource     ( R.drawable.rectangle_gold_bf8900_rounded      );
          vTextXLM.setBackgroundResource   ( R.drawable.rectangle_black_49434c_rounded    );
          vHashXLM.setBackgroundResource   ( R.drawable.rectangle_black_49434c_rounded    );
          vReturnXLM.setBackgroundResource ( R.drawable.rectangle_black_49434c_rounded    );
          break;
        case R.id.vNoneXLM:
          // Choosing none hides the memo input again, so next no longer requires memo text.
          strMemo = "none";
          eMemo.setVisibility ( View.GONE );
          frameMemo.setVisibility ( View.GONE );
          vNoneXLM.setBackgroundResource   ( R.drawable.rectangle_gold_bf8900_rounded      );
          vIdXLM.setBackgroundResource     ( R.drawable.rectangle_black_49434c_rounded    );
          vTextXLM.setBackgroundResource   ( R.drawable.rectangle_black_49434c_rounded    );
          vHashXLM.setBackgroundResource   ( R.drawable.rectangle_black_49434c_rounded    );
          vReturnXLM.setBackgroundResource ( R.drawable.rectangle_black_49434c_rounded    );
          break;
        case R.id.vTextXLM:
          strMemo = "text";
          eMemo.setVisibility ( View.VISIBLE );
          frameMemo.setVisibility ( View.VISIBLE );
          vNoneXLM.setBackgroundResource   ( R.drawable.rectangle_black_49434c_rounded    );
          vIdXLM.setBackgroundResource     ( R.drawable.rectangle_black_49434c_rounded    );
          vTextXLM.setBackgroundResource   ( R.drawable.rectangle_gold_bf8900_rounded      );
          vHashXLM.setBackgroundResource   ( R.drawable.rectangle_black_49434c_rounded    );
          vReturnXLM.setBackgroundResource ( R.drawable.rectangle_black_49434c_rounded    );
          break;
        case R.id.vHashXLM:
          strMemo = "hash";
          eMemo.setVisibility ( View.VISIBLE );
          frameMemo.setVisibility ( View.VISIBLE );
          vNoneXLM.setBackgroundResource   ( R.drawable.rectangle_black_49434c_rounded    );
          vIdXLM.setBackgroundResource     ( R.drawable.rectangle_black_49434c_rounded    );
          vTextXLM.setBackgroundResource   ( R.drawable.rectangle_black_49434c_rounded    );
          vHashXLM.setBackgroundResource   ( R.drawable.rectangle_gold_bf8900_rounded      );
          vReturnXLM.setBackgroundResource ( R.drawable.rectangle_black_49434c_rounded    );
          break;
        case R.id.vReturnXLM:
          strMemo = "return";
          eMemo.setVisibility ( View.VISIBLE );
          frameMemo.setVisibility ( View.VISIBLE );
          vNoneXLM.setBackgroundResource   ( R.drawable.rectangle_black_49434c_rounded    );
          vIdXLM.setBackgroundResource     ( R.drawable.rectangle_black_49434c_rounded    );
          vTextXLM.setBackgroundResource   ( R.drawable.rectangle_black_49434c_rounded    );
          vHashXLM.setBackgroundResource   ( R.drawable.rectangle_black_49434c_rounded    );
          vReturnXLM.setBackgroundResource ( R.drawable.rectangle_gold_bf8900_rounded      );
          break;
        /***Continue...***/
        case R.id.vNext:
          /* Hide the keyboard. */
          ( ( MainActivityJ ) MainActivityJ.activity ).hideKeyboard ( );
          /* Verify the input. */
          if ( eAddress.getText ( ).toString ( ).isEmpty ( ) || ( !strMemo.equalsIgnoreCase ( "none" ) && eMemo.getText ( ).toString ( ).isEmpty ( ) ) ) return;
          /* Check for a bip84 address. */
          if ( argSymbol.equalsIgnoreCase ( "BTC" ) && argToken.isEmpty ( ) ) if ( Bip21.BTC.btcBip84 ( eAddress.getText ( ).toString ( ).trim ( ) ) ) {
            // Reached only for native BTC when Bip21 flags the trimmed address as bip84. The alert
            // ends the flow before any Bundle is built.
            alert ( "Bip84 Address", "Monarch Wallet does not currently support bip84 addresses, please use a legacy or segwit address to continue." );
            return;
          }
          /* Set the memo. */
          String temporary = ( argSymbol.equalsIgnoreCase ( "XLM" ) && argToken.isEmpty ( ) ) ? strMemo.equalsIgnoreCase ( "none" ) ? "" : strMemo + "=" + eMemo.getText ( ).toString ( ) : eMemo.getText ( ).toString ( );
          /*Arguments.*/
          Bundle bundle = new Bundle ( );
          // At this point the address is non-empty, and the memo text is non-empty whenever
          // strMemo is not none. The memo forwarded below depends on the asset. Native XLM gets
          // type=value, so type text with input hello gives text=hello, and none gives an empty
          // string. Every other asset passes the raw memo field, which holds the XRP tag.
          bundle.putString  ( "argName"            , argName                       );
          bundle.putString  ( "argSymbol"          , argSymbol                     );
          bundle.putString  ( "argPrice"           , argPrice                      );
          bundle.putString  ( "argCrypto"          , argCrypto                     );
          bundle.putString  ( "argToken"           , argToken                      );
          bundle.putString  ( "argContract"        , argContract                   );
          bundle.putString  ( "argHex"             , argHex                        );
          bundle.putString  ( "argDecimals"        , argDecimals                   );
          // Only the address is trimmed; the memo is forwarded exactly as typed.
          bundle.putString  ( "argAddress"         , eAddress.getText ( ).toString ( ).trim ( ) );
          // True only while the contract checkbox is ticked. For ERC20 and BEP20 tokens the
          // checkbox is hidden, so the value stays at its initial false.
          bundle.putBoolean ( "argIsContractAddress", isContractAddress            );
          bundle.putString  ( "argMemo"            , temporary                     );
          // Sent for every asset, even where the gas controls are hidden, so the receiver gets the
          // initial value when no option was picked.
          bundle.putString  ( "argGasLimit"        , strGasLimit                   );
          /*Add fragment.*/
          Fragment fragment = new WalletSendAmount ( );
          fragment.setArguments ( bundle );
          fragmentAdd ( fragment, "WalletSendAmount" );
          break;
        default:
      }
    }
  };
  /* Scan callback. */
  public WalletSendFragment.Listener listener = ( scanned ) -> {
    /* Default. */
    String chain = argSymbol;
    /* Is ERC20? */
    if ( argToken.equalsIgnoreCase ( "ERC20" ) ) chain = "ETH";
    /* SLP.*/
    if ( argToken.equalsIgnoreCase ( "SLP" ) ) {
      // chain starts as argSymbol and becomes ETH for ERC20 tokens, so their addresses are checked
      // with ETH rules. SLP scans are checked with the SLP rules and written exactly as scanned,
      // skipping all the URI stripping used for other assets.
      if ( !Bip21.isValid ( "SLP", scanned ) ) {
        alert ( "Invalid Address", "Please scan a valid " + chain + " address." );
        eAddress.setText ( "" );
        return;
      } else {
        eAddress.setText ( scanned );
      }
    } else {
      // A scan containing a plus sign is treated as a URI whose address is the value of its first
      // query parameter.
      if ( scanned.contains ( "+" ) ) {
        /* Replace and get the substring. */
        String replaced;
        try {
          // Example: x+y?address=ABC&amount=1 splits at ? into address=ABC&amount=1, at = into
          // ABC&amount, the second = split leaves that unchanged, and & cuts it to ABC; spaces are
          // then removed.
          replaced = scanned.split ( "\\?" )[1].split ( "\\=" )[1].split ( "\\=" )[0].split ( "\\&" )[0].replaceAll ( " ", "" );
        } catch ( ArrayIndexOutOfBoundsException e ) {
          // A scan with no ?, or with no = after it, lands here and is reported as an invalid
          // address.
          alert ( "Invalid Address", "Please scan a valid " + chain + " address." );
          eAddress.setText ( "" );
          return;
        }
        /* Validate. */
        if ( !Bip21.isValid ( chain, replaced ) ) {
          // The extracted value must pass the chain check before it is shown, so a rejected scan
          // leaves the field empty.
          alert ( "Invalid Address", "Please scan a valid " + chain + " address." );
          eAddress.setText ( "" );
          return;
        }
        /* Set the text. */
        eAddress.setText ( replaced );
      } else if ( scanned.contains ( ":" ) && scanned.contains ( "?" ) ) {
        /* Strip. */
        String replaced = scanned.split ( ":" )[1].split ( "\\?" )[0].replaceAll ( " ", "" );
        /* Set the text. */
        eAddress.setText ( replaced );
        /* Get the address and chain symbol. */
        String symbol       = scanned.split ( ":" )[0];
        // For name:ADDR?amount=1, ADDR is already in the field. symbol is the text before the
        // first colon and is compared with argName with its spaces removed, so the name My Coin
        // matches mycoin. ETH and ERC20 skip this name comparison.
        String nameNoSpaces = argName.replaceAll ( " ","" );
        /* Check the symbol.*/
        if ( !chain.equalsIgnoreCase ( "ETH" ) && !argToken.equalsIgnoreCase ( "ERC20" ) ) if ( !nameNoSpaces.equalsIgnoreCase ( symbol ) ) { alert ( "Invalid QR", "This appears to be a " + symbol + " address." ); eAddress.setText ( "" ); return; }
        /* Validate. */
        if ( !Bip21.isValid ( chain, replaced ) ) {
          // On failure the address already written into the field is cleared again.
          alert ( "Invalid Address", "Please scan a valid " + chain + " address." );
          eAddress.setText ( "" );
          return;
        }
        /* QR just a standard address in the format of symbol:address. */
      } else if ( scanned.contains ( ":" ) ) {
        /* Strip the scanned protocol. */
        String replaced = scanned.split ( ":" )[1];
        /* Check prefix and address validity. */
        if ( !Bip21.isValid ( chain, replaced ) ) {
          // A scheme:address scan keeps the text after the first colon, up to any later colon,
          // without removing spaces. It writes that text only after validation passes.
          alert ( "Invalid Address", "Please scan a valid " + chain + " address." );
          eAddress.setText ( "" );
          return;
        }
        eAddress.setText ( replaced );
      } else {
        /* Check the address validity? */
        if ( !Bip21.isValid ( chain, scanned ) ) {
          // A scan with neither + nor : is treated as a bare address and checked as scanned.
          alert ( "Invalid Address", "Please scan a valid " + chain + " address." );
          eAddress.setText ( "" );
          return;
        }
        eAddress.setText ( scanned );
      }
    }
  };

  @Override
  public void onAttach ( @NonNull Activity activity ) {
    super.onAttach ( activity );
  }

  /**
   * Registers the screen name in MainActivityJ.managerTabA; the contains check stops repeated
   * creation from adding duplicates.
   */
  @Override
  public void onCreate ( @Nullable Bundle savedInstanceState ) {
    super.onCreate ( savedInstanceState );

    /* Add this fragment to the manager tab. */
    if ( !MainActivityJ.managerTabA.contains ( "WalletSendFragment" ) ) MainActivityJ.managerTabA.add ( "WalletSendFragment" );
  }

  /**
   * init must run before setupLayout, because setupLayout reads the argument fields that init
   * fills. The view is inflated without attaching it to container, leaving that to the fragment
   * manager.
   */
  @Nullable
  @Override
  public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    /* Layout the window. */
    View     view       = inflater.inflate ( R.layout.activity_wallet_send, container, false );
    /* Initialize variables for this window. */
    init ( );
    /* Configure the layout's view(s). */
    setupLayout ( view );

    return view;
  }

  @Override
  public void onActivityCreated ( @Nullable Bundle savedInstanceState ) {
    super.onActivityCreated ( savedInstanceState );
  }

  @Override
  public void onStart ( ) {
    super.onStart ( );
  }

  @Override
  public void onResume ( ) {
    super.onResume ( );

    // Stops the soft keyboard from resizing or panning the layout while this screen is shown.
    getActivity ( ).getWindow ( ).setSoftInputMode ( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING );
  }

  @Override
  public void onPause ( ) {
    super.onPause ( );

    // Applies the same adjust-nothing input mode when the screen pauses.
    getActivity ( ).getWindow ( ).setSoftInputMode ( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING );
  }

  @Override
  public void onStop ( ) {
    super.onStop ( );
  }

  /**
   * Releases the database and network monitor created in init and sets each to null, so a second
   * release is skipped. It then hides the keyboard through the static activity, which must be a
   * MainActivityJ.
   */
  @Override
  public void onDestroy ( ) {
    super.onDestroy ( );

    /* Check database. */
    if ( database != null ) {
      /* Close the database. */
      database.close ( );
      /* Release the reference. */
      database = null;
    }

    /* Validate internet. */
    if ( internet != null ) {
      /* Unregister the net receiver. */
      internet.unregister ( getActivity ( ), internet );
      /* Clear the object. */
      internet = null;
    }

    /* Hide the keyboard. */
    ( ( MainActivityJ ) MainActivityJ.activity ).hideKeyboard ( );
  }

  @Override
  public void onDestroyView ( ) {
    super.onDestroyView ( );
  }

  @Override
  public void onDetach ( ) {
    super.onDetach ( );
  }

  /**
   * No field state is saved. On a new instance the memo type, gas limit and contract flag return
   * to their initial values, while the asset fields come back from the arguments in init.
   */
  @Override
  public void onSaveInstanceState ( @NonNull Bundle outState ) {
    super.onSaveInstanceState ( outState );
  }

  @Override
  public void onViewStateRestored ( @Nullable Bundle savedInstanceState ) {
    super.onViewStateRestored ( savedInstanceState );
  }

  @Override
  public void onHiddenChanged ( boolean hidden ) {
    super.onHiddenChanged ( hidden );
  }

  /* Initialize this fragment conditions. */
  private void init ( ) {
    /* Instance of this window. */
    fragment = this;
    /* Application data store. */
    database = new Database ( getActivity ( ) );
    /* Network monitor. */
    internet = new Internet ( getActivity ( ) );
    /* Register a network observer to monitor changes. */
    internet.register ( getActivity ( ), internet );
    /* Unpack arguments. */
    argName                = getArguments ( ).getString ( "argName"      );
    // Before unpacking, init also stores this instance in the static fragment field. Each value
    // comes from the arguments bundle, which must be set; a missing key leaves its field null.
    argSymbol              = getArguments ( ).getString ( "argSymbol"    );
    argPrice               = getArguments ( ).getString ( "argPrice"     );
    argCrypto              = getArguments ( ).getString ( "argCrypto"    );
    argToken               = getArguments ( ).getString ( "argToken"     );
    argContract            = getArguments ( ).getString ( "argContract"  );
    argHex                 = getArguments ( ).getString ( "argHex"       );
    argDecimals            = getArguments ( ).getString ( "argDecimals"  );
  }

  /* Setup the layout window. */
  /* @formatter:off */
  private void setupLayout ( View view ) {
    /* Initialize. */
    checkBox      = view.findViewById ( R.id.checkBox      );
    // The listener can use vContractLimit even though it is assigned below, because it runs only
    // when the box is toggled after setupLayout has finished. Ticking shows the gas options and
    // marks the address as a contract; unticking hides them and clears the flag.
    checkBox.setOnCheckedChangeListener ( ( compoundButton, isChecked ) -> {
      if ( isChecked ) { isContractAddress = true;  vContractLimit.setVisibility ( View.VISIBLE ); }
      else             { isContractAddress = false; vContractLimit.setVisibility ( View.GONE    ); }
    } );
    eAddress      = view.findViewById ( R.id.eAddress      );
    eMemo         = view.findViewById ( R.id.eMemo         );
    iBack         = view.findViewById ( R.id.iBack         ); iBack.setOnClickListener         ( onClickListener );
    iScan         = view.findViewById ( R.id.iScan         ); iScan.setOnClickListener         ( onClickListener );
    // The balance label shows argCrypto formatted with argDecimals by Strings.format; tapping it
    // copies that text.
    tCrypto       = view.findViewById ( R.id.tCrypto       ); tCrypto.setOnClickListener       ( onClickListener ); tCrypto.setText ( Strings.format ( argCrypto, argDecimals ) );
    tMemo         = view.findViewById ( R.id.tMemo         );
    // Native XRP renames the memo caption to Tag; the matching check below makes the memo input
    // visible for it.
    if ( argSymbol.equalsIgnoreCase ( "XRP" ) && argToken.isEmpty ( ) ) tMemo.setText ( "Tag" );
    // The heading is the uppercased asset name followed by ADDRESS.
    tName         = view.findViewById ( R.id.tName         ); tName.setText         ( argName.toUpperCase ( Locale.ENGLISH ) + " ADDRESS" );
    // Example: argPrice 1234.5 shows as $1,234.50 in an English locale. A price that is not
    // numeric throws NumberFormatException here.
    tPrice        = view.findViewById ( R.id.tPrice        ); tPrice.setText        ( "$" +  String.format ( "%,.2f", Double.valueOf ( argPrice ) ) );
    tSymbol       = view.findViewById ( R.id.tSymbol       ); tSymbol.setText       ( argSymbol.toUpperCase ( ) );
    tContract     = view.findViewById ( R.id.tContract     );
    vNavi         = view.findViewById ( R.id.vNavi         ); vNavi.setOnClickListener         ( onClickListener );
    vFrame        = view.findViewById ( R.id.vFrame        ); vFrame.setOnClickListener        ( onClickListener );
    frameMemo     = view.findViewById ( R.id.frameMemo     );
    // The memo block starts hidden and is shown only for native XRP and native XLM. For XLM the
    // input itself stays hidden until a memo type other than none is picked.
    vMemo         = view.findViewById ( R.id.vMemo         ); vMemo.setVisibility ( View.GONE );
    if ( argSymbol.equalsIgnoreCase ( "XRP" ) && argToken.isEmpty ( ) ) {
                                                             eMemo.setVisibility ( View.VISIBLE );
      frameMemo.setVisibility ( View.VISIBLE                );
                                                             vMemo.setVisibility ( View.VISIBLE );
    }
    vMemoXLM      = view.findViewById ( R.id.vMemoXLM      );
    // Native XLM shows the memo type row, with none painted gold below to match the initial
    // strMemo of none.
    if ( argSymbol.equalsIgnoreCase ( "XLM" ) && argToken.isEmpty ( ) ) {
                                                             eMemo.setVisibility ( View.GONE    );
                                                             eMemo.setHint ( "Required" );
      frameMemo.setVisibility ( View.GONE                   );
                                                             vMemo.setVisibility ( View.VISIBLE );
                                                             vMemoXLM.setVisibility ( View.VISIBLE );
    } else                                                   vMemoXLM.setVisibility ( View.GONE );
    vNoneXLM      = view.findViewById ( R.id.vNoneXLM      ); vNoneXLM.setOnClickListener      ( onClickListener ); vNoneXLM.setBackgroundResource ( R.drawable.rectangle_gold_bf8900_rounded );
    vIdXLM        = view.findViewById ( R.id.vIdXLM        ); vIdXLM.setOnClickListener        ( onClickListener );
    vTextXLM      = view.findViewById ( R.id.vTextXLM      ); vTextXLM.setOnClickListener      ( onClickListener );
    vHashXLM      = view.findViewById ( R.id.vHashXLM      ); vHashXLM.setOnClickListener      ( onClickListener );
    vReturnXLM    = view.findViewById ( R.id.vReturnXLM    ); vReturnXLM.setOnClickListener    ( onClickListener );
    v2k           = view.findViewById ( R.id.v2k           ); v2k.setOnClickListener           ( onClickListener );
    v3k           = view.findViewById ( R.id.v3k           ); v3k.setOnClickListener           ( onClickListener );
    v5k           = view.findViewById ( R.id.v5k           ); v5k.setOnClickListener           ( onClickListener );
    vNext         = view.findViewById ( R.id.vNext         ); vNext.setOnClickListener         ( onClickListener );
    vContract     = view.findViewById ( R.id.vContract     );
    vContractLimit= view.findViewById ( R.id.vContractLimit);
    // Native ETH and the asset with the name matched here get the contract section with its
    // checkbox, so gas options appear only after ticking. ERC20 and BEP20 tokens get the section
    // retitled Gas Limit, with the options always shown and no checkbox. Every other asset hides
    // the section.
    if ( argSymbol.equalsIgnoreCase ( "ETH"      ) || argName.equalsIgnoreCase ( "Binance Coin (Binance Smart Chain)" ) ) {
      vContract.setVisibility ( View.VISIBLE );
    } else if ( argToken.equalsIgnoreCase ( "ERC20"  ) || argToken.equalsIgnoreCase ( "BEP20"    ) ) {
      tContract.setText ( "Gas Limit" );
      checkBox.setVisibility ( View.GONE );
      vContract.setVisibility ( View.VISIBLE );
      vContractLimit.setVisibility ( View.VISIBLE );
    } else
      vContract.setVisibility ( View.GONE );
    /*Set the header background.*/
    Views.headerBg ( vNavi, argSymbol, argContract, argToken );
  }

  /**
   * Describes the callback that receives scanned text; the listener field holds this fragment's
   * implementation.
   */
  public interface Listener {
    /**
     * Receives the raw scan text, which may be a bare address or a URI containing +, : or ?.
     */
    void onScanDetected ( String scanned );
  }

}
