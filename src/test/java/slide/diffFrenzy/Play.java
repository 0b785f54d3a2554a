/*
 * For each call, Play notes the last buy-screen request, makes the call through Phone.call and
 * settles. If a new request appeared, it answers it as cancelled with StoreStandIn.answer().
 * Afterwards it stops the game, fires the alarms and prints the alarms, notifications and started
 * activities.
 */
package slide.diffFrenzy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: the phone launches the game, then each call of -Dcalls (separated by ';') is made as
 * the native game makes it, and the phone does its part for what they set going. Not a test:
 * mvn test does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		Context phone = RuntimeEnvironment.getApplication();
		Phone.installStore();
		ActivityController<DiffFrenzyActivity> game = Phone.launch();
		ShadowActivity screen = shadowOf(game.get());

		// An unset property gives "", which splits into one empty entry that is skipped.
		for (String call : System.getProperty("calls", "").split(";")) {
			if (call.trim().isEmpty()) continue;
			ShadowActivity.IntentSenderRequest before = screen.getLastIntentSenderRequest();
			System.out.println("> " + call.trim() + " returns " + Phone.call(call));
			Phone.settle();
			ShadowActivity.IntentSenderRequest buy = screen.getLastIntentSenderRequest();
			// Compared by reference, so only a newly started screen counts.
			if (buy != before) {
				Intent answer = StoreStandIn.answer();
				System.out.println("buy screen answers: " + answer.getExtras());
				// The answer goes back under the request's own code, so handleActivityResult
				// recognises it as the pending purchase.
				screen.callOnActivityResult(buy.requestCode, Activity.RESULT_CANCELED, answer);
				Phone.settle();
			}
		}

		// Stopping first matters: SlideUtilTest expects alarms to post notifications only while
		// the game is not in front.
		game.pause().stop();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) phone.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			System.out.println("alarm fires: " + shadowOf(alarm.operation).getSavedIntent().toUri(0));
			alarms.fireAlarm(alarm);
		}
		Phone.settle();
		for (Notification n : shadowOf((NotificationManager) phone.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		List<Intent> started = new ArrayList<Intent>();
		// Each intent is put at the front, so the list ends up in the reverse of the order
		// getNextStartedActivity hands them out.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) started.add(0, next);
		for (Intent intent : started) {
			// A chooser carries the real intent in EXTRA_INTENT, and that intent's EXTRA_EMAIL
			// recipients are printed too.
			Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("activity started: " + intent.toUri(0) + (inner == null ? ""
					: " for " + inner.toUri(0) + " to " + Arrays.toString(inner.getStringArrayExtra(Intent.EXTRA_EMAIL))));
		}
		game.destroy();
	}
}
