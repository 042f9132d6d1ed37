/*
 * Runs the wallet's exchange menu, which sends the user to one of two exchange flows or closes the
 * screen. The ERC20 button checks a stored flag to decide between showing the exchange info screen
 * first and going straight to the exchange. The coins button always opens the Bitcoin exchange
 * screen.
 */
package com.sf.monarch.java.a.Wallet.WalletExchangeActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Bitcoin.com.BitcoinExchangeActivity;
import com.sf.monarch.java.a.Exchange.P1.ExchangeInfoActivity;
import com.sf.monarch.java.a.Exchange.P2.ExchangeActivity;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

public class WalletExchangeActivity extends ActivityX {


    private ImageView iBack;
    private Button bCoins, bErc20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_exchange);
        portraitMode();

        bCoins = findViewById(R.id.bCoins);
        bCoins.setOnClickListener(onClickListener);
        bErc20 = findViewById(R.id.bErc20);
        bErc20.setOnClickListener(onClickListener);
        iBack = findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.bErc20:

                    // A missing flag, or the text "false" in any case, sends the user to
                    // ExchangeInfoActivity. Any other stored value, such as "true", opens
                    // ExchangeActivity directly. The preference is read twice: once for the null
                    // check and once for the comparison.
                    if (Prefs.get(WalletExchangeActivity.this, "object_exchange_info_DNS") == null) {

                        startActivity(new Intent(WalletExchangeActivity.this, ExchangeInfoActivity.class));

                    } else {

                        if (Prefs.get(WalletExchangeActivity.this, "object_exchange_info_DNS").equalsIgnoreCase("false")) {

                            startActivity(new Intent(WalletExchangeActivity.this, ExchangeInfoActivity.class));

                        } else {

                            startActivity(new Intent(WalletExchangeActivity.this, ExchangeActivity.class));
                        }
                    }
                    break;

                case R.id.bCoins:
                    startActivity(new Intent(WalletExchangeActivity.this, BitcoinExchangeActivity.class));
                    break;


                case R.id.iBack:
                    // finish closes only this activity and returns to whatever started it.
                    finish();
                    break;

            }
        }
    };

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
        // Set on every resume so the window neither resizes nor pans when the soft keyboard opens
        // on this screen.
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
}
