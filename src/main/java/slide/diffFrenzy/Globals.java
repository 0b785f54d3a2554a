/*
 * Static state shared across the package: the activity's onStart and onStop set IsRunning for
 * MyAlarm to read, and onBackPressed reads HasRequestedExitApp.
 */
package slide.diffFrenzy;

import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;

public class Globals {
	public static DisplayMetrics DisplayMetrics;

	public static boolean IsInitializedApp = false; // true once the app has been initialized
	public static boolean IsRunning = false;
	
	public static String VersionName = "(unknown)";
	
	public static SimpleDateFormat MyDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");

	public static boolean HasRequestedExitApp = false;
}
