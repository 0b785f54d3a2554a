/*
 * Broadcast receiver that turns an alarm intent into a notification while the game is not running.
 * The intent's notifNo extra picks one of five fixed titles and texts, and tapping the
 * notification opens DiffFrenzyActivity. Every notification uses id 1, so each new one replaces
 * the last.
 */
package slide.diffFrenzy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class MyAlarm extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context_, final Intent myIntent_){
		try{
			// IsRunning is true between the activity's onStart and onStop, so no notification
			// appears while the game is in front.
			if(Globals.IsRunning){ 
				
				return;
			}
			
			// notifNo defaults to 1 when missing; a value outside 1 to 5 leaves the title and text
			// empty. extraText is only logged.
			int code = myIntent_.getIntExtra("notifNo", 1);
			String extraText = myIntent_.getStringExtra("extraText"); if(extraText == null) extraText = "";
			
			
			String title = "";
			String text = "";
		
		
			Log.d("dd", "cp1 onReceive " + code + "," + extraText);

			Intent intent = new Intent(context_, DiffFrenzyActivity.class);
			PendingIntent pending = PendingIntent.getActivity(context_, 0, intent, 0);
			
			
			if(code == 1){
				title = "Guess Diff!"; 
				text = "\u2764\uFE0F\u2764\uFE0F Your lives are ready! \u2764\uFE0F\u2764\uFE0F";
			}else if(code == 2){
				title = "New Daily Challenge (10 Hints)!";
				text =  "\uD83D\uDE0A Tap to see the Logo.";
			}else if(code == 3){
				title = "WEEKEND SALE!";
				text =  "\uD83D\uDE0A\uD83D\uDE0A Get 50 percent more Hints for every purchase!";
			}else if(code == 4){
				title = "Want 5 Gold Hints? \u2B50\u2B50";
				text =  "Complete Level 1 to unlock Daily Challenge and more!";
			}else if(code == 5){
				title = "Limited Time Event! \u2B50\u2B50";
				text =  "Find the hidden Christmas level \u2603\u2603 before Dec 31st for 30 free hints!";
				
			}
			
			NotificationCompat.Builder builder =  new NotificationCompat.Builder(context_) 
			.setSmallIcon(R.drawable.icon_notification) 
			.setLargeIcon(BitmapFactory.decodeResource(context_.getResources(), R.drawable.ic_launcher)) 
			.setWhen(System.currentTimeMillis()) 
			.setContentTitle(title) 
			.setContentText(text) 
			.setContentIntent(pending) 
			.setDefaults(Notification.DEFAULT_ALL) 
			;
			
			
			Notification n = builder.build();
			// AUTO_CANCEL removes the notification once it is tapped.
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			
			
			NotificationManager nm = (NotificationManager)context_.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 1 makes each new notification replace the one before.
			nm.notify(1, n); 
			
		}catch (Exception ex){  } 
	}

}
