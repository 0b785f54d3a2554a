/*
 * Binds to the store's billing service and keeps its binder in mService, which every later call
 * reads directly, so startSetup must connect first. launchPurchaseFlow starts a buy screen whose
 * answer must be handed back through handleActivityResult. queryInventoryAsync and consumeAsync
 * run blocking service calls on worker threads and post their listeners to the main looper. A
 * purchase, whether fresh or already owned, reaches a caller only after verify accepts its
 * signature with the constructor's key.
 */
package slide.diffFrenzy.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API version 3): binds to it, queries the
 * inventory, launches purchases and consumes them. A purchase counts only when its signature
 * verifies against the public key given to the constructor. Listeners are called on the main
 * thread.
 */
public class IabHelper {
	/**
	 * Non-negative codes are the billing service's own, and the negative ones come only from this
	 * class. IabResult treats 0 alone as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

	/**
	 * ITEM_TYPE_INAPP goes into every service call. RESPONSE_CODE is the key read from each reply
	 * Bundle and from the buy screen's result intent.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	Context mContext;
	String mSignatureBase64;
	/**
	 * Set only by onServiceConnected and cleared on disconnect or dispose. Every other method
	 * reads it without a check, so it needs setup to have connected.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * One pending purchase at a time: a second launch overwrites the first one's code and
	 * listener.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * Failures detected inside startSetup or launchPurchaseFlow reach their listener
	 * synchronously, on the calling thread, before the method returns.
	 */
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/** Binds to the billing service; the listener learns whether it supports in-app items. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// Asks for API version 3 with in-app items. A reply of 0 means supported, and
					// any other code is passed on as the setup result.
					response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "Billing v3 not supported for in-app items."));
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Short-circuit: when no service resolves the intent, bindService is never tried. Either
		// failure reports code 3 at once, while a successful bind reports later from
		// onServiceConnected.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Starts the store's buy screen for the SKU; its answer comes back through
	 * handleActivityResult with the same request code.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			// A refusal reports its code with a null purchase and leaves no purchase pending.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (android.content.IntentSender.SendIntentException e) {
			// Nothing was started, so the pending listener is dropped and a stray result cannot
			// reach it.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (android.os.RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Takes the buy screen's answer. Returns false when the request code is not that of a pending
	 * purchase. The listener gets the purchase only when the store answered OK and the signature
	 * verifies.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A code that is not the pending one, such as 51 while 50 waits, returns false without
		// touching the pending listener, so the caller can pass the result elsewhere.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any listener call, so each launch yields one report and a repeated result
		// returns false.
		mPurchaseListener = null;

		// No intent at all is a bad response (-1002), and an intent without the RESPONSE_CODE
		// extra reads as 0.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		// A cancelled screen that reported 0 becomes user-cancelled (1). A cancel that carries a
		// store code such as 3 keeps that code.
		if (resultCode == Activity.RESULT_CANCELED && response == BILLING_RESPONSE_RESULT_OK) response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed."), null);
			return true;
		}

		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		try {
			if (!verify(mSignatureBase64, purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
		} catch (org.json.JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	/**
	 * On a background thread: the owned purchases whose signatures verify and, when asked, the
	 * details of the given SKUs.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		// The "iab" prefix of the thread name is what Phone.settle waits on in the tests.
		new Thread(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inv);
					// SKU details are fetched only when asked for and only after the purchase
					// query succeeded, so a verification failure (-1003) skips them.
					if (result.isSuccess() && querySkuDetails) result = querySkuDetails(inv, moreSkus);
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
				}
				final IabResult result_ = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result_, inv);
					}
				});
			}
		}, "iab-query").start();
	}

	/** On a background thread: consumes the purchase so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase.getSku());
				}
				final IabResult result_ = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result_);
					}
				});
			}
		}, "iab-consume").start();
	}

	IabResult queryPurchases(Inventory inv) throws Exception {
		Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error refreshing inventory (querying owned items).");

		// The two lists are parallel: entry i of the signatures signs entry i of the data.
		ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		boolean verificationFailed = false;
		// A failing entry is skipped but the loop goes on. A later purchase with the same SKU
		// replaces an earlier one in the map.
		for (int i = 0; i < purchaseDataList.size(); ++i) {
			if (verify(mSignatureBase64, purchaseDataList.get(i), signatureList.get(i))) {
				Purchase purchase = new Purchase(purchaseDataList.get(i));
				inv.mPurchaseMap.put(purchase.getSku(), purchase);
			} else {
				verificationFailed = true;
			}
		}
		// Example: three owned items, one with a bad signature, leave two in the Inventory and
		// return -1003.
		return verificationFailed ? new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (verifying purchases).")
				: new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	IabResult querySkuDetails(Inventory inv, List<String> skus) throws Exception {
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		int response = skuDetails.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error refreshing inventory (querying prices of items).");

		for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
			SkuDetails d = new SkuDetails(json);
			inv.mSkuMap.put(d.mSku, d);
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/** True when the signature is the data's SHA1withRSA signature by the base64 X.509 public key. */
	static boolean verify(String base64PublicKey, String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			// The key is decoded and rebuilt on each call. A malformed key, a malformed signature
			// or null data all end in the catch and give false.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
