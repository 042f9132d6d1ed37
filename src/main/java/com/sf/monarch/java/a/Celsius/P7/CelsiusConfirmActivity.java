/*
 * Shows the last confirmation screen for moving a coin between a standard wallet and an interest
 * account, then carries out the move on a background thread. onCreate reads the intent extras in
 * setupArgs, which works out the display symbol, a cached USD price, the fee decimals and the
 * deposit total, and setupLayout fills the views from those fields. The click listener switches
 * amounts between coin and USD, sends a withdrawal request or broadcasts a deposit for each coin,
 * and reports back through the listener of CelsiusAmountActivity. The isScreenEnabled flag is read
 * by touch dispatch and back handling and reset by the worker callbacks, so it blocks input while
 * work runs.
 */
package com.sf.monarch.java.a.Celsius.P7;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Celsius.Celsius;
import com.sf.monarch.java.a.Celsius.P6.CelsiusAmountActivity;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Http;
import com.util.classes.Internet;
import com.util.classes.Prefs;
import com.util.classes.Strings;
import com.util.crypto.Bitcoin;
import com.util.crypto.Ethereum;
import com.util.crypto.Stellar;
import com.util.crypto.XRP;
import com.util.extensions.ActivityX;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CelsiusConfirmActivity extends ActivityX {

	//V A R S

	//L O G I C
	private String     argName,
			argSymbol,
			argCrypto,
			argUSD,
			argDecimal,
			argContract,
			argRate,
			argPayment,
			argSending,
			argFee,
			argChange,
			argTx;
	//V A R S
	private String  symbolS,
			coinValueS,
			decimals,
			address,
			total;
	//O B J E C T S
	private Database    database;
	/**
	 * Registered in init and unregistered in onDestroy, so the pairing only holds while both
	 * lifecycle steps run.
	 */
	private Internet    internet;
	/**
	 * Created empty in init; the withdrawal, BCH and LTC branches declare a local obj that shadows
	 * this field inside those blocks.
	 */
	private JSONObject  obj;
	//I M A G E
	private ImageView iBack;
	//B U T T O N S
	private Button bNext, bUSD, bDone;
	//T E X T S
	private TextView tHeader,
			tCrypto,
			tPrice,
			tSymbol,
			tPayment,
			tSending,
			tFee,
			tTotal,
			tChange,
			tText1,
			tText2,
			tText3,
			tText4,
			tAlertTitle,
			tAlertMessage,
			tAlertAmount;
	//V I E W S
	private View vNavi, vUSD, vChange, vFee, vTotal, vAlert;
	//P R O G R E S S
	private ProgressBar progressBar;
	//E X E C U T O R
	public static ExecutorService executorService = Executors.newFixedThreadPool(4);
	//I N T E R R U P T
	private boolean isScreenEnabled = true, isUSD = false;

	//A C T I V I T Y

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_celsius_confirm);
		portraitMode();
		// init must run first because setupArgs reads prices from the database, and setupArgs must
		// run before setupLayout because the layout reads the fields it derives.
		init();
		setupArgs();
		setupLayout();
	}

	@Override protected void onStart() {
		super.onStart();
	}

	@Override protected void onRestart() {
		super.onRestart();
	}

	@Override protected void onResume() {
		super.onResume();
		// The soft keyboard is kept hidden on both resume and pause, because this screen has no
		// text input.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override protected void onPause() {
		super.onPause();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override protected void onStop() {
		super.onStop();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Each resource is set to null after release, so a second onDestroy does not close or
		// unregister it again.
		if (database != null) {database.close(); database = null;}
		if (internet != null) {internet.unregister(this, internet); internet = null;}
	}

	@Override public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override public void onBackPressed() {
		// Back is ignored while the success alert is showing or while work is in progress, so the
		// user must leave through bDone or wait for the result.
		if (vAlert.getVisibility() != View.VISIBLE && isScreenEnabled) {super.onBackPressed();}
	}

	@Override public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning true without dispatching consumes every touch, so no view reacts while
		// isScreenEnabled is false.
		return isScreenEnabled ? super.dispatchTouchEvent(event) : true;
	}

	//P R I V A T E

	private void init() {
		database = new Database(this);
		internet = new Internet(this);
		internet.register(this, internet);
		obj = new JSONObject();
	}

	private void setupArgs() {
		// If an extra is missing, the first equalsIgnoreCase on it throws NullPointerException,
		// which the catch below logs; every field after that point stays null.
		try {
			//INTENTS:
			argName     = getIntent().getStringExtra("argName");
			argSymbol   = getIntent().getStringExtra("argSymbol");
			argCrypto   = getIntent().getStringExtra("argCrypto");
			argUSD      = getIntent().getStringExtra("argUSD");
			argDecimal  = getIntent().getStringExtra("argDecimal");
			argContract = getIntent().getStringExtra("argContract");
			argRate     = getIntent().getStringExtra("argRate");
			argPayment  = getIntent().getStringExtra("argPayment");
			argSending  = getIntent().getStringExtra("argSending");
			argFee      = getIntent().getStringExtra("argFee");
			argChange   = getIntent().getStringExtra("argChange");
			// argTx is the prepared deposit payload for BTC, ETH, BCH, LTC and tokens, while XRP
			// and XLM build their own send. The address chosen below is only used as the
			// withdrawal destination, and any unlisted symbol falls back to the ETH address.
			argTx       = getIntent().getStringExtra("argTx");
			//SYMBOL:
			if (argSymbol.equalsIgnoreCase("BTC"))       {address = Objects.addressBTC(this);}
			else if (argSymbol.equalsIgnoreCase("ETH"))  {address = Objects.addressETH(this);}
			else if (argSymbol.equalsIgnoreCase("BCH"))  {address = Objects.addressBCH(this);}
			else if (argSymbol.equalsIgnoreCase("LTC"))  {address = Objects.addressLTC(this);}
			else if (argSymbol.equalsIgnoreCase("XRP"))  {address = Objects.addressXRP(this);}
			else if (argSymbol.equalsIgnoreCase("XLM"))  {address = Objects.addressXLM(this);}
			else                                         {address = Objects.addressETH(this);}
			//SYMBOL SAI:
			if      (argContract.equalsIgnoreCase("0x89d24a6b4ccb1b6faa2625fe562bdd9a23260359")) {symbolS = "SAI";}
			else if (argContract.equalsIgnoreCase("0x6b175474e89094c44da98b954eedeac495271d0f")) {symbolS = "DAI";}
			else                                                                                 {symbolS = argSymbol;}
			//PRICE:
			String cmcPrice = database.getCMCPrice(symbolS); coinValueS = cmcPrice != null ? cmcPrice : "0.00000000000000001";
			//DECIMAL:
			decimals = (argContract.isEmpty() && argSymbol.equalsIgnoreCase("ETH")) || !argContract.isEmpty() ? "9" : argDecimal;
			//TOTAL:
			if (argPayment.equalsIgnoreCase("DEPOSIT")) {
				// A native coin pays its fee in itself, so total = sending + fee, e.g. 0.5 +
				// 0.0001 = 0.5001. A token pays its fee in ETH, so the total is the sending amount
				// alone.
				BigDecimal toValue = argContract.isEmpty() ? new BigDecimal(argSending).add(new BigDecimal(argFee)) : new BigDecimal(argSending);
				// toPlainString avoids exponent notation, so a tiny total such as 1E-8 is stored
				// as "0.00000001" before it is formatted.
				total = toValue.toPlainString();
			}
			else {
				// Withdrawals have no total; setupLayout hides the total row in that case.
				total = "0.00";
			}
		}
		catch (Exception e) {Log.e("::_CelsiusConfirm", "setupArgs exception " + e.toString());}
	}

	private void setupLayout() {
		// A null extra also throws here, and the catch logs it; any views after that point keep
		// their layout defaults.
		try {
			//BUTTONS:
			bNext = findViewById(R.id.bNext); bNext.setOnClickListener(onClickListener);
			// The button shows DEPOSIT only for a DEPOSIT payment, matched without case; any other
			// value shows WITHDRAW.
			bNext.setText(argPayment.equalsIgnoreCase("DEPOSIT") ? "DEPOSIT" : "WITHDRAW");
			bDone = findViewById(R.id.bDone); bDone.setOnClickListener(onClickListener);
			bUSD  = findViewById(R.id.bUSD); bUSD.setOnClickListener(onClickListener);
			//IMAGES:
			iBack = findViewById(R.id.iBack); iBack.setOnClickListener(onClickListener);
			//PROGRESS:
			progressBar = findViewById(R.id.progressBar);
			//TEXTS:
			tHeader    = findViewById(R.id.tHeader);    tHeader.setText(argPayment + " DETAILS");
			tCrypto    = findViewById(R.id.tCrypto);
			tPrice     = findViewById(R.id.tPrice);
			// Shows symbolS, so the two contracts matched in setupArgs appear as SAI or DAI
			// instead of argSymbol.
			tSymbol    = findViewById(R.id.tSymbol);    tSymbol.setText(symbolS);
			tPayment   = findViewById(R.id.tPayment);   tPayment.setText(argPayment.equalsIgnoreCase("DEPOSIT") ? "DEPOSIT" : "WITHDRAWAL");
			tSending   = findViewById(R.id.tSending);
			tFee       = findViewById(R.id.tFee);
			tTotal     = findViewById(R.id.tTotal);
			tChange    = findViewById(R.id.tChange);
			tText1     = findViewById(R.id.tText1);
			tText2     = findViewById(R.id.tText2);
			tText3     = findViewById(R.id.tText3);
			tText4     = findViewById(R.id.tText4);
			// The success texts are set up front, so a successful request only has to make vAlert
			// visible.
			tAlertTitle     = findViewById(R.id.tAlertTitle); tAlertTitle.setText(argPayment.equalsIgnoreCase("DEPOSIT") ? "DEPOSIT SUCCESSFUL!" : "WITHDRAWAL SUCCESSFUL!");
			tAlertMessage   = findViewById(R.id.tAlertMessage);   tAlertMessage.setText(argPayment.equalsIgnoreCase("DEPOSIT") ? "You have transferred." : "You have withdrawn.");
			tAlertAmount    = findViewById(R.id.tAlertAmount);
			//VIEWS:
			vNavi   = findViewById(R.id.vNavi);
			// vAlert is the success overlay; onBackPressed checks its visibility.
			vAlert  = findViewById(R.id.vAlert);
			vFee    = findViewById(R.id.vFee);
			vTotal  = findViewById(R.id.vTotal);
			// vChange must be looked up here, before the change-row rule below. The chain that
			// follows picks the bar background from argSymbol, and any unlisted symbol gets the
			// generic erc20 layer.
			vChange = findViewById(R.id.vChange);
			//COLOR:
			if      (argSymbol.equalsIgnoreCase("BTC"))   {vNavi.setBackgroundResource(R.drawable.crypto_layer_btc_nonround);}
			else if (argSymbol.equalsIgnoreCase("BCH"))   {vNavi.setBackgroundResource(R.drawable.crypto_layer_bch_nonround);}
			else if (argSymbol.equalsIgnoreCase("ETH"))   {vNavi.setBackgroundResource(R.drawable.crypto_layer_eth_nonround);}
			else if (argSymbol.equalsIgnoreCase("LTC"))   {vNavi.setBackgroundResource(R.drawable.crypto_layer_ltc_nonround);}
			else if (argSymbol.equalsIgnoreCase("GUSD"))  {vNavi.setBackgroundResource(R.drawable.crypto_layer_gusd_nonround);}
			else if (argSymbol.equalsIgnoreCase("PAX"))   {vNavi.setBackgroundResource(R.drawable.crypto_layer_pax_nonround);}
			else if (argSymbol.equalsIgnoreCase("XRP"))   {vNavi.setBackgroundResource(R.drawable.crypto_layer_xrp_nonround);}
			else if (argSymbol.equalsIgnoreCase("XLM"))   {vNavi.setBackgroundResource(R.drawable.crypto_layer_xlm_nonround);}
			else if (argSymbol.equalsIgnoreCase("OMG"))   {vNavi.setBackgroundResource(R.drawable.crypto_layer_omg_nonround);}
			else if (argSymbol.equalsIgnoreCase("TUSD"))  {vNavi.setBackgroundResource(R.drawable.crypto_layer_tusd_nonround);}
			else if (argSymbol.equalsIgnoreCase("USDC"))  {vNavi.setBackgroundResource(R.drawable.crypto_layer_usdc_nonround);}
			else if (argSymbol.equalsIgnoreCase("DAI"))   {vNavi.setBackgroundResource(R.drawable.crypto_layer_dai_nonround);}
			else if (argSymbol.equalsIgnoreCase("MCDAI")) {vNavi.setBackgroundResource(R.drawable.crypto_layer_mcdai_nonround);}
			else if (argSymbol.equalsIgnoreCase("CEL"))   {vNavi.setBackgroundResource(R.drawable.crypto_layer_cel_nonround);}
			else if (argSymbol.equalsIgnoreCase("ZRX"))   {vNavi.setBackgroundResource(R.drawable.crypto_layer_zrx_nonround);}
			else if (argSymbol.equalsIgnoreCase("ORBS"))  {vNavi.setBackgroundResource(R.drawable.crypto_layer_orbs_nonround);}
			else if (argSymbol.equalsIgnoreCase("USDT"))  {vNavi.setBackgroundResource(R.drawable.crypto_layer_usdt_nonround);}
			else if (argSymbol.equalsIgnoreCase("TGBP"))  {vNavi.setBackgroundResource(R.drawable.crypto_layer_tgbp_nonround);}
			else if (argSymbol.equalsIgnoreCase("THKD"))  {vNavi.setBackgroundResource(R.drawable.crypto_layer_thkd_nonround);}
			else if (argSymbol.equalsIgnoreCase("TCAD"))  {vNavi.setBackgroundResource(R.drawable.crypto_layer_tcad_nonround);}
			else if (argSymbol.equalsIgnoreCase("TAUD"))  {vNavi.setBackgroundResource(R.drawable.crypto_layer_taud_nonround);}
			else if (argSymbol.equalsIgnoreCase("BAT"))   {vNavi.setBackgroundResource(R.drawable.crypto_layer_bat_nonround);}
			else                                          {vNavi.setBackgroundResource(R.drawable.crypto_layer_erc20_nonround);}
			//USD:
			vUSD = findViewById(R.id.vUSD);
			// coinValueS holds this marker string only when setupArgs found no cached price for
			// symbolS, so the USD toggle is hidden instead of showing near-zero amounts.
			if (coinValueS.equalsIgnoreCase("0.00000000000000001")) {vUSD.setVisibility(View.GONE);}
			//CHANGE:
			if (argSymbol.equalsIgnoreCase("BTC") || argSymbol.equalsIgnoreCase("BCH") || argSymbol.equalsIgnoreCase("LTC")) {vChange.setVisibility(View.VISIBLE);}
			else {vChange.setVisibility(View.GONE);}
			//CRYPTO VALUE:
			BigDecimal newValue = new BigDecimal(coinValueS).multiply(new BigDecimal(argCrypto));
			// Value of the whole holding, e.g. price 30000 × argCrypto 0.5 = "15000.0", kept in
			// plain notation for the formatters below.
			String usdPrice = newValue.toPlainString();
			//DATA:
			if (argPayment.equalsIgnoreCase("DEPOSIT")) {
				// Deposit mode fills the fee, total and change rows, which stay visible in this
				// branch.
				tText1.setText("You are about to deposit currency from your Standard Wallet to your Interest Wallet.");
				tText2.setText("You may withdraw funds back to your Standard Wallet at any time. Interest payments will be credited to your account on a weekly basis.");
				tText3.setText("Are you ready to start earning interest?");
				tText4.setText("* TX FEE = Transaction Fee. Sending funds to an Interest Wallet requires a standared transaction fee. Transfers typically take 4-6 hours.");
				tText4.setTextColor(Color.parseColor("#ffe299"));
				// Deposit formats the price with Strings.formatDefault, while withdrawal below
				// uses a grouped two-decimal format.
				tPrice.setText("$" + Strings.formatDefault(usdPrice));
				tCrypto.setText(Strings.cryptoDefault(argCrypto, argDecimal));
				tSending.setText(Strings.cryptoDefault(argSending, argDecimal) + " " + symbolS);
				// decimals is 9 for native ETH and for every token, whose fee is paid in ETH, and
				// argDecimal otherwise; the fee's unit label follows the same contract test.
				tFee.setText(Strings.cryptoDefault(argFee, decimals) + " " + (argContract.isEmpty() ? argSymbol : "ETH"));
				tTotal.setText(Strings.cryptoDefault(total, argDecimal) + " " + symbolS);
				if (argSymbol.equalsIgnoreCase("BTC") || argSymbol.equalsIgnoreCase("BCH") || argSymbol.equalsIgnoreCase("LTC")) {
					// Change is filled only for BTC, BCH and LTC, the same symbols for which
					// vChange was made visible above.
					tChange.setText(Strings.cryptoDefault(argChange, argDecimal) + " " + argSymbol);
				}
				// The success overlay repeats the sending amount, not the total.
				tAlertAmount.setText(Strings.cryptoDefault(argSending, argDecimal) + " " + symbolS);
			}
			else {
				// Withdrawal mode shows only the holding and the amount sent; the fee, total and
				// change rows are hidden further down.
				tText1.setText("You are about to transfer currency from your Interest Wallet to your Standard Wallet.");
				tText2.setText("These funds will no longer gain interest once they have been transferred.");
				tText3.setText("NOTE: Amounts over $20,000 USD may take up to 24 hours to process. Amounts less than $20,000 USD in value should be available within 4-6 hours.");
				tText3.setTextColor(Color.parseColor("#ffe299"));
				tText4.setText("Are you sure you wish to make this transfer?");
				// Formats in the default locale with grouping and two decimals, e.g. "15000.0"
				// becomes "$15,000.00".
				tPrice.setText("$" + String.format("%,.2f", Double.valueOf(usdPrice)));
				tCrypto.setText(Strings.cryptoDefault(argCrypto, argDecimal));
				tSending.setText(Strings.cryptoDefault(argSending, argDecimal) + " " + symbolS);
				tAlertAmount.setText(Strings.cryptoDefault(argSending, argDecimal) + " " + symbolS);
				vTotal.setVisibility(View.GONE);
				vFee.setVisibility(View.GONE);
				// vChange was already set by symbol above; it is hidden again here because
				// withdrawals never fill tChange.
				vChange.setVisibility(View.GONE);
			}
		}
		catch (Exception e) {Log.e("::_CelsiusConfirm", "setupLayout exception " + e.toString());}
	}

	//ONCLICKLISTENER

	View.OnClickListener onClickListener = view -> {
		switch (view.getId()) {
			case R.id.iBack:
				finish();
				break;
			case R.id.bUSD:
				// The toggle runs entirely on the UI thread, so the flag only brackets the text
				// updates.
				isScreenEnabled = false;
				// isUSD records the current unit, and each press flips it and rewrites the amounts
				// from the original string extras, so no rounding builds up across toggles.
				if (isUSD) {
					isUSD = false;
					bUSD.setTextColor(Color.parseColor("#ffffff"));
					if (argPayment.equalsIgnoreCase("DEPOSIT")) {
						tSending.setText(Strings.cryptoDefault(argSending, argDecimal) + " " + symbolS);
						tFee.setText(Strings.cryptoDefault(argFee, decimals) + " " + (argContract.isEmpty() ? argSymbol : "ETH"));
						tTotal.setText(Strings.cryptoDefault(total, argDecimal) + " " + symbolS);
						if (argSymbol.equalsIgnoreCase("BTC") || argSymbol.equalsIgnoreCase("BCH") || argSymbol.equalsIgnoreCase("LTC")) {
							tChange.setText(Strings.cryptoDefault(argChange, argDecimal) + " " + argSymbol);
						}
					}
					else {
						tSending.setText(Strings.cryptoDefault(argSending, argDecimal) + " " + symbolS);
					}
				}
				else {
					isUSD = true;
					bUSD.setTextColor(Color.parseColor("#ffb600"));
					if (argPayment.equalsIgnoreCase("DEPOSIT")) {
						// USD amounts are the cached price times the coin amount, e.g. 30000 × 0.5
						// = 15000, which shows as "$15000.00 USD".
						BigDecimal        sendingUSD = new BigDecimal(coinValueS).multiply(new BigDecimal(argSending));
						// Token fees are paid in ETH, so they are valued at the cached ETH price,
						// and the marker value is used when none is cached.
						String            ethPrice   = argContract.isEmpty() ? null : database.getCMCPrice("ETH");
						BigDecimal        feeUSD     = new BigDecimal(argContract.isEmpty() ? coinValueS : (ethPrice != null ? ethPrice : "0.00000000000000001")).multiply(new BigDecimal(argFee));
						BigDecimal        totalUSD   = new BigDecimal(coinValueS).multiply(new BigDecimal(total));
						// Nonzero values below one dollar show eight decimals, e.g. 0.0042 becomes
						// "$0.00420000 USD"; zero and larger values show two.
						tSending.setText("$" + (sendingUSD.doubleValue() < 1 && sendingUSD.doubleValue() != 0 ? String.format("%.8f", sendingUSD.doubleValue()) : String.format("%.2f", sendingUSD.doubleValue())) + " USD");
						tFee.setText("$" + (feeUSD.doubleValue() < 1 && feeUSD.doubleValue() != 0 ? String.format("%.8f", feeUSD.doubleValue()) : String.format("%.2f", feeUSD.doubleValue())) + " USD");
						tTotal.setText("$" + (totalUSD.doubleValue() < 1 && totalUSD.doubleValue() != 0 ? String.format("%.8f", totalUSD.doubleValue()) : String.format("%.2f", totalUSD.doubleValue())) + " USD");
						if (argSymbol.equalsIgnoreCase("BTC") || argSymbol.equalsIgnoreCase("BCH") || argSymbol.equalsIgnoreCase("LTC")) {
							BigDecimal changeUSD = new BigDecimal(coinValueS).multiply(new BigDecimal(argChange));
							// Change always shows two decimals, without the small-value rule used
							// above.
							tChange.setText("$" + String.format("%.2f", changeUSD.doubleValue()) + " USD");
						}
					}
					else {
						BigDecimal sendingUSD = new BigDecimal(coinValueS).multiply(new BigDecimal(argSending));
						// Only the sending amount has a USD form in withdrawal mode, since the
						// other rows are hidden.
						tSending.setText("$" + String.format("%.2f", sendingUSD.doubleValue()) + " USD");
					}
				}
				isScreenEnabled = true;
				break;
			case R.id.bNext:
				// Input stays blocked and the label stays blank with the spinner showing until one
				// of the worker callbacks below restores them.
				isScreenEnabled = false;
				bNext.setText("");
				progressBar.setVisibility(View.VISIBLE);
				// The static pool runs the network work off the UI thread, and every exit path
				// either posts a UI reset, shows the alert or finishes the activity.
				executorService.execute(() -> {
					try {
						sleep(750);
						//WITHDRAW:
						if (argPayment.equalsIgnoreCase("WITHDRAWAL")) {
							// Request body is the coin symbol, the wallet address picked in
							// setupArgs and the amount string as received.
							JSONObject objj = new JSONObject();
							objj.put("coin", argSymbol);
							objj.put("address", address);
							objj.put("amount", argSending);
							// The session from Objects is passed with the request; a null response
							// is turned into an exception so the catch below shows the generic
							// failure.
							String response = Http.postJSON(Celsius.withdraw, objj.toString(), Objects.session(this));
							if (response == null) {
								throw new Exception();
							}
							JSONObject obj = new JSONObject(response);
							//RELOAD:
							if (obj.has("doReload")) {
								// doReload clears the stored preferences, tells the amount screen
								// to exit and closes this one, so the spinner is never reset.
								Prefs.clearMonarch(this);
								((CelsiusAmountActivity)CelsiusAmountActivity.activity).listener.onExit();
								finish();
								return;
							}
							//ERROR:
							if (obj.has("error")) {
								// The server's error text is shown, then the label and input are
								// restored on the UI thread.
								alert("Server Error", obj.getString("error"));
								runOnUiThread(() -> {
									isScreenEnabled = true;
									bNext.setText("WITHDRAWAL");
									progressBar.setVisibility(View.GONE);
								});
								return;
							}
							//SUCCESS:
							runOnUiThread(() -> {
								isScreenEnabled = true;
								bNext.setText("WITHDRAWAL");
								progressBar.setVisibility(View.GONE);
								vAlert.setVisibility(View.VISIBLE);
							});
						}
						//DEPOSIT:
						if (argPayment.equalsIgnoreCase("DEPOSIT")) {
							//BTC COIN:
							if (argSymbol.equalsIgnoreCase("BTC")) {
								// Bitcoin.broadcastTx returns a raw string that is parsed here,
								// while Ethereum.broadcastTx below already returns a JSONObject.
								String txResponse = Bitcoin.broadcastTx(argTx);
								if (txResponse == null) {throw new Exception();}
								JSONObject txObj = new JSONObject(txResponse);
								//ERROR:
								if (txObj.has("error")) {
									alert("Transaction Failed", txObj.getString("error"));
									runOnUiThread(() -> {
										isScreenEnabled = true;
										bNext.setText("DEPOSIT");
										progressBar.setVisibility(View.GONE);
									});
									return;
								}
								//SUCCESS:
								runOnUiThread(() -> {
									isScreenEnabled = true;
									bNext.setText("DEPOSIT");
									progressBar.setVisibility(View.GONE);
									vAlert.setVisibility(View.VISIBLE);
								});
							}
							//ETH COIN:
							else if (argSymbol.equalsIgnoreCase("ETH")) {
								// Native ETH sends argTx unchanged, unlike the token branch, which
								// drops its first two characters.
								JSONObject txObj = Ethereum.broadcastTx(argTx);
								if (txObj == null) {throw new Exception();}
								if (txObj.has("error")) {
									alert("Transaction Failed", txObj.getString("error"));
									runOnUiThread(() -> {
										isScreenEnabled = true;
										bNext.setText("DEPOSIT");
										progressBar.setVisibility(View.GONE);
									});
									return;
								}
								//SUCCESS:
								runOnUiThread(() -> {
									isScreenEnabled = true;
									bNext.setText("DEPOSIT");
									progressBar.setVisibility(View.GONE);
									vAlert.setVisibility(View.VISIBLE);
								});
							}
							//BCH COIN:
							else if (argSymbol.equalsIgnoreCase("BCH")) {
								// BCH and LTC post the hex in the same way, each to its own fixed
								// send endpoint, and read the same error field.
								JSONObject obj = new JSONObject();
								obj.put("hex", argTx);
								String response = Http.postJSON("https://api.coinvault.example/transaction/BCH/send", obj.toString());
								if (response == null) {throw new Exception();}
								JSONObject txObj = new JSONObject(response);
								//ERROR:
								if (txObj.has("error")) {
									alert("Transaction Failed", txObj.getString("error"));
									runOnUiThread(() -> {
										isScreenEnabled = true;
										bNext.setText("DEPOSIT");
										progressBar.setVisibility(View.GONE);
									});
									return;
								}
								//SUCCESS:
								runOnUiThread(() -> {
									isScreenEnabled = true;
									bNext.setText("DEPOSIT");
									progressBar.setVisibility(View.GONE);
									vAlert.setVisibility(View.VISIBLE);
								});
							}
							//LTC COIN:
							else if (argSymbol.equalsIgnoreCase("LTC")) {
								JSONObject obj = new JSONObject();
								obj.put("hex", argTx);
								String response = Http.postJSON("https://api.coinvault.example/transaction/LTC/send", obj.toString());
								if (response == null) {throw new Exception();}
								JSONObject txObj = new JSONObject(response);
								//ERROR:
								if (txObj.has("error")) {
									alert("Transaction Failed", txObj.getString("error"));
									runOnUiThread(() -> {
										isScreenEnabled = true;
										bNext.setText("DEPOSIT");
										progressBar.setVisibility(View.GONE);
									});
									return;
								}
								//SUCCESS:
								runOnUiThread(() -> {
									isScreenEnabled = true;
									bNext.setText("DEPOSIT");
									progressBar.setVisibility(View.GONE);
									vAlert.setVisibility(View.VISIBLE);
								});
							}
							//XRP COIN:
							else if (argSymbol.equalsIgnoreCase("XRP")) {
								// XRP signs a new payment from the stored keys instead of using
								// argTx.
								String from   = Objects.addressXRP(this);
								String secret = Objects.privateKeyXRP(this);
								String pub    = Objects.addressPubXRP(this);
								// The destination is the text before "?" and the memo is the text
								// after "=", e.g. "abc?dt=42" gives to "abc" and memo "42". If
								// there is no "=", indexing [1] throws and ends in the generic
								// failure.
								String to     = Objects.xrpAddressCelsius(this).split("\\?")[0];
								String memo   = Objects.xrpAddressCelsius(this).split("\\=")[1];
								String txResponse = XRP.send(from, to, argSending, argFee, secret, pub, memo);
								if (txResponse == null) {throw new Exception();}
								JSONObject txObj = new JSONObject(txResponse);
								//ERROR (a queued transaction still counts as sent):
								if (txObj.has("error")) {
									String errorT = "Transaction Failed";
									if (txObj.has("title")) {errorT = txObj.getString("title");}
									String errorM = txObj.has("message") ? txObj.getString("message") : "";
									// A terQUEUED result counts as sent. Any other error shows its
									// title and message, then throws, so the catch also shows the
									// generic alert and restores the button.
									if (!errorT.equalsIgnoreCase("terQUEUED")) {
										String title = errorT;
										runOnUiThread(() -> alert(title, errorM));
										throw new Exception();
									}
								}
								//SUCCESS:
								runOnUiThread(() -> {
									isScreenEnabled = true;
									bNext.setText("DEPOSIT");
									progressBar.setVisibility(View.GONE);
									vAlert.setVisibility(View.VISIBLE);
								});
							}
							//XLM COIN:
							else if (argSymbol.equalsIgnoreCase("XLM")) {
								Objects.addressXLM(this);
								// The fee goes through Stellar.Math.integerS before sending, and
								// the memo is passed with an "id=" prefix.
								String secret = Objects.secretKeyXLM(this);
								String to     = Objects.xlmAddressCelsius(this).split("\\?")[0];
								String memo   = Objects.xlmAddressCelsius(this).split("\\=")[1];
								String fee    = Stellar.Math.integerS(argFee);
								String txResponse = Stellar.send(secret, to, argSending, fee, "id=" + memo);
								if (txResponse == null) {throw new Exception();}
								JSONObject txObj = new JSONObject(txResponse);
								//ERROR:
								if (txObj.has("error")) {
									// Stellar errors are read from the "message" key, while the
									// other branches read "error".
									alert("Transaction Failed", txObj.getString("message"));
									runOnUiThread(() -> {
										isScreenEnabled = true;
										bNext.setText("DEPOSIT");
										progressBar.setVisibility(View.GONE);
									});
									return;
								}
								//SUCCESS:
								runOnUiThread(() -> {
									isScreenEnabled = true;
									bNext.setText("DEPOSIT");
									progressBar.setVisibility(View.GONE);
									vAlert.setVisibility(View.VISIBLE);
								});
							}
							//ERC20 COIN:
							else {
								// Tokens drop the first two characters of argTx before
								// broadcasting.
								JSONObject txObj = Ethereum.broadcastTx(argTx.substring(2));
								if (txObj == null) {throw new Exception();}
								//ERROR:
								if (txObj.has("error")) {
									alert("Transaction Failed", txObj.getString("error"));
									runOnUiThread(() -> {
										isScreenEnabled = true;
										bNext.setText("DEPOSIT");
										progressBar.setVisibility(View.GONE);
									});
									return;
								}
								//SUCCESS:
								runOnUiThread(() -> {
									isScreenEnabled = true;
									bNext.setText("DEPOSIT");
									progressBar.setVisibility(View.GONE);
									vAlert.setVisibility(View.VISIBLE);
								});
							}
						}
					}
					catch (Exception e) {
						// Null responses, JSON parse errors and the XRP rethrow all end here, and
						// the label is restored from argPayment.
						runOnUiThread(() -> {
							alert("Transaction Failed", "Please try again.");
							isScreenEnabled = true;
							bNext.setText(argPayment.equalsIgnoreCase("DEPOSIT") ? "DEPOSIT" : "WITHDRAWAL");
							progressBar.setVisibility(View.GONE);
						});
					}
				});
				break;
			case R.id.bDone:
				// bDone reaches the amount screen through its static activity reference; deposits
				// call onActivityFinish and everything else calls onActivityWithraw, before this
				// screen closes.
				if (argPayment.equalsIgnoreCase("DEPOSIT")) {
					((CelsiusAmountActivity) CelsiusAmountActivity.activity).listener.onActivityFinish();
				}
				else {
					((CelsiusAmountActivity) CelsiusAmountActivity.activity).listener.onActivityWithraw();
				}
				finish();
				break;
		}
	};

}
