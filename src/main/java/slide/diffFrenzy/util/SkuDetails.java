/*
 * Parses one details entry into productId and price. Missing keys read as "", and only non-object
 * text throws.
 */
package slide.diffFrenzy.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service reports them in DETAILS_LIST.
 */
public class SkuDetails {
	String mSku;
	String mPrice;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getPrice() {
		return mPrice;
	}
}
