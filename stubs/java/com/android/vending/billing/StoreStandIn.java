package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store's billing service, which is not rebuilt here. It lists the products
 * of stubs/catalogue.txt (sku=price a line); the player owns nothing and pays for nothing: the buy
 * screen's answer is a cancel.
 */
public class StoreStandIn extends IInAppBillingService.Stub {
	static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;

	private final Context mContext;
	private final Map<String, String> mCatalogue = new LinkedHashMap<String, String>();

	public StoreStandIn(Context context) {
		mContext = context;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(StoreStandIn.class.getResourceAsStream("/catalogue.txt"), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] item = line.split("=", 2);
				if (item.length == 2) mCatalogue.put(item[0].trim(), item[1].trim());
			}
		} catch (Exception e) {
			throw new IllegalStateException("catalogue.txt", e);
		}
	}

	/** What the buy screen hands back to the app, with the result code RESULT_CANCELED. */
	public static Intent answer() {
		return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Subscriptions answer 3 here, while the Play Store supports them at API version 3.
		return apiVersion >= 3 && "inapp".equals(type) ? OK : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				// Only productId, type and price go into each detail, while the Play Store also
				// sends the title, description and more.
				if (mCatalogue.containsKey(sku)) details.add(new JSONObject().put("productId", sku).put("type", type).put("price", mCatalogue.get(sku)).toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle answer = response(OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!mCatalogue.containsKey(sku)) return response(ITEM_UNAVAILABLE);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle answer = response(OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = response(OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// This always answers ITEM_NOT_OWNED, since getPurchases lists nothing here; the Play
		// Store consumes an owned purchase and answers OK.
		return ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}
}
