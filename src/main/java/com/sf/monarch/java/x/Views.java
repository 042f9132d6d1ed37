/*
 * Picks the header background drawable for a coin from its symbol, its asset or contract id, and
 * its token standard. Known native coins and a fixed set of tokens get their own artwork, and all
 * other coins fall back to a drawable chosen by standard.
 */
package com.sf.monarch.java.x;

import android.util.Log;
import android.view.View;

import com.sf.monarch.R;

/**
 * Holds only the static headerBg helper.
 */
public class Views
{
    //
    //  headerBg...
    //

    public static void headerBg(View view, String coinName, String assetOrHash, String standard)
    {
        try
        {
            // The branches are tried in order and the first match wins. Native coins match only
            // when assetOrHash is empty, so a token that shares a symbol falls through. For
            // example, "ETH" with a contract id continues down the chain.
            if (coinName.equalsIgnoreCase("BTC") && assetOrHash.isEmpty())
            {
                view.setBackgroundResource(R.drawable.crypto_layer_btc_nonround);
            }
            else if (coinName.equalsIgnoreCase("BCH") && assetOrHash.isEmpty())
            {
                view.setBackgroundResource(R.drawable.crypto_layer_bch_nonround);
            }
            else if (coinName.equalsIgnoreCase("CEL") && standard.equalsIgnoreCase("ERC20"))
            {
                view.setBackgroundResource(R.drawable.crypto_layer_cel_nonround);
            }
            else if (coinName.equalsIgnoreCase("DGB") && assetOrHash.isEmpty())
            {
                view.setBackgroundResource(R.drawable.crypto_layer_dgb_nonround);
            }
            else if (coinName.equalsIgnoreCase("ETH") && assetOrHash.isEmpty())
            {
                view.setBackgroundResource(R.drawable.crypto_layer_eth_nonround);
            }
            else if (coinName.equalsIgnoreCase("HEX") && assetOrHash.equalsIgnoreCase("0x2b591e99afe9f32eaa6214f7b7629768c40eeb39"))
            {
                view.setBackgroundResource(R.drawable.crypto_layer_hex_nonround);
            }
            else if (coinName.equalsIgnoreCase("GO") && assetOrHash.isEmpty())
            {
                view.setBackgroundResource(R.drawable.crypto_layer_go_nonround);
            }
            else if (coinName.equalsIgnoreCase("LTC") && assetOrHash.isEmpty())
            {
                view.setBackgroundResource(R.drawable.crypto_layer_ltc_nonround);
            }
            else if (coinName.equalsIgnoreCase("MT") && assetOrHash.equalsIgnoreCase("0x4442556a08a841227bef04c67a7ba7acf01b6fc8"))
            {
                view.setBackgroundResource(R.drawable.crypto_layer_mon_nonround);
            }
            else if (coinName.equalsIgnoreCase("MTP") && assetOrHash.equalsIgnoreCase("0x60f5b1cd801c53de5cfcbde6b5989c323e4b34cb"))
            {
                view.setBackgroundResource(R.drawable.crypto_layer_mon_nonround);
            }
            else if (coinName.equalsIgnoreCase("MTS") && assetOrHash.equalsIgnoreCase("0x811e765682bb609fa09151aa55ed98178ffa30a1"))
            {
                view.setBackgroundResource(R.drawable.crypto_layer_mon_nonround);
            }
            else if (coinName.equalsIgnoreCase("NEO") && assetOrHash.equalsIgnoreCase("c56f33fc6ecfcd0c225c4ab356fee59390af8560be0e930faebe74a6daff7c9b"))
            {
                view.setBackgroundResource(R.drawable.crypto_layer_neo_nonround);
            }
            else if (coinName.equalsIgnoreCase("GAS") && assetOrHash.equalsIgnoreCase("602c79718b16e442de58778e148d0b1084e3b2dffd5de6b7b16cee7969282de7"))
            {
                view.setBackgroundResource(R.drawable.crypto_layer_neo_nonround);
            }
            else if (coinName.equalsIgnoreCase("SLP") && assetOrHash.equalsIgnoreCase("fa6c74c52450fc164e17402a46645ce494a8a8e93b1383fa27460086931ef59f"))
            {
                view.setBackgroundResource(R.drawable.crypto_layer_slp_nonround);
            }
            else if (coinName.equalsIgnoreCase("TUSD") && assetOrHash.equalsIgnoreCase("0x0000000000085d4780B73119b644AE5ecd22b376"))
            {
                view.setBackgroundResource(R.drawable.crypto_layer_tusd_nonround);
            }
            else if (coinName.equalsIgnoreCase("XRP") && assetOrHash.isEmpty())
            {
                view.setBackgroundResource(R.drawable.crypto_layer_xrp_nonround);
            }
            else if (coinName.equalsIgnoreCase("XLM") && assetOrHash.isEmpty())
            {
                view.setBackgroundResource(R.drawable.crypto_layer_xlm_nonround);
            }
            else if (coinName.equalsIgnoreCase("BNB"))
            {
                view.setBackgroundResource(R.drawable.crypto_layer_bsc_nonround);
            }
            else if (standard.equalsIgnoreCase("ERC20"))
            {
                view.setBackgroundResource(R.drawable.wallet_view_erc20_r0_a0);
            }
            else if (standard.equalsIgnoreCase("BEP20"))
            {
                view.setBackgroundResource(R.drawable.crypto_layer_bep20_nonround);
            }
            else
            {
                // Anything unmatched, such as an unlisted coin with no standard, gets the slp
                // drawable.
                view.setBackgroundResource(R.drawable.crypto_layer_slp_nonround);
            }
        }
        catch (Exception e)
        {
            // A null argument throws here and is only logged, leaving the view's background
            // unchanged.
            Log.e("::_Views","headerBg exception " + e.getMessage());
        }
    }
}
