/*
 * Wraps the in-app billing helper for the native game. Init builds the helper with the assembled
 * public key, lists the product SKUs and, once setup succeeds, queries their details and current
 * purchases. The query result goes to native code as one string giving each SKU's price and
 * ownership, and any owned consumable is consumed. Purchases started by LaunchPurchase end in
 * mPurchaseFinishedListener: a consumable is reported only after it is consumed, anything else at
 * once. Every report reaches native code on the GL thread through IABCallbackSafe.
 */
package slide.diffFrenzy;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import slide.diffFrenzy.util.IabHelper;
import slide.diffFrenzy.util.IabResult;
import slide.diffFrenzy.util.Inventory;
import slide.diffFrenzy.util.Purchase;
import slide.diffFrenzy.util.SkuDetails;

public class InAppBillingManager {

    private static Activity m_activity;
    private static ArrayList<String> m_skus;

    
    private static IabHelper mHelper;
    private static String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY_PART1";


    ////////////////////////////////////////////////////////////////////////////////////// 
    
    public static void Init(Activity activity_) {
    	Log.d("iab", "*** IABSTART ***");
        
    	m_activity = activity_;

        
        // The key is built by appending parts to a static field, so Init must run only once; each
        // further call would append them again.
        base64EncodedPublicKey += "YOUR_BASE64_PUBLIC_KEY_PART2";
        base64EncodedPublicKey += "YOUR_BASE64_PUBLIC_KEY_PART3";
    	
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(m_activity, base64EncodedPublicKey);

        
        // The SKUs queried at setup; the inventory listener walks this list in order, which also
        // sets the order of the entries sent to native code.
        m_skus = new ArrayList<String>();
        
        m_skus.add("hnt_lives_6");
        m_skus.add("hnt_lives_15");
        m_skus.add("hnt_lives_40");
        m_skus.add("hnt_lives_100");
        m_skus.add("hnt_reveal_4");
        m_skus.add("hnt_reveal_10");
        m_skus.add("hnt_reveal_30");
        m_skus.add("hnt_reveal_80");
        m_skus.add("hnt_skip_1");
        m_skus.add("hnt_skip_3");
        m_skus.add("hnt_skip_8");
        m_skus.add("hnt_skip_20");
        m_skus.add("app_premium"); 
        m_skus.add("starter_pack"); 
        
        
        
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        	public void onIabSetupFinished(IabResult result) {
        		if (!result.isSuccess()) {
        			Log.d("iab", "Problem connecting IAB: " + result);
        		}else{
                    Log.d("iab", "Connected IAB");
                    Log.d("iab", "Querying inventory.");
                    mHelper.queryInventoryAsync(true, m_skus, mGotInventoryListener);
        		}
        	}
        });
    }
    
    /**
     * Any SKU starting with hnt_, plus starter_pack, counts as consumable: hnt_skip_3 is,
     * app_premium is not. Throws if sku_ is null.
     */
    public static boolean IsConsumable(String sku_){
    	return (sku_.startsWith("hnt_") || sku_.equals("starter_pack"));
    }
    
    // END IAB STUFF ___________________________________________________________
    // wrapper functions
    public static void Destroy() {
    	Log.d("iab", "*** IABSTOP ***");
    	
    	try{
    		// Once mHelper is null, handleActivityResult returns false.
    		if (mHelper != null)  mHelper.dispose();
    		mHelper = null;
    	}catch(Exception ex){}
    }
    
    public static void LaunchPurchase(final String sku_){
    	try{
	    	Log.d("iab", "LaunchPurchase: " + sku_);
	    	SlideUtil.AnalyticsRecordEvent("Buy_" + sku_);
	    	// 50 is the request code; the result comes back through the activity's
	    	// onActivityResult and handleActivityResult.
	    	mHelper.launchPurchaseFlow(m_activity, sku_, 50, mPurchaseFinishedListener);
    	}catch(Exception ex){
   			SlideUtil.LogException("iab", "LaunchPurchase", ex);
   		}
    }
    
    public static boolean handleActivityResult(int requestCode, int responseCode, Intent intent){
    	// Returns false before Init or after Destroy, so the activity falls back to its own
    	// handling.
    	if(mHelper == null) return false; 
    	
        Log.d("iab", "onActivityResult(" + requestCode + "," + responseCode + "," + intent);
        return mHelper.handleActivityResult(requestCode, responseCode, intent); 
    }
    
    
    // IAB listeners
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    	public void onQueryInventoryFinished(IabResult result, Inventory inventory){
    		try{
    		
    			Log.d("iab", "Query inventory finished.");
    			if (result.isFailure()) {
    				Log.d("iab", "Failed to query inventory: " + result);
    			}else{
	    			Log.d("iab", "Query inventory was successful.");
	    			
	    			////////////
	    			
	    			String iabInfo = "";
	    			
	    			for(String sku : m_skus){
	    				if(inventory.hasDetails(sku)){
	    					SkuDetails skuDet = inventory.getSkuDetails(sku);
	    					// Each entry is sku`price`Y or N~, where Y means the SKU is owned. Two
	    					// SKUs give a`p1`N~b`p2`Y~ before the last ~ is trimmed, and SKUs
	    					// without details are left out.
	    					iabInfo += sku + "`" + skuDet.getPrice() + "`" + (inventory.hasPurchase(sku) ? "Y" : "N") + "~";
	    					
	    	    			if(IsConsumable(sku) && inventory.hasPurchase(sku)){
	    	        			Log.d("iab", "EXTRA CONSUME " + sku);
	    	        			// An owned consumable found at startup is consumed here; if that
	    	        			// succeeds, the consume listener reports its SKU to native code.
	    	        			mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
	    	    			}
	    				}
	    			}
	    			
	    			// Drops the trailing ~ left by the last loop pass.
	    			iabInfo = SlideUtil.TextRemoveChars(iabInfo, 1);
	    			Log.d("iab", "send " + iabInfo);
	    			IABInfo(iabInfo);
	    			
	    			
    			}
    		}catch(Exception ex){
       			SlideUtil.LogException("iab", "onQueryInventoryFinished", ex);
       		}
      	
    	}
    };
    
    
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    	public void onIabPurchaseFinished(IabResult result, Purchase purchase){    		
    		// A missing purchase or SKU is reported as Error before the result is checked.
    		if(purchase == null || purchase.getSku() == null){
    			IABCallbackSafe("Error");
    			return;
    		}
    		
    		String sku = purchase.getSku();
    		Log.d("iab", "Purchase finished: " + result + ", purchase: " + sku);
    		if(result.isSuccess()){
    			Log.d("iab", "Purchase successful.");
    			
    			// A consumable is reported only by the consume listener after consumption
    			// succeeds; a failed consume reports nothing.
    			if(IsConsumable(sku)){
    				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
    			}else{
    				IABCallbackSafe(sku);
    			}
    		}else{
    			Log.d("iab", "Purchase failed.");
    			IABCallbackSafe("Error");
    		}
    	}
    };
    
    
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    	public void onConsumeFinished(Purchase purchase, IabResult result) {
    		Log.d("iab", "Consumption finished. Purchase: " + purchase.getSku() + ", result: " + result.isSuccess());
            if (result.isSuccess()) IABCallbackSafe(purchase.getSku());
    	}
    };
    
       
    static void IABCallbackSafe(final String sku_){
    	// Runs the native call on the GL thread; sku_ is final so the Runnable can capture it.
    	DiffFrenzyActivity.mGLView.queueEvent(new Runnable() { public void run() { IABCallback(sku_); }});
    }
    
    // JNI ===============
    public static native void IABCallback(String sku);
    /**
     * Receives the inventory string built in onQueryInventoryFinished.
     */
    public static native void IABInfo(String info);

}
