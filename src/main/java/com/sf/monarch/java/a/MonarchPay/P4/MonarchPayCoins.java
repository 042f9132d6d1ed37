/*
 * Shows one coin's MonarchPay fund screen. It parses a JSON coin description from the launching
 * intent and fills the header views from it. It then lists the wallet's transfers for that coin,
 * using two loaders that run on a four-thread pool: a saved per-symbol list, and a fresh fetch
 * filtered by wallet address and contract. Both loaders replace the shared static jsonArray on the
 * UI thread, and list item clicks index into that array. Deposit brightness follows the token
 * allowance, pull-to-refresh is throttled through PayCoins, and onDestroy shuts the pool down.
 */
package com.sf.monarch.java.a.MonarchPay.P4;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.MonarchPay;
import com.sf.monarch.java.a.MonarchPay.P5.MonarchPayAmount;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Ethplorer;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonarchPayCoins extends ActivityX
{
    /**
     * Coin description parsed from the "obj" extra; later code reads its contract, symbol, crypto
     * and price keys, and an empty contract marks ether.
     */
    private JSONObject obj;
    private TextView tCrypto, tPrice, tSymbol, tHeader, history;
    /**
     * Static, so it is shared by every instance of this screen; the loaders replace it as a whole
     * on the UI thread rather than editing it in place.
     */
    public static JSONArray jsonArray;
    private ProgressBar progressBar;
    private Adapter adapter;
    private Database database;
    private ListView listview;
    private Button bDeposit, bWithdraw;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView iBack;
    private View vNavi, vDeposit, vWithdraw;
    /**
     * Carries every background task of this screen, including the self-resubmitting approval poll;
     * it is shut down in onDestroy.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * Empty contractS selects ether transfers in setupTx; allowance is written from pool threads
     * and read on the UI thread.
     */
    private String contractS = "", symbolS = "", allowance = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_coin);
        this.portraitMode();

        init();
        setupLayout();
        setupApproval();
        // Saved and fetched transfers both load on the pool and assign jsonArray on the UI
        // thread. Whichever task finishes last decides what the list shows.
        setupSavedTx();
        setupTx();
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

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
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

        // Drops queued loaders and interrupts running ones so that their sleeps end early.
        executorService.shutdownNow();

        // database stays null if init failed before assigning it; nulling it afterwards prevents a
        // second close.
        if(database != null)
        {
            database.close();
            database = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    private void init()
    {
        try
        {


            database = new Database(this);
            adapter = new Adapter(this);
            jsonArray = new JSONArray();
            // A missing extra or bad JSON throws here. Database and adapter are already set, but
            // contractS and symbolS keep their empty defaults.
            obj = new JSONObject(getIntent().getStringExtra("obj"));
            Log.e("::_MonarchPayCoins","init obj " + obj.toString(2));
            contractS = obj.getString("contract");
            symbolS = obj.getString("symbol");

            // Only symbolS is remapped, and it keys the saved-transfer lookup; obj still holds
            // "SAI", which the header and background checks read.
            if(symbolS.equalsIgnoreCase("SAI"))
            {
                symbolS = "DAI";
            }
        }
        catch (Exception e)
        {
            Log.e("::_MonarchPayCoins","init exception " + e.getMessage());
        }
    }

    private void setupLayout()
    {
        try
        {
            bDeposit = findViewById(R.id.bDeposit);
            bDeposit.setOnClickListener(onClickListener);
            bWithdraw = findViewById(R.id.bWithdraw);
            bWithdraw.setOnClickListener(onClickListener);
            iBack = findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);


            listview = findViewById(R.id.listview);
            listview.setFriction(.0075f);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener( (parent, view, position , id) ->
            {
                try
                {
                    // The position maps to the array currently shown; an entry without
                    // transactionHash throws, and the click is only logged.
                    String hash = jsonArray.getJSONObject(position).getString("transactionHash");

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://etherscan.io/tx/" + hash));
                    startActivity(intent);
                }
                catch (Exception ex)
                {
                    Log.e("","::_MonarchPayCoins setupListView exception " + ex.toString());
                }
            });

            swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(() ->
            {
                try
                {
                    // updated stays true for 15 seconds after the last accepted refresh; throwing
                    // skips the fetch and lands in the catch, which stops the spinner.
                    if(PayCoins.updated)
                    {
                        throw new Exception();
                    }

                    // Sets the flag before fetching, so a second pull inside the window is
                    // rejected even while this fetch is still running.
                    PayCoins.start();

                    setupTx();

                    // The spinner is hidden after a fixed 750 ms, whether or not setupTx has
                    // finished.
                    executorService.submit(() ->
                    {
                        sleep(750);

                        runOnUiThread(() ->
                        {
                            swipeRefreshLayout.setRefreshing(false);
                        });
                    });
                }
                catch (Exception ex)
                {
                    Log.e("::_MonarchPayCoins","onRefresh exception " + ex.getMessage());

                    runOnUiThread(() ->
                    {
                        swipeRefreshLayout.setRefreshing(false);
                    });
                }
            });

            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            history = findViewById(R.id.history);
            tHeader = findViewById(R.id.tHeader);
            // Each getString throws on a missing key, which skips all later lookups in this
            // method, vDeposit included.
            tHeader.setText(obj.getString("symbol") + " Fund");
            tCrypto = findViewById(R.id.tCrypto);
            tCrypto.setText(obj.getString("crypto"));
            tPrice = findViewById(R.id.tPrice);
            tPrice.setText("$" + obj.getString("price"));
            tSymbol = findViewById(R.id.tSymbol);
            tSymbol.setText(obj.getString("symbol"));

            vNavi = findViewById(R.id.vNavi);

            // Symbols not matched here keep the layout's default background.
            if(obj.getString("symbol").equalsIgnoreCase("TUSD"))
            {
                vNavi.setBackgroundResource(R.drawable.crypto_layer_tusd_nonround);
            }
            else if(obj.getString("symbol").equalsIgnoreCase("SAI"))
            {
                vNavi.setBackgroundResource(R.drawable.crypto_layer_dai_nonround);
            }
            else if(obj.getString("symbol").equalsIgnoreCase("ETH"))
            {
                vNavi.setBackgroundResource(R.drawable.crypto_layer_eth_nonround);
            }
            else if(obj.getString("symbol").equalsIgnoreCase("USDC"))
            {
                vNavi.setBackgroundResource(R.drawable.crypto_layer_usdc_nonround);
            }

            vDeposit = findViewById(R.id.vDeposit);
            // Starting alpha: ether (empty contract) is full, tokens are dimmed until
            // setupApproval reports an allowance.
            vDeposit.setAlpha(obj.getString("contract").isEmpty() ? 1f : .25f);
            vWithdraw = findViewById(R.id.vWithdraw);
        }
        catch (Exception e)
        {
            Log.e("::_MonarchPayCoins","setupLayout exception " + e.getMessage());
        }
    }

    private void setupApproval()
    {
        executorService.submit(() ->
        {
            try
            {
                // Ether needs no allowance, so the alpha set in setupLayout stands.
                if(obj.getString("contract").isEmpty())
                {
                    return;
                }

                String result = MonarchPay.allowance(Objects.addressETH(this), obj.getString("contract"));

                // A null result counts as zero allowance and keeps deposit dimmed.
                if(result == null)
                {
                    allowance = "0";
                }
                else
                {
                    allowance = result;
                }

                runOnUiThread(() ->
                {
                    // Only the exact string "0" dims; any other result, for example "500",
                    // brightens deposit.
                    if(allowance.equalsIgnoreCase("0"))
                    {
                        vDeposit.setAlpha(.25f);
                    }
                    else
                    {
                        vDeposit.setAlpha(1f);
                    }
                });
            }
            catch (Exception e)
            {
                Log.e("::_MonarchPayCoins","setupApproval exception " + e.toString());
            }
        });
    }

    /**
     * Polls the allowance once a second until it is non-zero, then restores the deposit button's
     * label and hides the progress bar.
     */
    private void approvalCheck()
    {
        executorService.submit(() ->
        {
            try
            {
                String result = MonarchPay.allowance(Objects.addressETH(this), obj.getString("contract"));

                allowance = result;

                runOnUiThread(() ->
                {
                    // A zero allowance queues another check after a one-second sleep on the pool,
                    // so the poll continues until the value changes.
                    if(result.equalsIgnoreCase("0"))
                    {
                        vDeposit.setAlpha(.25f);

                        executorService.submit(() ->
                        {
                            sleep(1000L);
                            approvalCheck();
                        });
                    }
                    else
                    {
                        vDeposit.setAlpha(1f);
                        bDeposit.setText("DEPOSIT");
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
            catch (Exception e)
            {
                Log.e("::_MonarchPayCoins","exception e " + e.getMessage());
            }
        });
    }

    private void setupSavedTx()
    {
        executorService.submit(() ->
        {
            try
            {
                sleep(100);

                JSONArray saved = Objects.mpTransactions(this, symbolS);

                Log.e("::_MonarchPayCoins","setupSavedTx jsonArray " + saved);

                // A null list becomes an exception, so the displayed list is left untouched.
                if(saved == null)
                {
                    throw new Exception();
                }

                Log.e("::_MonarchPayCoins","setupSavedTx jsonArray length " + saved.length());

                runOnUiThread(() ->
                {
                    jsonArray = saved;
                    // An empty array shows the history placeholder and hides the list; any entries
                    // reverse this.
                    history.setVisibility(jsonArray.length() == 0 ? View.VISIBLE : View.GONE);
                    listview.setVisibility(jsonArray.length() == 0 ? View.GONE: View.VISIBLE);
                    adapter.notifyDataSetChanged();
                });
            }
            catch (Exception e)
            {
                Log.e("::_MonarchPayCoins","setupSavedTx exception " + e.getMessage());
            }
        });
    }

    private void setupTx()
    {
        executorService.submit(() ->
        {
            try
            {
                sleep(100);

                String result = Ethplorer.API.transactions();

                if(result == null)
                {
                    throw new Exception();
                }

                // This local array shadows the static field; the static one is replaced only on
                // the UI thread below.
                JSONArray jsonArray = new JSONObject(result).getJSONArray("transfers");
                JSONArray jsonEth = new JSONArray();
                JSONArray jsonDai = new JSONArray();
                JSONArray jsonTusd = new JSONArray();
                JSONArray jsonUsdc = new JSONArray();
                JSONArray array = new JSONArray();

                for(int x = 0; x < jsonArray.length(); x++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(x);
                    String from = jsonObject.getString("from");
                    String to = jsonObject.getString("to");
                    String contract = jsonObject.getString("contract");

                    // Keeps only transfers where this wallet is the sender or the receiver,
                    // comparing case-insensitively.
                    if(from.equalsIgnoreCase(Objects.addressETH(this)) || to.equalsIgnoreCase(Objects.addressETH(this)))
                    {
                        // Sorts matches into per-coin arrays whatever coin this screen shows:
                        // "ETH" and three fixed contract addresses each get their own array, so
                        // one fetch refreshes every coin's saved list.
                        if(contract.equalsIgnoreCase("ETH"))
                        {
                            jsonEth.put(jsonObject);
                        }
                        if(contract.equalsIgnoreCase("0x89d24A6b4CcB1B6fAA2625fE562bDD9a23260359"))
                        {
                            jsonDai.put(jsonObject);
                        }
                        if(contract.equalsIgnoreCase("0x0000000000085d4780B73119b644AE5ecd22b376"))
                        {
                            jsonTusd.put(jsonObject);
                        }
                        if(contract.equalsIgnoreCase("0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48"))
                        {
                            jsonUsdc.put(jsonObject);
                        }

                        // Builds this screen's list. Example: contractS "" with contract "ETH" is
                        // added; contractS "0xab" with contract "0xAB" is added by the second
                        // branch.
                        if(contractS.isEmpty() && contract.equalsIgnoreCase("ETH"))
                        {
                            array.put(jsonObject);
                        }
                        else if(contractS.equalsIgnoreCase(contract))
                        {
                            array.put(jsonObject);
                        }
                    }
                }

                // Each key is overwritten with this fetch's array before the UI handoff.
                Prefs.set(this,"mp_array_tx_eth",jsonEth.toString());
                Prefs.set(this,"mp_array_tx_dai",jsonDai.toString());
                Prefs.set(this,"mp_array_tx_tusd",jsonTusd.toString());
                Prefs.set(this,"mp_array_tx_usdc",jsonUsdc.toString());

                runOnUiThread(() ->
                {
                    // The class name is needed because the local jsonArray shadows the field.
                    MonarchPayCoins.jsonArray = array;
                    history.setVisibility(MonarchPayCoins.jsonArray.length() == 0 ? View.VISIBLE : View.GONE);
                    listview.setVisibility(MonarchPayCoins.jsonArray.length() == 0 ? View.GONE : View.VISIBLE);
                    adapter.notifyDataSetChanged();
                });
            }
            catch (Exception e)
            {
                Log.e("::_MonarchPayCoins","setupTx exception " + e.getMessage());
            }
        });
    }

    View.OnClickListener onClickListener = (View view) ->
    {
        switch (view.getId())
        {
            case R.id.bDeposit:
            {
                try
                {
                    // Deposit only shows this notice; the allowance-driven alpha does not block
                    // the tap.
                    alert("Alert","MonarchPay is upgrading it's smart contract system. Consequently, all old contracts & subscription wallets will no longer work. Please withdraw all funds to your Monarch Wallet, from the MonarchPay subscription wallet, and remove your MonarchPay Subscription links from your websites/email/invoices for the time being. Once the upgrade is complete, you'll be able to create a new \"Smart Wallet\", along with new plans so you can continue taking payments in your preferred cryptocurrency. If you have any questions, please contact us at helpdesk.example");
                }
                catch (Exception e)
                {
                    Log.e("::_MonarchPayCoins","onClick deposit exception " + e.toString());
                }
                break;
            }

            case R.id.bWithdraw:
            {
                try
                {
                    JSONObject jsonObject = new JSONObject();
                    // Wraps the coin JSON from the intent under "coin" with action WITHDRAW, and
                    // passes it to MonarchPayAmount as its "obj" extra.
                    jsonObject.put("coin", new JSONObject(getIntent().getStringExtra("obj")));
                    jsonObject.put("action","WITHDRAW");
                    Intent intent = new Intent(this, MonarchPayAmount.class);
                    intent.putExtra("obj", jsonObject.toString());
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    Log.e("::_MonarchPayCoins","onClick withdraw exception " + e.toString());
                }
                break;
            }

            case R.id.iBack:
            {
                finish();
                break;
            }
        }
    };
}
