/*
 * Handles taps on the shop screen, with the integer actionId fixed at construction choosing the
 * branch in onClick. Period buttons store a SubscriptionPeriod on the activity and refresh its
 * display. The continue button later reads that stored period to pick which SkuDetails to pass to
 * the Google Play Billing launchBillingFlow call. Other branches switch an active subscription to
 * the yearly plan, open the Play Store subscription page, close the shop, or open the terms and
 * policy documents in a browser.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.galsanor.accessoriesphotoedit.R;
import com.galsanor.accessoriesphotoedit.common.util.JNIManager;
import com.galsanor.accessoriesphotoedit.shop.ShopActivity;

import app.photo.editor.common.data.AppPrefs;
import app.photo.editor.common.view.ViewUtils;
import app.photo.editor.shop.SubscriptionPeriod;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Handles every button on the shop screen, picked by actionId.
 */
public final class ShopClickListener implements View.OnClickListener{

	/**
	 * Chooses the branch in onClick; valid values are 0 to 9.
	 */
	public final int actionId;
	public final ShopActivity activity;

	public ShopClickListener(int actionId, ShopActivity activity) {
		this.actionId = actionId;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (actionId) {
			case 0:
				// Replaces the active subscription with the yearly one
				Purchase.PurchasesResult purchaseWrapper = activity.billingClient.queryPurchases("subs");
				List<Purchase> purchases = purchaseWrapper.a;
				// A null or empty purchase list makes this tap do nothing.
				if (purchases != null) {
					if (!purchases.isEmpty()) {
						// Only the first listed purchase is treated as the one being replaced.
						Purchase currentPurchase = purchases.get(0);
						for (final SkuDetails skuDetails : activity.skuDetailsList) {
							// Products are matched by comparing each SkuDetails' b() value with
							// the fixed product id string.
							if (Intrinsics.areEqual(skuDetails.b(), "body_retouch_pro_yearly")) {
								BillingFlowParams.Builder paramsBuilder = new BillingFlowParams.Builder();
								String oldSkuSignature = currentPurchase.b();
								String oldSkuPurchaseToken = currentPurchase.a();
								// The builder fields a and b are filled directly with the current
								// purchase's b() and a() values, and c with the constant 1, before
								// the yearly SkuDetails is set.
								paramsBuilder.a = oldSkuSignature;
								paramsBuilder.b = oldSkuPurchaseToken;
								paramsBuilder.c = 1;
								paramsBuilder.setSkuDetails(skuDetails);
								BillingFlowParams flowParams = paramsBuilder.build();
								activity.billingClient.launchBillingFlow(activity, flowParams);
							}
						}
					}
				}
				break;
			case 1:
				String jniProductId = AppPrefs.sharedPreferences.getString(JNIManager.key9FromJNI(), "");
				// The null check keeps the literal text "null" out of the URL. A stored value of
				// "abc" yields sku=abc-id in the link below.
				if (jniProductId == null) {
					jniProductId = "";
				}
				AppPrefs.sharedPreferences.getString(JNIManager.key10FromJNI(), "");
				// Opens the Play Store subscription page for the stored SKU and this package
				String playStoreUrl = "https://play.google.com/store/account/subscriptions?sku=" + jniProductId + "-id&package=" + activity.getPackageName();
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)));
				break;
			case 2:
				activity.finish();
				break;
			case 3:
				// Cases 3 to 6 differ only in the stored period and in whether the commitment text
				// is shown, which is hidden for Permanent alone.
				activity.selectedPeriod = SubscriptionPeriod.Week;
				activity.updateSelectedPeriod();
				((TextView) activity.findCachedView(R.id.tv_continue)).setText(activity.getResources().getString(R.string.btn_continue));
				ViewUtils.show(activity.findCachedView(R.id.commitment_textView));
				break;
			case 4:
				activity.selectedPeriod = SubscriptionPeriod.Month;
				activity.updateSelectedPeriod();
				((TextView) activity.findCachedView(R.id.tv_continue)).setText(activity.getResources().getString(R.string.btn_continue));
				ViewUtils.show(activity.findCachedView(R.id.commitment_textView));
				break;
			case 5:
				activity.selectedPeriod = SubscriptionPeriod.Year;
				activity.updateSelectedPeriod();
				((TextView) activity.findCachedView(R.id.tv_continue)).setText(activity.getResources().getString(R.string.btn_continue));
				ViewUtils.show(activity.findCachedView(R.id.commitment_textView));
				break;
			case 6:
				activity.selectedPeriod = SubscriptionPeriod.Permanent;
				activity.updateSelectedPeriod();
				((TextView) activity.findCachedView(R.id.tv_continue)).setText(activity.getResources().getString(R.string.btn_continue));
				ViewUtils.hide(activity.findCachedView(R.id.commitment_textView));
				break;
			case 7:
				// With no SkuDetails loaded yet, this tap requests them through querySkuDetails
				// instead of starting a purchase.
				if (activity.skuDetailsList.isEmpty()) {
					activity.querySkuDetails();
				} else {
					// Each period maps to one product id: Week to weekly, Month to monthly and
					// Year to yearly. The loop launches the flow for the entry whose id matches.
					if (activity.selectedPeriod == SubscriptionPeriod.Week) {
						for (final SkuDetails skuDetails : activity.skuDetailsList) {
							if (Intrinsics.areEqual(skuDetails.b(), "body_retouch_pro_weekly")) {
								BillingFlowParams.Builder paramsBuilder = new BillingFlowParams.Builder();
								paramsBuilder.setSkuDetails(skuDetails);
								BillingFlowParams flowParams = paramsBuilder.build();
								activity.billingClient.launchBillingFlow(activity, flowParams);
							}
						}
					}
					if (activity.selectedPeriod == SubscriptionPeriod.Month) {
						for (final SkuDetails skuDetails : activity.skuDetailsList) {
							if (Intrinsics.areEqual(skuDetails.b(), "body_retouch_pro_monthly")) {
								BillingFlowParams.Builder paramsBuilder = new BillingFlowParams.Builder();
								paramsBuilder.setSkuDetails(skuDetails);
								BillingFlowParams flowParams = paramsBuilder.build();
								activity.billingClient.launchBillingFlow(activity, flowParams);
							}
						}
					}
					if (activity.selectedPeriod == SubscriptionPeriod.Year) {
						for (final SkuDetails skuDetails : activity.skuDetailsList) {
							if (Intrinsics.areEqual(skuDetails.b(), "body_retouch_pro_yearly")) {
								BillingFlowParams.Builder paramsBuilder = new BillingFlowParams.Builder();
								paramsBuilder.setSkuDetails(skuDetails);
								BillingFlowParams flowParams = paramsBuilder.build();
								activity.billingClient.launchBillingFlow(activity, flowParams);
							}
						}
					}
					// Permanent uses the separately held permanentSkuDetails rather than the list,
					// and does nothing while that field is null.
					if (activity.selectedPeriod == SubscriptionPeriod.Permanent) {
						SkuDetails permanentSkuDetails = activity.permanentSkuDetails;
						if (permanentSkuDetails != null) {
							BillingFlowParams.Builder paramsBuilder = new BillingFlowParams.Builder();
							paramsBuilder.setSkuDetails(permanentSkuDetails);
							BillingFlowParams flowParams = paramsBuilder.build();
							activity.billingClient.launchBillingFlow(activity, flowParams);
						}
					}
				}
				break;
			case 8:
				// When no installed app can handle the VIEW intent, ActivityNotFoundException is
				// caught and a short toast is shown instead.
				try {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/document/d/example-terms-document"));
					activity.startActivity(browserIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(activity, "Do not find any applications to open this term!", Toast.LENGTH_SHORT).show();
				}
				break;
			case 9:
				try {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/document/d/example-policy-document"));
					activity.startActivity(browserIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(activity, "Do not find any applications to open this policy!", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				// Any actionId outside 0 to 9 raises a NullPointerException from throwing null.
				throw null;
		}
	}
}
