/*
 * Robolectric tests of SlideUtil's static helpers: alarm-driven notifications, links, app checks,
 * the "DiffFrenzy" preferences file, text and date arithmetic, stack text and the version name.
 * Tests that need an activity start one with Phone.launch, and the pure helpers run without one.
 */
package slide.diffFrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlideUtilTest {
	Application phone = RuntimeEnvironment.getApplication();
	ShadowAlarmManager alarms = shadowOf((AlarmManager) phone.getSystemService(Context.ALARM_SERVICE));
	ShadowNotificationManager notifications = shadowOf((NotificationManager) phone.getSystemService(Context.NOTIFICATION_SERVICE));

	private void fireAll() throws InterruptedException {
		// fireAlarm runs each alarm at once, and settle then drains whatever work the firing
		// posted.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarms.fireAlarm(alarm);
		Phone.settle();
	}

	@Test
	public void alarmPostsItsMessageThatOpensTheGameOnlyWhileTheGameIsAway() throws Exception {
		ActivityController<DiffFrenzyActivity> game = Phone.launch();
		long now = System.currentTimeMillis();
		SlideUtil.ScheduleNotification(3, 60, "sale");
		// The second argument is in seconds: 60 gives a trigger 60000 ms from now, within a
		// one-second tolerance for the time the call takes.
		assertEquals(now + 60000, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
		fireAll();
		// The game is still in front, so the fired alarm must post nothing.
		assertEquals(0, notifications.size());

		game.pause().stop();
		SlideUtil.ScheduleNotification(3, 60, "sale");
		fireAll();
		// Number 3 is expected under notification id 1 with the sale title, and tapping it opens
		// DiffFrenzyActivity.
		Notification n = notifications.getNotification(1);
		assertEquals("WEEKEND SALE!", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(DiffFrenzyActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Number 7 with empty text reuses id 1 and replaces the earlier notification, leaving an
		// empty title.
		SlideUtil.ScheduleNotification(7, 1, "");
		fireAll();
		assertEquals("", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void cancelRemovesTheAlarmOfThatNumberOnly() throws Exception {
		Phone.launch();
		SlideUtil.ScheduleNotification(1, 60, "");
		SlideUtil.ScheduleNotification(2, 60, "");
		SlideUtil.CancelNotification(1);
		List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
		assertEquals(1, left.size());
		// Alarms are told apart by their notifNo extra, so cancelling 1 leaves only the alarm that
		// carries 2.
		assertEquals(2, shadowOf(left.get(0).operation).getSavedIntent().getIntExtra("notifNo", 0));
	}

	@Test
	public void linksOpenTheMarketTheUrlAndAMailToTheFeedbackAddress() throws Exception {
		Phone.launch();
		// An empty package name falls back to the game's own package.
		SlideUtil.GoToGooglePlayLink("");
		assertEquals("market://details?id=slide.diffFrenzy", shadowOf(phone).getNextStartedActivity().getDataString());
		SlideUtil.GoToGooglePlayLink("com.example.game");
		assertEquals("market://details?id=com.example.game", shadowOf(phone).getNextStartedActivity().getDataString());
		SlideUtil.OpenURL("https://example.org/news");
		assertEquals("https://example.org/news", shadowOf(phone).getNextStartedActivity().getDataString());
		SlideUtil.GiveFeedback();
		Intent chooser = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void appCheckAndPreferencesUseThePhone() throws Exception {
		Phone.launch();
		assertTrue(SlideUtil.CheckAppInstalled("slide.diffFrenzy"));
		assertFalse(SlideUtil.CheckAppInstalled("com.example.missing"));

		assertEquals("none", SlideUtil.GetPrefString("name", "none"));
		assertEquals(-1, SlideUtil.GetPrefInt("level", -1));
		SlideUtil.SetPrefString("name", "ann");
		SlideUtil.SetPrefInt("level", 12);
		// 1L << 40 is 1099511627776, beyond int range, so the round trip proves the value is kept
		// as a long.
		SlideUtil.SetPrefLong("time", 1L << 40);
		SlideUtil.SetPrefBool("sound", true);
		SharedPreferences file = phone.getSharedPreferences("DiffFrenzy", Context.MODE_PRIVATE);
		assertEquals("ann", file.getString("name", null));
		assertEquals(12, SlideUtil.GetPrefInt("level", -1));
		assertEquals(1L << 40, SlideUtil.GetPrefLong("time", 0));
		assertTrue(SlideUtil.GetPrefBool("sound", false));
	}

	@Test
	public void helpersDoWhatTheirCommentsSay() throws Exception {
		// Removes n characters from the end only when n is smaller than the length: "hello" minus
		// 2 is "hel", while 3 or 5 from "abc" leave it whole.
		assertEquals("hel", SlideUtil.TextRemoveChars("hello", 2));
		assertEquals("abc", SlideUtil.TextRemoveChars("abc", 3));
		assertEquals("abc", SlideUtil.TextRemoveChars("abc", 5));

		Globals.DisplayMetrics = new android.util.DisplayMetrics();
		Globals.DisplayMetrics.widthPixels = 1080;
		Globals.DisplayMetrics.heightPixels = 1920;
		Globals.DisplayMetrics.xdpi = Globals.DisplayMetrics.ydpi = 480;
		// 1080 / 480 = 2.25 and 1920 / 480 = 4 inches, and hypot(2.25, 4) = √21.0625 ≈ 4.589.
		assertEquals(4.59, SlideUtil.GetDeviceSizeInches(), 0.01);

		Date start = Globals.MyDateFormat.parse("30 Dec 2026 23:50");
		// Three days from the start date cross into the next year, and two hours or fifteen
		// minutes from 23:50 cross midnight.
		assertEquals("02 Jan 2027 23:50", Globals.MyDateFormat.format(SlideUtil.AddDays(start, 3)));
		assertEquals("31 Dec 2026 01:50", Globals.MyDateFormat.format(SlideUtil.AddHours(start, 2)));
		assertEquals("31 Dec 2026 00:05", Globals.MyDateFormat.format(SlideUtil.AddMinutes(start, 15)));

		String stack = SlideUtil.Stack2String(new IllegalStateException("boom"));
		assertTrue(stack.startsWith("java.lang.IllegalStateException: boom\n"));
		// Every frame line must come from a slide. package, so frames of JUnit and Robolectric are
		// expected to be dropped.
		for (String line : stack.substring(stack.indexOf('\n') + 1).split("\n")) assertTrue(line, line.contains("at slide."));
	}

	@Test
	public void versionNameKeepsAtMostFiveCharacters() throws Exception {
		Phone.launch();
		assertEquals("1.0.0", Globals.VersionName);
		shadowOf(phone.getPackageManager()).getInternalMutablePackageInfo("slide.diffFrenzy").versionName = "1.2.34-beta";
		SlideUtil.GetVersionName(phone);
		// GetVersionName keeps the first five characters, so "1.2.34-beta" becomes "1.2.3" and the
		// shorter "1.2" stays whole.
		assertEquals("1.2.3", Globals.VersionName);
		shadowOf(phone.getPackageManager()).getInternalMutablePackageInfo("slide.diffFrenzy").versionName = "1.2";
		SlideUtil.GetVersionName(phone);
		assertEquals("1.2", Globals.VersionName);
	}
}
