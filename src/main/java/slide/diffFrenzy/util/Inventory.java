/*
 * Two HashMaps keyed by SKU that IabHelper's query methods fill directly. A lookup of an unknown
 * SKU gives false or null.
 */
package slide.diffFrenzy.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the details of the SKUs asked for and the owned purchases.
 */
public class Inventory {
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasDetails(String sku) {
		return mSkuMap.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
