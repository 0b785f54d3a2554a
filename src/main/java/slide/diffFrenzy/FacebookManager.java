/*
 * Static entry points that the activity calls for setup and activity results, plus the native
 * FacebookCallback declaration. Every method body shown is empty except hasPublishPermission,
 * which returns true.
 */
package slide.diffFrenzy;

import android.app.Activity;
import android.content.Intent;

public class FacebookManager{

    public static void Init(Activity activity_){
    }	
	
    private static boolean hasPublishPermission() {
    	return true;
    }
    
    
    public static void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
    	
	}   
    
    private static void SendPhoto(final String levelId_, final String message_){
    	
    }
    private static void PostScreenshot(final String levelId_, final String message_)    {
    	
    }
    
    
    
    static void FacebookCallbackSafe(final String message_){
    }
    
    
    // JNI ===============
    public static native void FacebookCallback(String message);

}
