/*
 * Builds mainnet SLP wallets from a recovery phrase and sends tokens, reporting each transaction
 * id or error message to the listener of the current send-confirm fragment. A companion
 * CompositeDisposable, shared by every send, holds each subscription until its stream ends.
 */
package com.util.crypto

import android.content.Context
import com.alrozo.slpwallet.Network
import com.alrozo.slpwallet.SLPWallet
import com.sf.monarch.java.a.Wallet.WalletSendFragmentConfirm.WalletSendConfirmFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal

class BitcoinCashSLP {

    companion object{

        private val compositeDisposable = CompositeDisposable()

        fun slpWallet(context: Context, mnemonic: String): SLPWallet {
            return SLPWallet.fromMnemonic(context, Network.MAIN, mnemonic)
        }

        fun send(slp: SLPWallet, toAddress: String, tokenId: String, amount: BigDecimal) {

            val frag = WalletSendConfirmFragment.fragment as WalletSendConfirmFragment

            var disposable: Disposable? = null
            val d = slp.sendToken(tokenId, amount, toAddress).subscribeOn(Schedulers.io())
                    .doFinally { disposable?.let { compositeDisposable.delete(it) } }
                    .subscribe({ txId ->
                        frag.listener.onResponseSLP(txId)
                    }, { error ->
                        frag.listener.onResponseSLPError(error.message.toString())
                    }).addTo(compositeDisposable)
            disposable = d
            // If the send ended during subscribe, doFinally ran while disposable was still null,
            // so the finished subscription is removed here instead.
            if (d.isDisposed) compositeDisposable.delete(d)
        }

    }

}
