/*
 * Holds an SLP wallet, exposes its balance LiveData, and refreshes that balance on one background
 * thread every 30 seconds until onCleared shuts the pool down. initialize or setWallet must run
 * first. Both slp and balances are lateinit, so reading either before then throws
 * UninitializedPropertyAccessException, including inside the refresh task. The create helpers
 * build wallets and log their addresses.
 */
package com.sf.monarch.java.p

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.alrozo.slpwallet.Network
import com.alrozo.slpwallet.SLPWallet
import com.alrozo.slpwallet.SLPWalletConfig
import com.alrozo.slpwallet.presentation.BalanceInfo
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class SplashViewModel : ViewModel() {

    // Runs the balance refresh right away and then every 30 seconds
    private val scheduledPool: ScheduledExecutorService = Executors.newScheduledThreadPool(1)
    private var scheduledFuture: ScheduledFuture<*>? = null

    // live data objects
    lateinit var balances: LiveData<List<BalanceInfo>>
        /**
         * Replaced on each setWallet call, so observers of the previous LiveData keep seeing only
         * the old wallet.
         */
        private set

    // native wallet
    lateinit var slp: SLPWallet

    fun initialize(slpWallet: SLPWallet) {
        Log.e("::_", "initialize")
       setWallet(slpWallet)
    }

    fun setWallet(slpWallet: SLPWallet) {
        Log.e("::_", "setWallet")
        slp = slpWallet
        balances = slp.getBalance()
    }

    fun startScheduledBalanceRefresh() {

        // A live future is kept, so calling this twice does not start a second refresh loop; a
        // finished or cancelled one is replaced.
        if (scheduledFuture != null && !scheduledFuture!!.isDone) {
            Log.e("::_", "Balance refresh was already scheduled.")
        } else {
            // With fixed delay, each run starts 30 s after the last one ends, so a 5 s refresh
            // gives starts at 0, 35 and 70 s. If a run throws, later runs stop and the future
            // becomes done, so the next call starts a new loop.
            scheduledFuture = scheduledPool.scheduleWithFixedDelay({
                Log.e("::_", "Starting scheduled balance refresh.")
                slp.refreshBalance()
            }, 0, 30, TimeUnit.SECONDS)
        }
    }

    fun setAPI() {
        // REST API KEY
        SLPWalletConfig.setRestAPIKey("YOUR_REST_API_KEY")
    }

    fun createRandomWallet(context: Context) {

        // random
        val _wallet = SLPWallet.getInstance(context)

        // prints
        Log.e("::_", "createRandomWallet ${_wallet.bchAddress}")
        Log.e("::_", "createRandomWallet ${_wallet.slpAddress}")
        Log.e("::_", "")
    }

    /**
     * Unlike the random helper, this returns the wallet without storing it; pass it to setWallet
     * to use it.
     */
    fun createMnemonicWallet(context: Context): SLPWallet {

        // recovery phrase
        val mnemonic = "YOUR_RECOVERY_PHRASE"

        // from mnemonic
        val _wallet = SLPWallet.fromMnemonic(context, Network.MAIN, mnemonic, false)

        // prints
        Log.e("::_", "createMnemonicWallet ${_wallet.bchAddress}")
        Log.e("::_", "createMnemonicWallet ${_wallet.slpAddress}")
        Log.e("::_", "")
        return _wallet
    }

    override fun onCleared() {
        super.onCleared()
        scheduledPool.shutdownNow()
    }

    companion object {

    }
}
