/*
 * Parses the purchase JSON once, keeping productId and purchaseToken. optString reads a missing
 * key as "", so only non-object text throws.
 */
package slide.diffFrenzy.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it in INAPP_PURCHASE_DATA.
 */
public class Purchase {
	String mSku;
	String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}
}
