/*
 * Helpers shared by the tests and Play. launch and settle are used together, so a test starts only
 * after billing setup and the first inventory query have delivered their results. call turns a
 * text line into a static method call, the way Play replays the game's calls.
 */
package slide.diffFrenzy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.StoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's part that Robolectric does not do by itself, for the start and the tests: the store
 * on the phone, a fresh launch of the game, its work run to the end, and the game's calls made by
 * name as it makes them through JNI.
 */
class Phone {
	static void installStore() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
		// Both registrations are needed: startSetup first asks the package manager for a service
		// matching this exact action and package, then binds. It fails with code 3 if either step
		// finds nothing.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), new StoreStandIn(app));
	}

	/** Launches the game as a new process would: the static state it starts with, then create to focus. */
	static ActivityController<DiffFrenzyActivity> launch() throws InterruptedException {
		// Static fields outlive the activity, so they are set back to false before the activity is
		// built.
		Globals.IsInitializedApp = false;
		Globals.IsRunning = false;
		Globals.HasRequestedExitApp = false;
		AdManager.IsBannerLoaded = false;
		AdManager.IsVisible = false;
		ActivityController<DiffFrenzyActivity> game = Robolectric.buildActivity(DiffFrenzyActivity.class).setup();
		// setup stops at resume. Focus is sent separately because GameTest expects the game's
		// resume call on focus.
		game.windowFocusChanged(true);
		settle();
		return game;
	}

	/** Runs the main looper and the billing threads until nothing is left to do. */
	static void settle() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Joining a billing thread can post a listener call to the main looper, so the loop
		// repeats until a pass leaves the looper idle.
		do {
			main.idle();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().startsWith("iab")) t.join();
			}
		} while (!main.isIdle());
	}

	/** What the game received: its log lines. */
	static List<String> game() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) lines.add(item.msg);
		return lines;
	}

	/** "Class.method arg,arg": a static method of slide.diffFrenzy, its arguments converted. */
	static Object call(String call) throws Exception {
		// "SlideUtil.ScheduleNotification 3,60,sale" splits into the name and "3,60,sale". The
		// last dot separates the class SlideUtil from the method name.
		String[] parts = call.trim().split(" ", 2);
		int dot = parts[0].lastIndexOf('.');
		Class<?> type = Class.forName("slide.diffFrenzy." + parts[0].substring(0, dot));
		for (Method m : type.getDeclaredMethods()) {
			// The first static method with that name is used whatever its parameter count, so
			// overloads cannot be chosen.
			if (!m.getName().equals(parts[0].substring(dot + 1)) || !Modifier.isStatic(m.getModifiers())) continue;
			Class<?>[] p = m.getParameterTypes();
			// Splitting into at most as many pieces as there are parameters keeps commas inside
			// the last argument: with three parameters, "3,60,a,b" gives 3, 60 and "a,b".
			String[] given = parts.length > 1 ? parts[1].split(",", p.length) : new String[0];
			Object[] args = new Object[p.length];
			for (int i = 0; i < p.length; i++) {
				// An absent argument becomes "". A String parameter takes it as is, boolean reads
				// it as false, and int, long or float reject it with NumberFormatException.
				String s = i < given.length ? given[i].trim() : "";
				args[i] = p[i] == int.class ? Integer.valueOf(s) : p[i] == long.class ? Long.valueOf(s)
						: p[i] == float.class ? Float.valueOf(s) : p[i] == boolean.class ? Boolean.valueOf(s)
						: p[i] == java.util.Date.class ? Globals.MyDateFormat.parse(s) : s;
			}
			m.setAccessible(true);
			return m.invoke(null, args);
		}
		throw new NoSuchMethodException(call);
	}
}
