/*
 * Lets the user add a wallet entry in one of three ways: pick a listed token from a searchable
 * list, type in a token and choose its token type, or add a native coin from its own panel.
 * setupJSON fills the complete token list (stableJSON) on a worker thread, from the network or
 * from a cached copy. The search watcher narrows the shared jsonArray, and the item click reads
 * entries from it by row. A selection or a manual entry fills the four form fields and the object
 * field; on confirmation these become a wallet record that is inserted into the Database, after
 * which the wallet fragment is notified and the screen finishes. Animated view switches show
 * vBlocker, then hide it after a sleep on a background thread that posts back to the UI thread.
 */
package com.sf.monarch.java.a.Wallet.WalletAddActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.sf.monarch.java.x.API;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.sf.monarch.java.x.Wallets;
import com.util.classes.Anim;
import com.util.classes.Prefs;
import com.util.crypto.BCH;
import com.util.crypto.Cardano;
import com.util.crypto.Litecoin;
import com.util.crypto.Seed;
import com.util.crypto.Stellar;
import com.util.crypto.XRP;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in instance fields, except executorService and jsonArray, which are static.
 * Those two are shared by every instance of this activity and outlive any one of them.
 */
public class WalletAddActivity extends ActivityX
{
	/**
	 * Eight worker threads shared by all instances. Most tasks here only sleep and then post view
	 * changes back with runOnUiThread; setupJSON also runs its network fetch and parsing on this
	 * pool.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(8);
	/**
	 * The token list currently on show, possibly filtered. The item click reads entries from it by
	 * row, so it must match what the list displays. setupJSON and the search watcher replace it
	 * with another array instead of editing it in place.
	 */
	public static JSONArray jsonArray = new JSONArray();
	/**
	 * Built in setupAdapter before setupListView attaches it and before setupJSON's worker calls
	 * notifyDataSetChanged on it.
	 */
	private Adapter adapter;

	private Button bAddTop, bAddGo, bAddBCH, bAddXRP, bAddXLM, bAddLTC, bAddADA, bAddNeo, bAddGas, bSLP, bERC20, buttonBEP20;

	private ImageView iAddress, iName, iSymbol, iDecimal, iExit, iExitInfo;
	private ImageView iExitBCH, iExitGo, iExitXRP, iExitXLM, iExitLTC, iExitADA, iExitNEO, iExitGAS;
	private ListView listView;
	private View vBlocker, vNavi, vBody, vAddress, vName, vSymbol, vDecimal, vGo, vADA, vNEO, vGAS, vBCH, vLTC, vXRP, vXLM, vInfo;
	private View root;
	/**
	 * The complete token list after the os filter; the search watcher restarts from it. init gives
	 * it an empty array, so typing before the load finishes filters nothing instead of failing on
	 * null.
	 */
	private JSONArray stableJSON;
	private EditText eAddress, eName, eSymbol, eDecimal;
	private EditText eSearch;
	private TextView tTitle, tMessage;
	/**
	 * Info panel titles; each index pairs with the same index in messageArray. The info icon
	 * handlers use 0 for address, 1 for name, 2 for symbol and 3 for decimals.
	 */
	private String[] titleArray = {"WHAT IS A CONTRACT ADDRESS?", "WHAT IS THE TOKEN NAME?", "WHAT IS THE TOKEN SYMBOL?", "WHAT IS THE TOKEN DECIMALS?"};
	private String[] messageArray = {"The token’s address is a unique smart contract on the blockchain that defines how the token functions\n\nHaving the correct token address is critical since different tokens may have the same name or symbol. The address is what allows you to differentiate between many tokens with the same name.\n\nWhen you use the search field to find a token, the Monarch app identified the most likely candidate, however it is the user’s responsibility to double-check the token info to confirm that it is the correct token.",
	        "This is pretty straightforward. It’s the name of the token.\n\nJust remember that different tokens may have the same name. It’s always a good idea to check the contract address. to confirm you are adding the correct token.",
	        "The token symbol is the abbreviation by which the token is commonly known in the marketplace or on exchanges (platforms for buying and sellinng cryptocurrencies).\n\nIt is similar to a stock ticker. Most token symbols are 3 to 4 characters long.\n\nExamples would be like BCH for Bitcoin Cash or ETH for Ethereum.",
	        "The decimal value of a token contract defines the number of digits that come after the decimal place when displaying token balances.\n\nThe number of decimal places is set by the distributor of the token, usually based on the purpose and economics of their token.\n\nThis value is normally between 0 to 18."};
	/**
	 * Characters inserted by the previous search text change. The next change's count is compared
	 * with it to decide whether filtering restarts from stableJSON.
	 */
	private int searchCount = 0;
	/**
	 * Token-type flags set by the SLP, ERC20 and BEP20 tabs. The add dialog reads isBEP20 and
	 * isERC20 only when object has no token key; if neither is set, the type falls to SLP.
	 */
	private boolean isBEP20 = false;
	private boolean isERC20 = false;
	private boolean isSLP = false;

	/**
	 * Opened in onCreate and closed in onDestroy. The add handlers read stored wallets from it to
	 * check for duplicates and insert new records into it.
	 */
	private Database database;

	// Hides the info panel after a short delay
	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// new Handler() takes the looper of the thread that calls run, so run must be called
			// on a looper thread, normally the UI thread, for the view changes to land there. The
			// 300 ms delay lets a fade end before the views are set GONE.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					vInfo.setVisibility(View.GONE);
					vBlocker.setVisibility(View.GONE);
				}
			}, 300);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_add);
		portraitMode();

		// Order matters here. init gives stableJSON a value before the search watcher can read it,
		// and the database exists before any add handler runs. The adapter is built before
		// setupListView attaches it, and setupJSON runs last because its worker posts
		// adapter.notifyDataSetChanged.
		init();
		setupDatabase();
		setupLayout();
		setupAdapter();
		setupListView();
		setupJSON();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each return to the foreground sets the window to not resize for the keyboard again.
		// After that, the search field's focus listener switches between this mode and
		// ADJUST_RESIZE.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The database is closed and then nulled, so a second pass through here skips the close.
		if (database != null)
		{
			database.close();
			database = null;
		}
	}

	private void init()
	{
		stableJSON = new JSONArray();
	}

	private void setupDatabase()
	{
		database = new Database(this);
	}

	private void setupLayout()
	{
		// Every button and icon shares onClickListener, which branches on the view id. A view
		// wired here whose id has no case in that switch does nothing when tapped.
		bAddTop = (Button) findViewById(R.id.bAddTop);
		bAddTop.setOnClickListener(onClickListener);

		bAddGo = (Button) findViewById(R.id.bAddGo);
		bAddGo.setOnClickListener(onClickListener);

		bAddBCH = (Button) findViewById(R.id.bAddBCH);
		bAddBCH.setOnClickListener(onClickListener);

		bAddXRP = (Button) findViewById(R.id.bAddXRP);
		bAddXRP.setOnClickListener(onClickListener);

		bAddXLM = (Button) findViewById(R.id.bAddXLM);
		bAddXLM.setOnClickListener(onClickListener);

		bAddLTC = (Button) findViewById(R.id.bAddLTC);
		bAddLTC.setOnClickListener(onClickListener);

		bAddADA = (Button) findViewById(R.id.bAddADA);
		bAddADA.setOnClickListener(onClickListener);

		bAddNeo = (Button) findViewById(R.id.bAddNeo);
		bAddNeo.setOnClickListener(onClickListener);

		bAddGas = (Button) findViewById(R.id.bAddGas);
		bAddGas.setOnClickListener(onClickListener);

		bSLP = (Button) findViewById(R.id.bSLP);
		bSLP.setOnClickListener(onClickListener);

		bERC20 = (Button) findViewById(R.id.bERC20);
		bERC20.setOnClickListener(onClickListener);
		// ERC20 starts highlighted, but isERC20 stays false until the tab is tapped. The styling
		// alone does not set the token type the add dialog uses.
		bERC20.setBackgroundResource(R.drawable.wallet_add_currency_bt_erc20);

		buttonBEP20 = (Button) findViewById(R.id.buttonBEP20);
		buttonBEP20.setOnClickListener(onClickListener);

		eAddress = (EditText) findViewById(R.id.eAddress);

		eName = (EditText) findViewById(R.id.eName);

		eSymbol = (EditText) findViewById(R.id.eSymbol);

		eDecimal = (EditText) findViewById(R.id.eDecimal);
		// Only the digits 0 to 9 can be typed into the decimals field, so a typed value has no
		// sign, point or letter. An empty field is caught by the check in the bAddTop case.
		eDecimal.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

		eSearch = (EditText) findViewById(R.id.eSearch);
		// Touches on the search field go to onTouchListener, which opens the token list; the text
		// watcher then filters that list as the user types.
		eSearch.setOnTouchListener(onTouchListener);
		eSearch.addTextChangedListener(textWatcher);
		// While the search field has focus, the window keeps its size under the keyboard. When
		// another field is being edited, the window resizes to leave room for the keyboard.
		eSearch.setOnFocusChangeListener((v, hasFocus) ->
		{
			if (hasFocus)
			{
				this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			}
			else
			{
				this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		});

		iExit = (ImageView) findViewById(R.id.iExit2);
		iExit.setOnClickListener(onClickListener);

		iExitInfo = (ImageView) findViewById(R.id.iExitInfo);
		iExitInfo.setOnClickListener(onClickListener);

		iExitBCH = (ImageView) findViewById(R.id.iExitBCH);
		iExitBCH.setOnClickListener(onClickListener);

		iExitGo = (ImageView) findViewById(R.id.iExitGo);
		iExitGo.setOnClickListener(onClickListener);

		iExitXRP = (ImageView) findViewById(R.id.iExitXRP);
		iExitXRP.setOnClickListener(onClickListener);

		iExitXLM = (ImageView) findViewById(R.id.iExitXLM);
		iExitXLM.setOnClickListener(onClickListener);

		iExitLTC = (ImageView) findViewById(R.id.iExitLTC);
		iExitLTC.setOnClickListener(onClickListener);

		iExitADA = (ImageView) findViewById(R.id.iExitADA);
		iExitADA.setOnClickListener(onClickListener);

		iExitNEO = (ImageView) findViewById(R.id.iExitNEO);
		iExitNEO.setOnClickListener(onClickListener);

		iExitGAS = (ImageView) findViewById(R.id.iExitGAS);
		iExitGAS.setOnClickListener(onClickListener);

		iAddress = (ImageView) findViewById(R.id.iAddress);
		iAddress.setOnClickListener(onClickListener);

		iName = (ImageView) findViewById(R.id.iName);
		iName.setOnClickListener(onClickListener);

		iSymbol = (ImageView) findViewById(R.id.iSymbol);
		iSymbol.setOnClickListener(onClickListener);

		iDecimal = (ImageView) findViewById(R.id.iDecimal);
		iDecimal.setOnClickListener(onClickListener);

		tTitle = (TextView) findViewById(R.id.tTitle);

		tMessage = (TextView) findViewById(R.id.tMessage);

		root = findViewById(R.id.root);
		// A tap on the background returns from the token list to the form; see the root branch of
		// onTouchListener.
		root.setOnTouchListener(onTouchListener);

		vBlocker = findViewById(R.id.vBlocker);

		vInfo = findViewById(R.id.vInfo);
		// Made clickable so touches stop at the info panel, and its touch listener closes the
		// panel instead of the touch reaching views beneath it.
		vInfo.setClickable(true);
		vInfo.setOnTouchListener(onTouchListener);

		vBody = findViewById(R.id.vBody);

		vAddress = findViewById(R.id.vAddress);

		vName = findViewById(R.id.vName);

		vSymbol = findViewById(R.id.vSymbol);

		vDecimal = findViewById(R.id.vDecimal);

		vBCH = findViewById(R.id.vBCH);

		vLTC = findViewById(R.id.vLTC);

		vXRP = findViewById(R.id.vXRP);

		vXLM = findViewById(R.id.vXLM);

		vGo = findViewById(R.id.vGo);

		vADA = findViewById(R.id.vADA);

		vNEO = findViewById(R.id.vNEO);

		vGAS = findViewById(R.id.vGAS);
	}

	private void setupAdapter()
	{
		adapter = new Adapter(this);
	}

	private void setupListView()
	{
		listView = (ListView) findViewById(R.id.listView);
		// A friction value lower than the default lets a fling travel farther through the token
		// list.
		listView.setFriction(0.0075f);
		View header = getLayoutInflater().inflate(R.layout.activity_wallet_add_header, null);
		// The header becomes row 0 of the list, so each token row's position is one higher than
		// its index in jsonArray.
		listView.addHeaderView(header);
		listView.setAdapter(adapter);

		// The header's inner view is routed to the vHeader case, which opens
		// WalletAddSubmitActivity.
		header.findViewById(R.id.vHeader).setOnClickListener(onClickListener);

		listView.setOnItemClickListener((parent, view, position, id) ->
		{
			// Undoes the header offset. Tapping the first token gives position 1, which becomes
			// index 0 in jsonArray.
			position--;
			try
			{
				// object is kept for the add dialog, which reads its ids and token keys. The
				// fields below are read now, before the delayed clear of the search text replaces
				// jsonArray.
				object = jsonArray.getJSONObject(position);
				Log.e("::_", "WalletAdd object " + object.toString(2));
				// vBlocker is shown for the length of each transition and hidden by a delayed task
				// once the animation has run.
				vBlocker.setVisibility(View.VISIBLE);
				// Focus moves to the search field and the keyboard is hidden, so no form field
				// keeps the keyboard open while a panel or the form appears.
				eSearch.setFocusable(false);
				eSearch.setFocusableInTouchMode(true);
				eSearch.requestFocus();
				hideKeyboard();

				// getString throws if any of these keys is missing. That jumps to the catch, which
				// only logs, and skips the rest of the handler.
				String _name = jsonArray.getJSONObject(position).getString("name");
				String _symbol = jsonArray.getJSONObject(position).getString("symbol");
				String _token = jsonArray.getJSONObject(position).getString("token");
				String _address = jsonArray.getJSONObject(position).getString("contract");
				String _decimals = jsonArray.getJSONObject(position).getString("decimals");

				// A native coin has an empty token value. Requiring both the symbol and an empty
				// token means a token sharing the ticker, for example an SLP token with symbol
				// BCH, goes to the form path below instead of this panel.
				if (_symbol.equalsIgnoreCase("BCH") && _token.isEmpty())
				{
					// Each panel starts one screen height below its place, fully transparent, and
					// slides up to 0 while fading in over 350 ms. The worker sleeps 400 ms, past
					// the end of the animation, before hiding the blocker.
					vBCH.setTranslationY(screenHeight());
					vBCH.setAlpha(0);
					vBCH.setVisibility(View.VISIBLE);
					Anim.translationYWithFade(vBCH, 1, 0, 350);
					AsyncTask.execute(() ->
					{
						sleep(400);
						runOnUiThread(() ->
						{
							vBlocker.setVisibility(View.GONE);
						});
					});
				}
				else if (_symbol.equalsIgnoreCase("LTC") && _token.isEmpty())
				{
					vLTC.setTranslationY(screenHeight());
					vLTC.setAlpha(0);
					vLTC.setVisibility(View.VISIBLE);
					Anim.translationYWithFade(vLTC, 1, 0, 350);
					AsyncTask.execute(() ->
					{
						sleep(400);
						runOnUiThread(() ->
						{
							vBlocker.setVisibility(View.GONE);
						});
					});
				}
				else if (_symbol.equalsIgnoreCase("GO") && _token.isEmpty())
				{
					vGo.setTranslationY(screenHeight());
					vGo.setVisibility(View.VISIBLE);
					vGo.setAlpha(0);
					Anim.translationYWithFade(vGo, 1, 0, 350);
					AsyncTask.execute(() ->
					{
						sleep(400);
						runOnUiThread(() ->
						{
							vBlocker.setVisibility(View.GONE);
						});
					});
				}
				else if (_symbol.equalsIgnoreCase("XRP") && _token.isEmpty())
				{
					vXRP.setTranslationY(screenHeight());
					vXRP.setVisibility(View.VISIBLE);
					vXRP.setAlpha(0);
					Anim.translationYWithFade(vXRP, 1, 0, 350);
					// executorService.submit and AsyncTask.execute are used the same way in these
					// branches. Each only runs the sleep off the UI thread, and the view change is
					// posted back with runOnUiThread.
					executorService.submit(() ->
					{
						sleep(400);
						runOnUiThread(() ->
						{
							vBlocker.setVisibility(View.GONE);
						});
					});
				}
				else if (_symbol.equalsIgnoreCase("XLM") && _token.isEmpty())
				{
					vXLM.setTranslationY(screenHeight());
					vXLM.setVisibility(View.VISIBLE);
					vXLM.setAlpha(0);
					Anim.translationYWithFade(vXLM, 1, 0, 350);
					executorService.submit(() ->
					{
						sleep(400);
						runOnUiThread(() ->
						{
							vBlocker.setVisibility(View.GONE);
						});
					});
				}
				else if (_symbol.equalsIgnoreCase("ADA") && _token.isEmpty())
				{
					vADA.setTranslationY(screenHeight());
					vADA.setVisibility(View.VISIBLE);
					vADA.setAlpha(0);
					Anim.translationYWithFade(vADA, 1, 0, 350);
					executorService.submit(() ->
					{
						sleep(400);
						runOnUiThread(() ->
						{
							vBlocker.setVisibility(View.GONE);
						});
					});
				}
				else if (_symbol.equalsIgnoreCase("NEO") && _address.equalsIgnoreCase("c56f33fc6ecfcd0c225c4ab356fee59390af8560be0e930faebe74a6daff7c9b"))
				{
					vNEO.setTranslationY(screenHeight());
					vNEO.setVisibility(View.VISIBLE);
					vNEO.setAlpha(0);
					Anim.translationYWithFade(vNEO, 1, 0, 350);
					executorService.submit(() ->
					{
						sleep(400);
						runOnUiThread(() ->
						{
							vBlocker.setVisibility(View.GONE);
						});
					});
				}
				else if (_symbol.equalsIgnoreCase("GAS") && _address.equalsIgnoreCase("602c79718b16e442de58778e148d0b1084e3b2dffd5de6b7b16cee7969282de7"))
				{
					vGAS.setTranslationY(screenHeight());
					vGAS.setVisibility(View.VISIBLE);
					vGAS.setAlpha(0);
					Anim.translationYWithFade(vGAS, 1, 0, 350);
					executorService.submit(() ->
					{
						sleep(400);
						runOnUiThread(() ->
						{
							vBlocker.setVisibility(View.GONE);
						});
					});
				}

				else
				{
					// The token-type buttons are restyled to match the entry. SLP and BEP20 are
					// matched by name, ignoring case, and any other value shows as ERC20. Only the
					// look changes: the flags keep their values, and the add dialog takes the type
					// from object's token key.
					if(_token.equalsIgnoreCase("SLP"))
					{
                        bSLP.setBackgroundResource(R.drawable.wallet_add_currency_bt_slp);
                        bERC20.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                        buttonBEP20.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                    }
					else if(_token.equalsIgnoreCase("BEP20"))
                    {
                        bSLP.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                        bERC20.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                        buttonBEP20.setBackgroundResource(R.drawable.crypto_layer_bnb);
                    }
					else
                    {
                        bERC20.setBackgroundResource(R.drawable.wallet_add_currency_bt_erc20);
                        bSLP.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                        buttonBEP20.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                    }

					// The form is filled from the entry, and the user can still edit it. The add
					// dialog reads name, symbol, address and decimals from these fields, not from
					// the entry.
					eAddress.setText(_address);
					eName.setText(_name);
					eSymbol.setText(_symbol);
					eDecimal.setText(_decimals);

					vBody.setVisibility(View.VISIBLE);
					Anim.fade(this, vBody, 0, 1, 250, 0);
					Anim.fade(this, listView, 1, 0, 300, 0);
					// After 250 ms the search text is cleared. That fires the text watcher with
					// before > 0, which resets jsonArray to stableJSON and filters it by the empty
					// string. Every name contains the empty string, so the list is full the next
					// time it opens.
					AsyncTask.execute(() ->
					{
						sleep(250);
						runOnUiThread(() ->
						{
							eSearch.setText("");
							bAddTop.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
							listView.setVisibility(View.GONE);
							vBlocker.setVisibility(View.GONE);
						});
					});
				}
			}
			catch (Exception e)
			{
				Log.e("::_WalletAdd", "onItemClick exception " + e.getMessage());
			}
		});
	}

	private void setupJSON()
	{
		// Runs on the shared pool so the network call stays off the UI thread. Each path that gets
		// data ends by swapping jsonArray and notifying the adapter together on the UI thread.
		executorService.submit(() ->
		{
			try
			{
				// WalletAdd.isUpdated decides between fetching the list again and parsing the
				// cached string from Objects.tokens.
				if (!WalletAdd.isUpdated)
				{
					String json = API.get(API.tokens);
					if (json != null)
					{
						// The response must be an object with a tokens array. A missing key, or an
						// entry without an int os, throws and falls through to the cached copy.
						JSONArray array = new JSONObject(json).getJSONArray("tokens");
						JSONArray arrayTemp = new JSONArray();

						for (int i = 0; i < array.length(); i++)
						{
							JSONObject object = array.getJSONObject(i);
							int os = object.getInt("os");
							// Only entries whose os is 0 or 2 are kept. For example, a list with
							// os values 0, 1 and 2 keeps the first and third entries.
							if (os == 0 || os == 2)
								arrayTemp.put(object);
						}
						// The filtered list is saved under mw_tokens before WalletAdd.start()
						// runs, and before the screen's list is replaced.
						Prefs.set(this, "mw_tokens", arrayTemp.toString());
						WalletAdd.start();
						stableJSON = arrayTemp;
						// Both fields point at the same array here. Filtering always builds a new
						// array and never changes this one, so stableJSON stays the complete list.
						// The list is swapped and notifyDataSetChanged called on the UI thread, in
						// one step, so a layout pass never sees the new list unannounced.
						runOnUiThread(() -> { jsonArray = arrayTemp; adapter.notifyDataSetChanged(); });
					}
					else
					{
						// A null response is turned into an exception, so it reaches the same
						// cached-copy fallback as a parse failure.
						throw new Exception();
					}
				}
				else
				{
					stableJSON = new JSONArray(Objects.tokens(this));
					runOnUiThread(() -> { jsonArray = stableJSON; adapter.notifyDataSetChanged(); });
				}
			}
			catch (Exception e)
			{
				// Fallback: parse the cached string if one exists. If it is absent or does not
				// parse, stableJSON and the list keep whatever they held, which is an empty array
				// on a first load.
				if (Objects.tokens(this) != null)
				{
					try
					{
						stableJSON = new JSONArray(Objects.tokens(this));
						runOnUiThread(() -> { jsonArray = stableJSON; adapter.notifyDataSetChanged(); });
					}
					catch (Exception e1)
					{
					}
				}
			}
		});
	}

	/**
	 * Runs on every edit of the search field, including the setText("") calls elsewhere in this
	 * class. Those calls reset the list to the full stableJSON.
	 */
	TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void onTextChanged(CharSequence inputText, int start, int before, int count)
		{
			try
			{
				// count is the number of characters inserted by this one change, not the text
				// length. When it drops below the previous change's count, as with a deletion
				// where count is 0, or when any character is removed (before > 0), filtering
				// restarts from the full stableJSON. Otherwise it narrows the already filtered
				// jsonArray. Typing "e" then "t" gives counts 1 and
				// 1, so "et" filters the "e" results. Deleting the "t" gives count 0 < 1, so "e"
				// is matched against the full list again.
				if (searchCount > count || before > 0)
				{
					searchCount = count;
					jsonArray = stableJSON;
				}

				JSONArray arrayRaw = new JSONArray();

				// If an entry lacks a name or symbol string, getString throws before jsonArray is
				// reassigned. The filtered result is then dropped and the adapter is not notified
				// for that change.
				for (int x = 0; x < jsonArray.length(); x++)
				{
					String _symbol = jsonArray.getJSONObject(x).getString("symbol").toLowerCase();
					// Matching is a case-insensitive substring test on name or symbol. For
					// example, "eth" keeps an entry with symbol ETH and also one named Tether. An
					// empty input keeps every entry.
					if (jsonArray.getJSONObject(x).getString("name").toLowerCase().contains(inputText.toString().toLowerCase()) || _symbol.contains(inputText.toString().toLowerCase()))
					{
						arrayRaw.put(jsonArray.getJSONObject(x));
					}
				}

				jsonArray = arrayRaw;
				// TextWatcher callbacks arrive on the UI thread, so the swap and the notify happen
				// together on the thread the list draws on.
				adapter.notifyDataSetChanged();

				searchCount = count;
			}
			catch (Exception e)
			{
				Log.e("::_WalletAdd", "textWatcher exception " + e.toString());
			}
		}
	};

	/**
	 * One listener serves the search field, the info panel and the root view. It tells them apart
	 * by identity, and its return value decides whether the view's own touch handling still runs.
	 */
	View.OnTouchListener onTouchListener = (v, event) ->
	{
		// When the finger lifts in the search field, the token list opens unless it is already
		// showing. Both paths return false, so the EditText still handles the touch itself and can
		// take focus and raise its keyboard.
		if (v == eSearch && event.getAction() == MotionEvent.ACTION_UP)
		{
			if (listView.getVisibility() == View.VISIBLE)
			{
				return false;
			}
			vBlocker.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			// The body fades out over 250 ms while the list fades in over 300 ms. vBody is set
			// GONE only after 500 ms, once both fades have finished.
			Anim.fade(this, vBody, 1, 0, 250, 0);
			Anim.fade(this, listView, 0, 1, 300, 0);
			AsyncTask.execute(() ->
			{
				this.sleep(500);
				runOnUiThread(() ->
				{
					vBlocker.setVisibility(View.GONE);
					vBody.setVisibility(View.GONE);
				});
			});
			return false;
		}

		// A touch anywhere on the info panel fades it from 0.9 to 0 and hides it after 400 ms.
		// Returning true consumes the touch, so nothing beneath the panel reacts.
		if (v == vInfo && event.getAction() == MotionEvent.ACTION_DOWN)
		{
			vBlocker.setVisibility(View.VISIBLE);
			Anim.fade(this, vInfo, 0.9f, 0, 250, 0);
			AsyncTask.execute(() ->
			{
				this.sleep(400);
				runOnUiThread(() ->
				{
					vInfo.setVisibility(View.GONE);
					vBlocker.setVisibility(View.GONE);
				});
			});
			return true;
		}

		// A tap on the background always hides the keyboard. If the list is open, the form comes
		// back. If the form is already showing, false lets the touch continue as usual.
		if (v == root && event.getAction() == MotionEvent.ACTION_DOWN)
		{
			hideKeyboard();
			if (vBody.getVisibility() == View.VISIBLE)
			{
				return false;
			}
			vBlocker.setVisibility(View.VISIBLE);
			hideKeyboard();
			eSearch.clearFocus();
			vBody.setVisibility(View.VISIBLE);
			Anim.fade(this, vBody, 0, 1, 250, 0);
			Anim.fade(this, listView, 1, 0, 300, 0);
			AsyncTask.execute(() ->
			{
				this.sleep(400);
				runOnUiThread(() ->
				{
					listView.setVisibility(View.GONE);
					vBlocker.setVisibility(View.GONE);
				});
			});
			return true;
		}

		return false;
	};

	/**
	 * Confirm listener for the add-token dialog. Both of its buttons use it, but only the positive
	 * button does anything.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				try
				{
					Log.e("::_" , "add token obj " + object.toString(2));
					String _name = eName.getText().toString();
					String _symbol = eSymbol.getText().toString();
					// The token type comes from object when it has a token key, which is the case
					// after a list selection. Otherwise the flags decide: isBEP20 gives BEP20,
					// then isERC20 gives ERC20, and anything else gives SLP.
					String _token = (object.has("token")) ? object.getString("token") : isBEP20 ? "BEP20" : isERC20 ? "ERC20" : "SLP";
					String _address = eAddress.getText().toString();
					String _decimals = eDecimal.getText().toString();

					// object must carry an ids key. When no list entry was chosen, or a tab tap
					// reset object, getString throws here; the catch logs, and nothing is inserted
					// or finished. The fixed string arguments are passed as given.
					JSONObject objectAdd = Wallets.Add.coin(object.getString("ids"), _name, _symbol, "0.00", "0.00", "0.0", _token, _address, _decimals);

					JSONArray array = new JSONArray();
					array.put(objectAdd);
					// insertWallets takes an array, so the single record is wrapped in one.
					database.insertWallets(array);

					// The wallet screen is reached through the static MainActivityJ.activity. If
					// no fragment is tagged WalletFragment, the notice is skipped but the record
					// stays saved.
					Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
					if (fragment != null)
					{
						((WalletFragmentJ) fragment).listener.tokenAdded();
					}

					// finish runs only after the insert and the notice succeed. An exception
					// anywhere above leaves this screen open.
					finish();
				}
				catch (Exception e)
				{
					Log.e("::_WalletAddActivity", "alert positive exception " + e.getMessage());
				}
			}
		}
	};

	/**
	 * Holds the entry chosen from the list, or an empty object after a type tab reset; the add
	 * dialog reads its ids and token keys. It is declared below its first use, which is legal
	 * because the listeners read it only when they run.
	 */
	private JSONObject object = new JSONObject();
	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Cases are keyed on the id of the tapped view. An id needs its view wired in
			// setupLayout, or in the list header, for its case to run.
			switch (v.getId())
			{
				case R.id.bSLP:
				    {
				        // The flags change before the emptiness check, so they follow the last tab
				        // tapped even if the user answers No in the dialog below.
				        isBEP20 = false;
				        isERC20 = false;
				        isSLP = true;

				        // With all four fields empty there is nothing to lose, so the tab switches
				        // at once. Otherwise the user is asked first, because switching clears the
				        // fields.
				        if(eAddress.getText().toString().isEmpty() && eName.getText().toString().isEmpty() && eSymbol.getText().toString().isEmpty() && eDecimal.getText().toString().isEmpty())
                        {

                            bSLP.setBackgroundResource(R.drawable.wallet_add_currency_bt_slp);
                            bERC20.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                            buttonBEP20.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                            bAddTop.setBackgroundResource(R.drawable.solid_49434c_rounded);

                            eAddress.setText("");
                            eName.setText("");
                            eSymbol.setText("");
                            eDecimal.setText("");
                            // Resetting object drops any list selection. The add dialog then takes
                            // the type from the flags, and the ids key is gone.
                            object = new JSONObject();
                        }
				        else
                        {
                            AlertDialog.Builder builder10 = alertBuilder();
                            builder10.setTitle("Alert");
                            builder10.setMessage("Before switching to SLP Token tab, all data entered in text fields will be cleared.\n\nContinue?");
                            builder10.setPositiveButton("Yes", (dialog, which) ->
                            {
                                bSLP.setBackgroundResource(R.drawable.wallet_add_currency_bt_slp);
                                bERC20.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                                buttonBEP20.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                                bAddTop.setBackgroundResource(R.drawable.solid_49434c_rounded);

                                eAddress.setText("");
                                eName.setText("");
                                eSymbol.setText("");
                                eDecimal.setText("");
                                object = new JSONObject();
                            });
                            builder10.setNegativeButton("No", (dialog, which) ->
                            {

                            });
                            // The width is set after show(), once the dialog window exists, to 90%
                            // of the screen width; on a 1080 px wide screen that is 972 px.
                            AlertDialog dialog = builder10.show();
                            Window window = dialog.getWindow();
                            window.setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                        }
                    }
                    break;
				case R.id.bERC20:
				    {
                        isBEP20 = false;
                        isERC20 = true;
                        isSLP = false;

                        if(eAddress.getText().toString().isEmpty() && eName.getText().toString().isEmpty() && eSymbol.getText().toString().isEmpty() && eDecimal.getText().toString().isEmpty())
                        {
                            bSLP.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                            bERC20.setBackgroundResource(R.drawable.wallet_add_currency_bt_erc20);
                            buttonBEP20.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                            bAddTop.setBackgroundResource(R.drawable.solid_49434c_rounded);

                            eAddress.setText("");
                            eName.setText("");
                            eSymbol.setText("");
                            eDecimal.setText("");
                            object = new JSONObject();
                        }
                        else
                        {
                            AlertDialog.Builder builder10 = alertBuilder();
                            builder10.setTitle("Alert");
                            builder10.setMessage("Before switching to ERC20 Token tab, all data entered in text fields will be cleared.\n\nContinue?");
                            builder10.setPositiveButton("Yes", (dialog, which) ->
                            {
                                bSLP.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                                bERC20.setBackgroundResource(R.drawable.wallet_add_currency_bt_erc20);
                                buttonBEP20.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                                bAddTop.setBackgroundResource(R.drawable.solid_49434c_rounded);

                                eAddress.setText("");
                                eName.setText("");
                                eSymbol.setText("");
                                eDecimal.setText("");
                                object = new JSONObject();
                            });
                            builder10.setNegativeButton("No", (dialog, which) ->
                            {

                            });
                            AlertDialog dialog = builder10.show();
                            Window window = dialog.getWindow();
                            window.setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                        }
                    }
                    break;
				case R.id.buttonBEP20:
				    {
                        isBEP20 = true;
                        isERC20 = false;
                        isSLP = false;

                        if(eAddress.getText().toString().isEmpty() && eName.getText().toString().isEmpty() && eSymbol.getText().toString().isEmpty() && eDecimal.getText().toString().isEmpty())
                        {
                            bSLP.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                            bERC20.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                            buttonBEP20.setBackgroundResource(R.drawable.crypto_layer_bnb);
                            bAddTop.setBackgroundResource(R.drawable.solid_49434c_rounded);

                            eAddress.setText("");
                            eName.setText("");
                            eSymbol.setText("");
                            eDecimal.setText("");
                            object = new JSONObject();
                        }
                        else
                        {
                            AlertDialog.Builder builder10 = alertBuilder();
                            builder10.setTitle("Alert");
                            builder10.setMessage("Before switching to BEP20 Token tab, all data entered in text fields will be cleared.\n\nContinue?");
                            builder10.setPositiveButton("Yes", (dialog, which) ->
                            {
                                bSLP.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                                bERC20.setBackgroundResource(R.drawable.view_r4_a40_c000000);
                                buttonBEP20.setBackgroundResource(R.drawable.crypto_layer_bnb);
                                bAddTop.setBackgroundResource(R.drawable.solid_49434c_rounded);

                                eAddress.setText("");
                                eName.setText("");
                                eSymbol.setText("");
                                eDecimal.setText("");
                                object = new JSONObject();
                            });
                            builder10.setNegativeButton("No", (dialog, which) ->
                            {

                            });
                            AlertDialog dialog = builder10.show();
                            Window window = dialog.getWindow();
                            window.setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                        }
                    }
					break;
                case R.id.bAddTop:
                   {
                       try
                       {
						   stopExtraClick(bAddTop, 300);
						   boolean none_address = eAddress.getText().toString().isEmpty();
						   boolean none_name = eName.getText().toString().isEmpty();
						   boolean none_symbol = eSymbol.getText().toString().isEmpty();
						   boolean none_decimal = eDecimal.getText().toString().isEmpty();

						   // All four fields are required. Any empty one stops the add with an
						   // alert and no dialog.
						   if(none_address || none_name || none_symbol || none_decimal)
						   {
							   alert("Alert" , "Please fill out all text fields before adding a new token.");
						   }
                           else
						   {
							   // Contracts are compared ignoring case, so an address that differs
							   // from a stored one only in letter case counts as present. Native
							   // coins are stored with an empty contract, and the entered address
							   // is non-empty here, so they never match.
							   JSONArray walletAdd = database.getWallets();
							   for(int i = 0; i < walletAdd.length(); i++)
							   {
								   String contract = walletAdd.getJSONObject(i).getString("contract");
								   if(contract.equalsIgnoreCase(eAddress.getText().toString()))
								   {
									   alert("Currency Exists" , "The currency you are tyring to add is already on your list of wallets please choose another.");
									   return;
								   }
							   }

							   AlertDialog.Builder builder3 = alertBuilder();
							   builder3.setTitle("Add New Token");
							   builder3.setMessage("Please confirm information is correct before saving.");
							   // Both buttons use dialogClickListener, which acts only on
							   // BUTTON_POSITIVE.
							   builder3.setPositiveButton("Yes", dialogClickListener);
							   builder3.setNegativeButton("No", dialogClickListener);
							   AlertDialog dialog = builder3.show();
							   Window window = dialog.getWindow();
							   window.setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
						   }
                       }
                       catch (Exception e)
                       {
                       }
                   }
                   break;
				case R.id.bAddXLM:
				    {
                        // The native coin cases share one shape. Confirm, check stored wallets for
                        // the symbol with an empty contract, insert a record with empty token and
                        // contract, create keys where that coin has a key step, notify the wallet
                        // screen, and finish.
                        AlertDialog.Builder builder2 = alertBuilder();
                        builder2.setTitle("Add XLM");
                        builder2.setMessage("By clicking yes your wallets will be updated with new currency chosen?\n\nContinue?");
                        builder2.setPositiveButton("Yes", (dialog, which) ->
                        {
                            try
                            {
                                JSONArray walletAdd = database.getWallets();
                                for (int i = 0; i < walletAdd.length(); i++)
                                {
                                    String sym = walletAdd.getJSONObject(i).getString("symbol");
                                    String contract = walletAdd.getJSONObject(i).getString("contract");

                                    // Only a stored XLM with an empty contract blocks the add; a
                                    // token with the same symbol and a contract does not.
                                    if (sym.equalsIgnoreCase("XLM") && contract.isEmpty())
                                    {
                                        alert("Currency Exists", "The currency you are tyring to add is already on your list of wallets please choose another.");
                                        return;
                                    }
                                }

                                // The last argument is the decimals string, in the same position
                                // as _decimals in the token add dialog.
                                JSONObject objWallet = Wallets.Add.coin("stellar", "Stellar", "XLM", "0.00", "0.00", "0.0", "", "", "7");
                                JSONArray array = new JSONArray();
                                array.put(objWallet);
                                database.insertWallets(array);

                                // Keys are made from Seed.seed only when no XLM address is stored.
                                // The record is inserted first, so an exception here leaves the
                                // record saved but skips the notice and finish.
                                if (Objects.addressXLM(WalletAddActivity.this) == null)
                                {
                                    Stellar.keys(Seed.seed);
                                }

                                Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                                if (fragment != null)
                                {
                                    ((WalletFragmentJ) fragment).listener.tokenAdded();
                                }

                                finish();
                            }
                            catch (Exception e)
                            {
                                Log.e("", "::_ bAddGo Exception " + e.toString());
                            }
                        });
                        // A null listener means No only dismisses the dialog.
                        builder2.setNegativeButton("No", null);

                        AlertDialog dialog = builder2.show();
                        Window window = dialog.getWindow();
                        window.setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                    break;
				case R.id.bAddNeo:
				    {
                        AlertDialog.Builder builder2 = alertBuilder();
                        builder2.setTitle("Add NEO");
                        builder2.setMessage("By clicking yes your wallets will be updated with new currency chosen?\n\nContinue?");
                        builder2.setPositiveButton("Yes", (dialog, which) ->
                        {
                            try
                            {
                                // Presence is checked with isInWallet, by symbol and the fixed
                                // contract string, instead of scanning getWallets. This case has
                                // no key step.
                                if(database.isInWallet("NEO", "c56f33fc6ecfcd0c225c4ab356fee59390af8560be0e930faebe74a6daff7c9b"))
                                {
                                    alert("Currency Exists", "The currency you are tyring to add is already on your list of wallets please choose another.");
                                }
                                else
                                {
                                    JSONObject objWallet = Wallets.Add.coin("neo", "NEO", "NEO", "0.00", "0.00", "0.0", "", "", "0");
                                    JSONArray array = new JSONArray();
                                    array.put(objWallet);
                                    database.insertWallets(array);

                                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                                    if (fragment != null)
                                    {
                                        ((WalletFragmentJ) fragment).listener.tokenAdded();
                                    }

                                    finish();
                                }
                            }
                            catch (Exception e)
                            {
                                Log.e("WalletAddActivity", "bAdd NEO exception " + e.toString());
                            }
                        });
                        builder2.setNegativeButton("No", null);

                        AlertDialog dialog = builder2.show();
                        Window window = dialog.getWindow();
                        window.setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                    break;
				case R.id.bAddGas:
				    {
                        AlertDialog.Builder builder2 = alertBuilder();
                        builder2.setTitle("Add GAS");
                        builder2.setMessage("By clicking yes your wallets will be updated with new currency chosen?\n\nContinue?");
                        builder2.setPositiveButton("Yes", (dialog, which) ->
                        {
                            try
                            {
                                // Same check as the NEO case, with GAS and its own fixed contract
                                // string; there is no key step here either.
                                if(database.isInWallet("GAS", "602c79718b16e442de58778e148d0b1084e3b2dffd5de6b7b16cee7969282de7"))
                                {
                                    alert("Currency Exists", "The currency you are tyring to add is already on your list of wallets please choose another.");
                                }
                                else
                                {
                                    JSONObject objWallet = Wallets.Add.coin("gas", "GAS", "GAS", "0.00", "0.00", "0.0", "", "", "8");
                                    JSONArray array = new JSONArray();
                                    array.put(objWallet);
                                    database.insertWallets(array);

                                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                                    if (fragment != null)
                                    {
                                        ((WalletFragmentJ) fragment).listener.tokenAdded();
                                    }

                                    finish();
                                }
                            }
                            catch (Exception e)
                            {
                                Log.e("WalletAddActivity", "bAddADA ADA exception " + e.toString());
                            }
                        });
                        builder2.setNegativeButton("No", null);

                        AlertDialog dialog = builder2.show();
                        Window window = dialog.getWindow();
                        window.setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                    break;
				case R.id.bAddADA:
				    {
                        AlertDialog.Builder builder2 = alertBuilder();
                        builder2.setTitle("Add ADA");
                        builder2.setMessage("By clicking yes your wallets will be updated with new currency chosen?\n\nContinue?");
                        builder2.setPositiveButton("Yes", (dialog, which) ->
                        {
                            try
                            {
                                JSONArray walletAdd = database.getWallets();
                                for (int i = 0; i < walletAdd.length(); i++)
                                {
                                    String sym = walletAdd.getJSONObject(i).getString("symbol");
                                    String contract = walletAdd.getJSONObject(i).getString("contract");

                                    if (sym.equalsIgnoreCase("ADA") && contract.isEmpty())
                                    {
                                        alert("Currency Exists", "The currency you are tyring to add is already on your list of wallets please choose another.");
                                        return;
                                    }
                                }

                                JSONObject objWallet = Wallets.Add.coin("cardano", "Cardano", "ADA", "0.00", "0.00", "0.0", "", "", "6");
                                JSONArray array = new JSONArray();
                                array.put(objWallet);
                                database.insertWallets(array);

                                // Cardano keys are made from this activity instead of from
                                // Seed.seed, and only when no ADA address is stored.
                                if (Objects.addressADA(WalletAddActivity.this) == null)
                                {
                                    Cardano.keys(WalletAddActivity.this);
                                }

                                Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                                if (fragment != null)
                                {
                                    ((WalletFragmentJ) fragment).listener.tokenAdded();
                                }

                                finish();
                            }
                            catch (Exception e)
                            {
                                Log.e("WalletAddActivity", "bAddADA ADA exception " + e.toString());
                            }
                        });
                        builder2.setNegativeButton("No", null);

                        AlertDialog dialog = builder2.show();
                        Window window = dialog.getWindow();
                        window.setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                    break;
				case R.id.bAddLTC:
				    {
                        AlertDialog.Builder builder2 = alertBuilder();
                        builder2.setTitle("Add LTC");
                        builder2.setMessage("By clicking yes your wallets will be updated with new currency chosen?\n\nContinue?");
                        builder2.setPositiveButton("Yes", (dialog, which) ->
                        {
                            try
                            {
                                JSONArray walletAdd = database.getWallets();
                                for (int i = 0; i < walletAdd.length(); i++)
                                {
                                    String sym = walletAdd.getJSONObject(i).getString("symbol");
                                    String contract = walletAdd.getJSONObject(i).getString("contract");

                                    if (sym.equalsIgnoreCase("LTC") && contract.isEmpty())
                                    {
                                        alert("Currency Exists", "The currency you are tyring to add is already on your list of wallets please choose another.");
                                        return;
                                    }
                                }

                                JSONObject objWallet = Wallets.Add.coin("litecoin", "Litecoin", "LTC", "0.00", "0.00", "0.0", "", "", "8");
                                JSONArray array = new JSONArray();
                                array.put(objWallet);
                                database.insertWallets(array);


                                // Same order as the XLM case: the record is inserted first, then
                                // Litecoin keys are made from Seed.seed only if no LTC address is
                                // stored.
                                if (Objects.addressLTC(WalletAddActivity.this) == null)
                                {
                                    Litecoin.keys(Seed.seed);
                                }

                                Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                                if (fragment != null)
                                {
                                    ((WalletFragmentJ) fragment).listener.tokenAdded();
                                }

                                finish();
                            }
                            catch (Exception e)
                            {
                                Log.e("", "::_ bAddGo Exception " + e.toString());
                            }
                        });
                        builder2.setNegativeButton("No", null);

                        AlertDialog dialog = builder2.show();
                        Window window = dialog.getWindow();
                        window.setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                    break;
				case R.id.bAddXRP:
				    {
                        AlertDialog.Builder builder2 = alertBuilder();
                        builder2.setTitle("Add XRP");
                        builder2.setMessage("By clicking yes your wallets will be updated with new currency chosen?\n\nContinue?");
                        builder2.setPositiveButton("Yes", (dialog, which) ->
                        {
                            try
                            {
                                JSONArray walletAdd = database.getWallets();
                                for (int i = 0; i < walletAdd.length(); i++)
                                {
                                    String sym = walletAdd.getJSONObject(i).getString("symbol");
                                    String contract = walletAdd.getJSONObject(i).getString("contract");

                                    if (sym.equalsIgnoreCase("XRP") && contract.isEmpty())
                                    {
                                        alert("Currency Exists", "The currency you are tyring to add is already on your list of wallets please choose another.");
                                        return;
                                    }
                                }

                                JSONObject objWallet = Wallets.Add.coin("ripple", "XRP", "XRP", "0.00", "0.00", "0.0", "", "", "6");
                                JSONArray array = new JSONArray();
                                array.put(objWallet);
                                database.insertWallets(array);

                                // XRP keys are made from Seed.seed only when no XRP address is
                                // stored, after the record is already inserted.
                                if (Objects.addressXRP(WalletAddActivity.this) == null)
                                {
                                    XRP.keys(Seed.seed);
                                }

                                Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                                if (fragment != null)
                                {
                                    ((WalletFragmentJ) fragment).listener.tokenAdded();
                                }

                                finish();
                            }
                            catch (Exception e)
                            {
                                Log.e("", "::_ bAddGo Exception " + e.toString());
                            }
                        });
                        builder2.setNegativeButton("No", null);

                        AlertDialog dialog = builder2.show();
                        Window window = dialog.getWindow();
                        window.setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                    break;
				case R.id.bAddBCH:
				    {
                        AlertDialog.Builder builder2 = alertBuilder();
                        builder2.setTitle("Add Bitcoin Cash");
                        builder2.setMessage("By clicking yes your wallets will be updated with new currency chosen?\n\nContinue?");
                        builder2.setPositiveButton("Yes", (dialog, which) ->
                        {
                            try
                            {
                                JSONArray walletAdd = database.getWallets();
                                for (int i = 0; i < walletAdd.length(); i++)
                                {
                                    String sym = walletAdd.getJSONObject(i).getString("symbol");
                                    String contract = walletAdd.getJSONObject(i).getString("contract");

                                    if (sym.equalsIgnoreCase("BCH") && contract.isEmpty())
                                    {
                                        alert("Currency Exists", "The currency you are tyring to add is already on your list of wallets please choose another.");
                                        return;
                                    }
                                }

                                JSONObject objWallet = Wallets.Add.coin("bitcoin-cash", "Bitcoin Cash", "BCH", "0.00", "0.00", "0.0", "", "", "8");
                                JSONArray array = new JSONArray();
                                array.put(objWallet);
                                database.insertWallets(array);

                                // BCH keys follow the same rule: made from Seed.seed after the
                                // insert, and only when no BCH address is stored.
                                if (Objects.addressBCH(WalletAddActivity.this) == null)
                                {
                                    BCH.keys(Seed.seed);
                                }

                                Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                                if (fragment != null)
                                {
                                    ((WalletFragmentJ) fragment).listener.tokenAdded();
                                }

                                finish();
                            }
                            catch (Exception e)
                            {
                                Log.e("::_WalletAddActivity", "Add BCH exception " + e.toString());
                            }
                        });
                        builder2.setNegativeButton("No", null);

                        AlertDialog dialog = builder2.show();
                        Window window = dialog.getWindow();
                        window.setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                    break;
                case R.id.bAddGo:
                    {
                        AlertDialog.Builder builder2 = alertBuilder();
                        builder2.setTitle("Add Go Coin");
                        builder2.setMessage("By clicking yes your wallets will be updated with new currency chosen?\n\nContinue?");
                        builder2.setPositiveButton("Yes", (dialog, which) ->
                        {
                            try
                            {
                                JSONArray walletAdd = database.getWallets();
                                for(int i = 0; i < walletAdd.length(); i++)
                                {
                                    String symbol = walletAdd.getJSONObject(i).getString("symbol");
                                    String contract = walletAdd.getJSONObject(i).getString("contract");

                                    if(symbol.equalsIgnoreCase("GO") && contract.isEmpty())
                                    {
                                        alert("Currency Exists" , "The currency you are tyring to add is already on your list of wallets please choose another.");
                                        return;
                                    }
                                }

                                // GO has no key step; only the record is added.
                                JSONObject objWallet = Wallets.Add.coin("gochain", "GoChain", "GO", "0.00", "0.00", "0.0", "", "", "18");

                                JSONArray array = new JSONArray();
                                array.put(objWallet);
                                database.insertWallets(array);

                                Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                                if (fragment != null)
                                {
                                    ((WalletFragmentJ) fragment).listener.tokenAdded();
                                }

                                finish();
                            }
                            catch (Exception e)
                            {
                                Log.e("", "::_ bAddGo Exception " + e.toString());
                            }
                        });
                        builder2.setNegativeButton("No", null);

                        AlertDialog dialog = builder2.show();
                        Window window = dialog.getWindow();
                        window.setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                    break;
                case R.id.vNavi:
                    {
                        // Clears the form and switches from the list to it. The list fades out
                        // over 300 ms. After 250 ms the body and its four rows fade in over 200 ms
                        // each, with delays of 100, 110, 120 and 130 ms, so they appear one after
                        // another.
                        vBlocker.setVisibility(View.VISIBLE);
                        eSearch.setFocusable(false);
                        eSearch.setFocusableInTouchMode(true);
                        eSearch.requestFocus();
                        hideKeyboard();
                        eAddress.setText("");
                        eName.setText("");
                        eSymbol.setText("");
                        eDecimal.setText("");
                        Anim.fade(WalletAddActivity.this, listView, 1, 0, 300, 0);
                        AsyncTask.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                sleep(250);
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // Clearing the search text makes the text watcher
                                            // reset the filtered list to the full one.
                                            eSearch.setText("");
                                            vBody.setVisibility(View.VISIBLE);
                                            vAddress.setVisibility(View.VISIBLE);
                                            vName.setVisibility(View.VISIBLE);
                                            vSymbol.setVisibility(View.VISIBLE);
                                            vDecimal.setVisibility(View.VISIBLE);
                                            Anim.fade(WalletAddActivity.this, vBody, 0, 1, 200, 100);
                                            Anim.fade(WalletAddActivity.this, vAddress, 0, 1, 200, 100);
                                            Anim.fade(WalletAddActivity.this, vName, 0, 1, 200, 110);
                                            Anim.fade(WalletAddActivity.this, vSymbol, 0, 1, 200, 120);
                                            Anim.fade(WalletAddActivity.this, vDecimal, 0, 1, 200, 130);
                                            listView.setVisibility(View.GONE);
                                            vBlocker.setVisibility(View.GONE);
                                        }
                                        catch (Exception e)
                                        {
                                            Log.e("", "::_ ");
                                        }
                                    }
                                });
                            }
                        });
                    }
                    break;
                case R.id.iDecimal:
                    {
                        // Each info icon shows the panel at 0.9 alpha with the title and message
                        // at its index. The blocker clears after 400 ms, past the end of the 250
                        // ms fade.
                        vBlocker.setVisibility(View.VISIBLE);
                        vInfo.setVisibility(View.VISIBLE);
                        Anim.fade(WalletAddActivity.this, vInfo, 0, 0.9f, 250, 0);
                        tTitle.setText(titleArray[3]);
                        tMessage.setText(messageArray[3]);

                        executorService.execute(() ->
                        {
                            sleep(400);
                            runOnUiThread(() ->
                            {
                                vBlocker.setVisibility(View.GONE);
                            });
                        });
                    }
                    break;
				case R.id.iName:
					{
						vBlocker.setVisibility(View.VISIBLE);
						vInfo.setVisibility(View.VISIBLE);
						Anim.fade(WalletAddActivity.this, vInfo, 0, 0.9f, 250, 0);
						tTitle.setText(titleArray[1]);
						tMessage.setText(messageArray[1]);

						executorService.submit(() ->
						{
							sleep(400);
							runOnUiThread(() ->
							{
								vBlocker.setVisibility(View.GONE);
							});
						});
					}
					break;
				case R.id.iAddress:
					{
						vBlocker.setVisibility(View.VISIBLE);
						vInfo.setVisibility(View.VISIBLE);
						Anim.fade(WalletAddActivity.this, vInfo, 0, 0.9f, 250, 0);
						tTitle.setText(titleArray[0]);
						tMessage.setText(messageArray[0]);

						executorService.execute(() ->
						{
							sleep(400);
							runOnUiThread(() ->
							{
								vBlocker.setVisibility(View.GONE);
							});
						});
					}
					break;
				case R.id.iSymbol:
					{
						vBlocker.setVisibility(View.VISIBLE);
						vInfo.setVisibility(View.VISIBLE);
						Anim.fade(WalletAddActivity.this, vInfo, 0, 0.9f, 250, 0);
						tTitle.setText(titleArray[2]);
						tMessage.setText(messageArray[2]);

						executorService.execute(() ->
						{
							sleep(400);
							runOnUiThread(() ->
							{
								vBlocker.setVisibility(View.GONE);
							});
						});
					}
					break;
				case R.id.iExitInfo:
					{
						vBlocker.setVisibility(View.VISIBLE);
						// Acts only once the fade-in has reached exactly 0.9, the alpha the info
						// icons animate to.
						if(vInfo.getAlpha() == 0.9f)
						{
							Anim.fade(WalletAddActivity.this, vInfo, 0.9f, 0f, 250, 0);
							AsyncTask.execute(new Runnable()
							{
								@Override
								public void run()
								{
									sleep(250);
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											vInfo.setVisibility(View.GONE);
											vBlocker.setVisibility(View.GONE);
										}
									});
								}
							});
						}
					}
					break;
				case R.id.iExitGAS:
					{
						vBlocker.setVisibility(View.VISIBLE);
						// The exit icons reverse the open animation. The panel slides down one
						// screen height while fading over 200 ms, and is set GONE after 400 ms.
						Anim.translationYWithFade(vGAS, 0, screenHeight(), 200);
						executorService.submit(() ->
						{
							sleep(400);
							runOnUiThread(() ->
							{
								vGAS.setVisibility(View.GONE);
								vBlocker.setVisibility(View.GONE);
							});
						});
					}
					break;
				case R.id.iExitNEO:
					{
						vBlocker.setVisibility(View.VISIBLE);
						Anim.translationYWithFade(vNEO, 0, screenHeight(), 200);
						executorService.submit(() ->
						{
							sleep(400);
							runOnUiThread(() ->
							{
								vNEO.setVisibility(View.GONE);
								vBlocker.setVisibility(View.GONE);
							});
						});
					}
					break;
				case R.id.iExitADA:
					{
						vBlocker.setVisibility(View.VISIBLE);
						Anim.translationYWithFade(vADA, 0, screenHeight(), 200);
						executorService.submit(() ->
						{
							sleep(400);
							runOnUiThread(() ->
							{
								vADA.setVisibility(View.GONE);
								vBlocker.setVisibility(View.GONE);
							});
						});
					}
					break;
				case R.id.iExitLTC:
					{
						vBlocker.setVisibility(View.VISIBLE);
						Anim.translationYWithFade(vLTC, 0, screenHeight(), 200);
						executorService.submit(() ->
						{
							sleep(400);
							runOnUiThread(() ->
							{
								vLTC.setVisibility(View.GONE);
								vBlocker.setVisibility(View.GONE);
							});
						});
					}
					break;
				case R.id.iExitXRP:
					{
						vBlocker.setVisibility(View.VISIBLE);
						Anim.translationYWithFade(vXRP, 0, screenHeight(), 200);
						AsyncTask.execute(new Runnable()
						{
							@Override
							public void run()
							{
								sleep(400);
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										vXRP.setVisibility(View.GONE);
										vBlocker.setVisibility(View.GONE);
									}
								});
							}
						});
					}
					break;
				case R.id.iExitXLM:
					{
						vBlocker.setVisibility(View.VISIBLE);
						Anim.translationYWithFade(vXLM, 0, screenHeight(), 200);
						executorService.submit(() ->
						{
							sleep(400);
							runOnUiThread(() ->
							{
								vXLM.setVisibility(View.GONE);
								vBlocker.setVisibility(View.GONE);
							});
						});
					}
					break;
				case R.id.iExitBCH:
					{
						vBlocker.setVisibility(View.VISIBLE);
						Anim.translationYWithFade(vBCH, 0, screenHeight(), 200);
						AsyncTask.execute(new Runnable()
						{
							@Override
							public void run()
							{
								sleep(400);
								runOnUiThread(new Runnable()
								{

									@Override
									public void run()
									{
										vBCH.setVisibility(View.GONE);
										vBlocker.setVisibility(View.GONE);
									}
								});
							}
						});
					}
					break;
				case R.id.iExitGo:
					{
						vBlocker.setVisibility(View.VISIBLE);
						Anim.translationYWithFade(vGo, 0, screenHeight(), 200);
						AsyncTask.execute(new Runnable()
						{
							@Override
							public void run()
							{
								sleep(400);
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										vGo.setVisibility(View.GONE);
										vBlocker.setVisibility(View.GONE);
									}
								});
							}
						});
					}
					break;
				case R.id.iExit2:
					// Closes the screen without saving anything.
					finish();
					break;
				case R.id.vHeader:
					hideKeyboard();
					// The keyboard is hidden first so it is not left open over the submit screen.
					startActivity(new Intent(WalletAddActivity.this, WalletAddSubmitActivity.class));
					break;
			}
		}
	};

	@Override
	public void onBackPressed()
	{
		// Back first returns from the token list to the form. Only when the list is hidden does it
		// leave the screen through the default handling.
		if(listView.getVisibility() == View.VISIBLE)
		{
			// If the form is already showing alongside the list, the press is ignored.
			if (vBody.getVisibility() == View.VISIBLE)
			{
				return;
			}
			vBlocker.setVisibility(View.VISIBLE);
			hideKeyboard();
			eSearch.clearFocus();
			vBody.setVisibility(View.VISIBLE);
			Anim.fade(this, vBody, 0, 1, 250, 0);
			Anim.fade(this, listView, 1, 0, 300, 0);
			AsyncTask.execute(() ->
			{
				this.sleep(400);
				runOnUiThread(() ->
				{
					listView.setVisibility(View.GONE);
					vBlocker.setVisibility(View.GONE);
				});
			});
		}
		else
		{
			super.onBackPressed();
		}
	}
}
