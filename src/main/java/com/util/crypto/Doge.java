/*
 * Derives the Dogecoin receiving key pair on a pool of eight threads, at purpose 44, the Dogecoin
 * coin type, account 0, the external chain and index 0. It stores the private key, public key and
 * address in Prefs under the DOGE entries. It then calls keysCompleted on the wallet fragment from
 * the UI thread, if that fragment exists. MainActivityJ.activity must be set before keys is
 * called, and failures are only logged.
 */
package com.util.crypto;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.fensavik.crypto.CoinTypes;
import com.fensavik.crypto.ECKeyPair;
import com.fensavik.crypto.bip32.ExtendedKey;
import com.fensavik.crypto.bip44.AddressIndex;
import com.fensavik.crypto.bip44.BIP44;
import com.fensavik.crypto.bip44.CoinPairDerive;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.util.classes.Prefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Doge {

    public static ExecutorService executorService = Executors.newFixedThreadPool(8);

    public static void keys(byte[] sbyte) {

        executorService.submit(() -> {

            try {

                ExtendedKey root = ExtendedKey.create(sbyte);

                AddressIndex addressIndex = BIP44.m().purpose44().coinType(CoinTypes.Dogecoin).account(0).external().address(0);

                ECKeyPair key = new CoinPairDerive(root).derive(addressIndex);
                Prefs.set(MainActivityJ.activity, "privateKeyDOGE", key.getPrivateKey());
                Prefs.set(MainActivityJ.activity, "publicKeyDOGE", key.getPublicKey());
                Prefs.set(MainActivityJ.activity, "publicAddressDOGE", key.getAddress());

                // Prefs are written first so the listener sees the stored keys; no callback fires
                // when no WalletFragment is found.
                MainActivityJ.activity.runOnUiThread(() -> {

                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");

                    if (fragment != null)
                        ((WalletFragmentJ) fragment).listener.keysCompleted();

                });

            } catch (Exception e) {

                Log.e("::_DOGE", "getAddress " + e.toString());

            }

        });

    }

}
