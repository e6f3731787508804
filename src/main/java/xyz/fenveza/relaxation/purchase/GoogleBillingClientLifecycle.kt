/*
 * Connects to Play Billing and publishes the user's purchases as LiveData. create must run before
 * destroy, since it assigns billingClient. Once setup finishes with OK, the subscriptions already
 * owned are queried and posted. After that, each successful purchase update posts its list, or an
 * empty list when the store passes null. Failed results post nothing, so observers keep the last
 * list they saw.
 */
package xyz.fenveza.relaxation.purchase

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams

/**
 * The Play Billing connection of the app: once connected it reports the subscriptions the store
 * holds, and then every purchase update, through purchaseUpdateEvent (never a null list).
 */
class GoogleBillingClientLifecycle(private val app: Application) : PurchasesUpdatedListener,
    BillingClientStateListener {

    private val purchases = MutableLiveData<List<Purchase>>()

    @JvmField
    val purchaseUpdateEvent: LiveData<List<Purchase>> = purchases

    /**
     * lateinit: calling destroy before create throws, because the client does not exist yet.
     */
    private lateinit var billingClient: BillingClient

    fun create() {
        billingClient = BillingClient.newBuilder(app)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        billingClient.startConnection(this)
    }

    fun destroy() {
        billingClient.endConnection()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.d(TAG, "onBillingSetupFinished: $billingResult")
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
        // postValue works from any thread, so the thread of this callback does not matter to
        // observers.
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        ) { result, list ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) purchases.postValue(list)
        }
    }

    /**
     * No reconnection is attempted here; purchases keep their last posted value.
     */
    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected")
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        Log.d(TAG, "onPurchasesUpdated: $billingResult")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            purchases.postValue(list ?: emptyList())
        }
    }

    companion object {
        const val TAG = "BillingLifecycle"
    }
}
