/*
 * Buys a premium plan through Play billing. setupServices builds a BillingClient with the activity
 * as its purchase listener and connects it. Once the connection reports OK, two asynchronous
 * queries fill skuDetailsList and permanentSkuDetails. bindViews gives each button a
 * ShopClickListener that is handed the activity, so that listener can reach these public fields
 * and selectedPeriod. After selectedPeriod changes, updateSelectedPeriod redraws the plans.
 * onPurchasesUpdated is the only place that records a purchase.
 */
package com.galsanor.accessoriesphotoedit.shop

import android.os.Bundle
import android.view.View
import app.photo.editor.common.data.AppPrefs
import app.photo.editor.shop.SubscriptionPeriod
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.base.BaseActivity
import com.galsanor.accessoriesphotoedit.common.util.JNIManager
import unnamed.ShopClickListener

/**
 * The shop: the user picks a plan (week, month, year or permanent) and buys it through Play
 * billing. ShopClickListener handles the buttons; a paid purchase makes the user premium and
 * closes the shop.
 */
class ShopActivity : BaseActivity(), PurchasesUpdatedListener {

    /**
     * Built in setupServices; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var billingClient: BillingClient

    // The subscription products, empty until the query answers
    @JvmField
    val skuDetailsList: MutableList<SkuDetails> = ArrayList()

    /**
     * Stays null until the in-app query answers OK with at least one product.
     */
    @JvmField
    var permanentSkuDetails: SkuDetails? = null

    /**
     * Year, so the year plan shows as chosen when the shop opens.
     */
    @JvmField
    var selectedPeriod: SubscriptionPeriod = SubscriptionPeriod.Year

    override fun getLayoutId(): Int = R.layout.activity_shop

    /**
     * Connecting is asynchronous, so the product fields fill some time after this returns.
     */
    override fun setupServices(bundle: Bundle?) {
        billingClient = BillingClient.newBuilder(this).setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // On any other response code the queries never run, and both product fields stay
                // empty or null.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails()
                }
            }
        })
    }

    override fun bindViews() {
        // A view's index in this list is the action id its listener gets. For example, plan_year
        // is 5 and tv_policy is 9, so reordering the list changes what each view does.
        val actionViews = listOf(
            R.id.bt_upgrade, R.id.bt_manage_subscription, R.id.bt_close,
            R.id.plan_week, R.id.plan_month, R.id.plan_year, R.id.plan_permanent,
            R.id.tv_continue, R.id.tv_terms, R.id.tv_policy
        )
        actionViews.forEachIndexed { actionId, viewId ->
            findCachedView<View>(viewId).setOnClickListener(ShopClickListener(actionId, this))
        }
        // Runs after the views are bound, so the default plan is marked at start.
        updateSelectedPeriod()
    }

    /**
     * Marks the chosen plan's view as selected and the others as not.
     */
    fun updateSelectedPeriod() {
        val planViews = mapOf(
            SubscriptionPeriod.Week to R.id.plan_week,
            SubscriptionPeriod.Month to R.id.plan_month,
            SubscriptionPeriod.Year to R.id.plan_year,
            SubscriptionPeriod.Permanent to R.id.plan_permanent
        )
        // Each plan view is checked, so exactly one view ends up selected when selectedPeriod is
        // one of the four keys.
        for ((period, viewId) in planViews) {
            val view = findCachedView<View>(viewId)
            // isSelected is set first, because the colour below is read from it.
            view.isSelected = period == selectedPeriod
            view.setBackgroundColor(
                getColor(if (view.isSelected) R.color.shop_plan_selected else R.color.shop_plan_normal)
            )
        }
    }

    /**
     * Asks for the subscription products, kept in skuDetailsList, and the permanent product, kept
     * in permanentSkuDetails.
     */
    fun querySkuDetails() {
        // Subscriptions and the permanent product have different SkuTypes, so they go in two
        // separate queries.
        val subscriptionParams = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(SKU_WEEKLY, SKU_MONTHLY, SKU_YEARLY))
            .setType(BillingClient.SkuType.SUBS)
            .build()
        // The two answers can arrive in either order. The list is replaced only on OK with
        // details, so a failed query keeps what was there.
        billingClient.querySkuDetailsAsync(subscriptionParams) { billingResult, details ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && details != null) {
                skuDetailsList.clear()
                skuDetailsList.addAll(details)
            }
        }
        val permanentParams = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(SKU_PERMANENT))
            .setType(BillingClient.SkuType.INAPP)
            .build()
        billingClient.querySkuDetailsAsync(permanentParams) { billingResult, details ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // If the answer is OK but lists no products, this resets to null.
                permanentSkuDetails = details?.firstOrNull()
            }
        }
    }

    // A paid purchase makes the user premium, keeps its product id and closes the shop
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Cancelled or failed purchases fall through and leave the shop open. Only the first
        // purchase is recorded.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            AppPrefs.sharedPreferences.edit()
                .putBoolean(JNIManager.key8FromJNI(), true)
                .putString(JNIManager.key9FromJNI(), purchases[0].b())
                .apply()
            finish()
        }
    }

    /**
     * Product ids sent in querySkuDetails: the first three as subscriptions, the last as an in-app
     * product.
     */
    companion object {
        const val SKU_WEEKLY = "body_retouch_pro_weekly"
        const val SKU_MONTHLY = "body_retouch_pro_monthly"
        const val SKU_YEARLY = "body_retouch_pro_yearly"
        const val SKU_PERMANENT = "body_retouch_pro_permanent"
    }
}
