/*
 * Robolectric tests of the subscription shop. BillingClient posts all its answers to the main
 * looper, so click() idles the looper after each tap. A billing flow pays only when a test has set
 * BillingClient.payNextFlow, and a paid flow clears that flag itself. Premium state and the bought
 * product id are read back from AppPrefs under keys that JNIManager supplies. The tests cover plan
 * selection, continuing before and after product details arrive, paid and unpaid flows, upgrading
 * a monthly subscription to yearly, and the links the screen opens.
 */
package com.galsanor.accessoriesphotoedit.shop

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.photo.editor.common.data.AppPrefs
import app.photo.editor.shop.SubscriptionPeriod
import com.android.billingclient.api.BillingClient
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.util.JNIManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShopActivityTest {

    @After
    fun tearDown() {
        // The flag is static and outlives a test. A test that set it but never ran a flow would
        // otherwise make the next test's first flow pay.
        BillingClient.payNextFlow = false
    }

    private fun open(): ShopActivity = Robolectric.buildActivity(ShopActivity::class.java).setup().get()

    private fun ShopActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Idling delivers the posted billing answers and listener callbacks, so assertions see
        // their effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * This gives false when nothing has been stored yet.
     */
    private fun isPremium() = AppPrefs.sharedPreferences.getBoolean(JNIManager.key8FromJNI(), false)

    /**
     * This gives null when no product has been stored.
     */
    private fun storedProduct() = AppPrefs.sharedPreferences.getString(JNIManager.key9FromJNI(), null)

    @Test
    fun pickingAPlanMarksItAndShowsTheCommitmentExceptForPermanent() {
        val activity = open()
        val plans = mapOf(
            R.id.plan_week to SubscriptionPeriod.Week,
            R.id.plan_month to SubscriptionPeriod.Month,
            R.id.plan_permanent to SubscriptionPeriod.Permanent,
            R.id.plan_year to SubscriptionPeriod.Year
        )
        for ((viewId, period) in plans) {
            activity.click(viewId)
            assertEquals(period, activity.selectedPeriod)
            for (other in plans.keys) {
                assertEquals(other == viewId, activity.findViewById<View>(other).isSelected)
            }
            val commitment = activity.findViewById<View>(R.id.commitment_textView).visibility
            // Permanent hides the commitment text with INVISIBLE, so it keeps its space in the
            // layout.
            assertEquals(if (period == SubscriptionPeriod.Permanent) View.INVISIBLE else View.VISIBLE, commitment)
            assertEquals(activity.getString(R.string.btn_continue), activity.findViewById<TextView>(R.id.tv_continue).text.toString())
        }
    }

    @Test
    fun continueBeforeSkuDetailsOnlyQueriesThem() {
        // Not idled after start, so the store has not answered yet
        val activity = Robolectric.buildActivity(ShopActivity::class.java).create().start().resume().get()
        BillingClient.payNextFlow = true
        // An empty list confirms that no product answer has arrived yet.
        assertTrue(activity.skuDetailsList.isEmpty())
        activity.click(R.id.tv_continue)
        assertFalse(isPremium())
        // The idle inside click delivered the connection and the product answers: three entries
        // here, plus the permanent product's own details. No flow ran, so the user is still not
        // premium.
        assertEquals(3, activity.skuDetailsList.size)
        assertNotNull(activity.permanentSkuDetails)
        // With the details in, continue buys the chosen plan (yearly by default)
        activity.click(R.id.tv_continue)
        // The flag set before the first tap is still set, because that tap launched no flow.
        assertTrue(isPremium())
        assertEquals(ShopActivity.SKU_YEARLY, storedProduct())
    }

    @Test
    fun unpaidFlowLeavesTheUserNotPremium() {
        val activity = open()
        activity.click(R.id.plan_month)
        activity.click(R.id.tv_continue)
        assertFalse(isPremium())
        // The flow ends with USER_CANCELED, so the shop stays open.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun paidFlowMakesTheUserPremiumAndClosesTheShop() {
        val activity = open()
        BillingClient.payNextFlow = true
        activity.click(R.id.plan_permanent)
        activity.click(R.id.tv_continue)
        assertTrue(isPremium())
        assertEquals(ShopActivity.SKU_PERMANENT, storedProduct())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun upgradeReplacesTheSubscriptionWithTheYearlyOne() {
        val activity = open()
        BillingClient.payNextFlow = true
        // No subscription yet: nothing to upgrade, so no flow takes the payment
        activity.click(R.id.bt_upgrade)
        assertFalse(isPremium())
        activity.click(R.id.plan_month)
        activity.click(R.id.tv_continue)
        assertEquals(ShopActivity.SKU_MONTHLY, storedProduct())
        // Paying closed the shop; the subscription is still owned in a new one
        val again = open()
        BillingClient.payNextFlow = true
        again.click(R.id.bt_upgrade)
        assertEquals(ShopActivity.SKU_YEARLY, storedProduct())
        // The paid upgrade removed the purchase whose token it was given as the old one, leaving
        // only the yearly product. In the result, a is the purchase list and b() is each
        // purchase's product id.
        assertEquals(listOf(ShopActivity.SKU_YEARLY), again.billingClient.queryPurchases("subs").a.map { it.b() })
    }

    @Test
    fun manageSubscriptionOpensTheStorePageOfTheStoredProduct() {
        // This is stored before opening, so the screen reads the weekly product.
        AppPrefs.sharedPreferences.edit().putString(JNIManager.key9FromJNI(), ShopActivity.SKU_WEEKLY).apply()
        val activity = open()
        activity.click(R.id.bt_manage_subscription)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The page URI must carry the stored product id and the app's package as query parameters.
        assertEquals(
            Uri.parse("https://play.google.com/store/account/subscriptions?sku=body_retouch_pro_weekly-id&package=com.galsanor.accessoriesphotoedit"),
            intent.data
        )
    }

    @Test
    fun closeFinishesTheShop() {
        val activity = open()
        activity.click(R.id.bt_close)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun termsOpensItsLinkAndPolicyWithoutAnAppShowsAToast() {
        val activity = open()
        activity.click(R.id.tv_terms)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Only the host is checked, so the rest of the terms link may change freely.
        assertEquals("docs.google.com", intent.data?.host)

        // The terms intent was already recorded. From here on, an intent that nothing resolves
        // throws, and the screen must answer with the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        activity.click(R.id.tv_policy)
        assertEquals("Do not find any applications to open this policy!", ShadowToast.getTextOfLatestToast())
    }
}
