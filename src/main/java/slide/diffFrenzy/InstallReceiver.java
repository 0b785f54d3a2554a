/*
 * Broadcast receiver that, on a package-added broadcast, tells native code through
 * DiffFrenzyActivity.CPlusOnInstallSafe; it ignores every other action.
 */
package slide.diffFrenzy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {
	  @Override
	  public void onReceive(Context context_, Intent intent_) {
	     String action = intent_.getAction(); 
	     
	     if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
	    	DiffFrenzyActivity.CPlusOnInstallSafe();
	     }
	     
	  }
	  
	  
}
