/*
 * Static helpers bound to one Activity that InitApp stores, so InitApp must run before any intent,
 * preference or alarm method, since each of them dereferences that Activity. InitApp fills Globals
 * with display metrics and a shortened version name, passes those plus the screen diagonal to
 * native jniInit, then initializes billing and Facebook. Preferences live in one private
 * "DiffFrenzy" store shared by all getters and setters. Notifications are AlarmManager broadcasts
 * to MyAlarm keyed by notifNo, which cancellation reuses to find the same alarm.
 */
package slide.diffFrenzy;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SlideUtil{
	
	/**
	 * Null until InitApp runs; only the first Activity passed is kept.
	 */
	private static Activity m_activity;
	
	public static void InitApp(Activity activity_)
	{
		// Guarded by a global flag so that calling this again, for example from a recreated
		// Activity, does nothing.
		if (!Globals.IsInitializedApp)
		{
			m_activity = activity_;
			
			Globals.DisplayMetrics = m_activity.getResources().getDisplayMetrics();

			// Must come before jniInit because it writes Globals.VersionName, which the next line
			// reads.
			GetVersionName(m_activity);
			jniInit(Globals.VersionName, Globals.DisplayMetrics.density, SlideUtil.GetDeviceSizeInches());			
			
			InAppBillingManager.Init(activity_);
			FacebookManager.Init(activity_);
			
			Globals.IsInitializedApp = true;
		}
	}
	
	public static void GoToGooglePlayLink(String packageName_)
    {
        String packName = packageName_;
        // An empty name falls back to this app's own package.
        if (packName.equals("")) packName = "slide.diffFrenzy";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packName));
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		m_activity.startActivity(intent); 
    }
	
	public static void OpenURL(String url_)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url_));
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		m_activity.startActivity(intent);
    }
    
    // Screen diagonal in inches, from pixel size and dpi
    public static float GetDeviceSizeInches() 
    {
        // Inches per axis are pixels divided by dpi; e.g. 720x1280 px at 320 dpi gives 2.25 and
        // 4.0 in, so the diagonal is sqrt(5.0625 + 16) ≈ 4.59 in.
        float x = Globals.DisplayMetrics.widthPixels/Globals.DisplayMetrics.xdpi;
        float y = Globals.DisplayMetrics.heightPixels/Globals.DisplayMetrics.ydpi;
        return (float)Math.sqrt(Math.pow(x, 2.0) + Math.pow(y, 2.0));
    }
    
    static public void AnalyticsRecordView(String view_)
    {
    }
    
    static public void AnalyticsRecordEvent(String event_)
    {
    }
    
    public static void LogException(String tag_, String extraInfo_, Throwable e_)
    {
        // A null throwable still logs the extra info, followed by a generic line.
        if (e_ != null) {
        	Log.d(tag_, extraInfo_ + "\n" + Stack2String(e_));
        }
        else {
	        Log.d(tag_, extraInfo_ + "\n" + "Exception occurred");
        }
    }   
    
	public static String Stack2String(Throwable e) 
	{
	    try {
	        StringWriter sw = new StringWriter();
	        PrintWriter pw = new PrintWriter(sw);
	        e.printStackTrace(pw);
	        String lines = sw.toString();
	        String s = "";
	        int lineNo = 0;
			// Keeps the first line, the exception type and message, plus only frames containing
			// "at slide.", dropping library frames; a ten-line trace with two such frames yields
			// three lines.
			for(String line : lines.split("\n")) 
			{
				if ((lineNo == 0) || line.contains("at slide."))
					s = s + line + "\n";
				lineNo ++;
			}
	        return s;
	    } catch (Exception e2) {
	        return "bad stack2string";
	    }
	}

	public static String TextRemoveChars(String text_, int noCharsEnd_)
	{
		
		// Drops the last noCharsEnd_ characters, e.g. "abcd" with 3 gives "a"; when the text is no
		// longer than that count, as "abc" with 3, it is returned unchanged.
		if (text_.length() > noCharsEnd_)
			return text_.substring(0, text_.length() - noCharsEnd_);
		else return text_;
	}
	
    /**
     * Implemented natively; InitApp calls it once with the version, density and diagonal in
     * inches.
     */
    native static public void jniInit(String versionName, float density, float deviceSizeInches);
	public static void GiveFeedback()
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Flow Frenzy Feedback");
	    // The message/rfc822 type limits the chooser to apps that handle mail.
	    sendIntent.setType("message/rfc822");
	    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    m_activity.startActivity(Intent.createChooser(sendIntent, "Send Mail ..."));		
	}
	public static void GetVersionName(Context context_)
	{
		// Any failure, including a null versionName, is swallowed and leaves Globals.VersionName
		// unchanged.
		try
		{
			// Keeps at most the first five characters, so "1.2.34-beta" becomes "1.2.3".
			String versionName = context_.getPackageManager().getPackageInfo(context_.getPackageName(), 0).versionName;
			Globals.VersionName = versionName.substring(0, Math.min(5, versionName.length()));
		} catch (Exception e)
		{
			
		}	    	
	}
	
	public static boolean CheckAppInstalled(String packageName_)
	{
		boolean result = false;
		PackageManager pm = m_activity.getPackageManager();
		try
		{
		    PackageInfo info = pm.getPackageInfo(packageName_, 0);
		    // A package that is not installed raises NameNotFoundException, so the result stays
		    // false.
		    if (info != null) result = true;
		}
		catch(PackageManager.NameNotFoundException e){
		}
		return result;
	}
	
	public static String GetPrefString(String name_, String default_)
	{
		// Returns the default when the key is absent; a key stored under another type makes
		// SharedPreferences throw ClassCastException.
		SharedPreferences appSharedPrefs = m_activity.getSharedPreferences("DiffFrenzy", Context.MODE_PRIVATE);
		return appSharedPrefs.getString(name_, default_);
	}	
	public static long GetPrefLong(String name_, long default_)
	{
		SharedPreferences appSharedPrefs = m_activity.getSharedPreferences("DiffFrenzy", Context.MODE_PRIVATE);
		return appSharedPrefs.getLong(name_, default_);
	}	
	public static int GetPrefInt(String name_, int default_)
	{
		SharedPreferences appSharedPrefs = m_activity.getSharedPreferences("DiffFrenzy", Context.MODE_PRIVATE);
		return appSharedPrefs.getInt(name_, default_);
	}	
	public static boolean GetPrefBool(String name_, boolean default_)
	{
		SharedPreferences appSharedPrefs = m_activity.getSharedPreferences("DiffFrenzy", Context.MODE_PRIVATE);
		return appSharedPrefs.getBoolean(name_, default_);
	}	
	public static void SetPrefString(String name_, String value_)
	{
		SharedPreferences appSharedPrefs = m_activity.getSharedPreferences("DiffFrenzy", Context.MODE_PRIVATE);
	    SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
	    prefsEditor.putString(name_, value_);
	    // commit writes synchronously on the calling thread; its success result is ignored.
	    prefsEditor.commit();
	}
	public static void SetPrefInt(String name_, int value_)
	{
		SharedPreferences appSharedPrefs = m_activity.getSharedPreferences("DiffFrenzy", Context.MODE_PRIVATE);
	    SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
	    prefsEditor.putInt(name_, value_);
	    prefsEditor.commit();
	}
	public static void SetPrefLong(String name_, long value_)
	{
		SharedPreferences appSharedPrefs = m_activity.getSharedPreferences("DiffFrenzy", Context.MODE_PRIVATE);
	    SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
	    prefsEditor.putLong(name_, value_);
	    prefsEditor.commit();
	}
	public static void SetPrefBool(String name_, boolean value_)
	{
		SharedPreferences appSharedPrefs = m_activity.getSharedPreferences("DiffFrenzy", Context.MODE_PRIVATE);
	    SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
	    prefsEditor.putBoolean(name_, value_);
	    prefsEditor.commit();
	    
	}	    
	static public Date AddDays(Date date, int days) 
	{
		// Adds in the default time zone, so across a daylight-saving change adding days keeps the
		// wall-clock time rather than exact 24-hour steps.
		Calendar cal = new GregorianCalendar(TimeZone.getDefault());
		cal.setTime(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}
	
	static public Date AddHours(Date date, int hours_) 
	{
		Calendar cal = new GregorianCalendar(TimeZone.getDefault());
		cal.setTime(date);
		cal.add(Calendar.HOUR, hours_);
		return cal.getTime();
	}
	static public Date AddMinutes(Date date, int minutes_) 
	{
		Calendar cal = new GregorianCalendar(TimeZone.getDefault());
		cal.setTime(date);
		cal.add(Calendar.MINUTE, minutes_);
		return cal.getTime();
	}
	public static void ScheduleNotification(int notifNo_, int seconds_, String extra_)
	{
		try 
		{
		    AlarmManager alarmMgr = (AlarmManager)m_activity.getSystemService(Context.ALARM_SERVICE);
		    Intent intent = new Intent(m_activity, MyAlarm.class);
		    intent.putExtra("notifNo", notifNo_);
		    intent.putExtra("extraText", extra_);
		    // notifNo is the request code, so scheduling the same number again updates the extras
		    // and AlarmManager.set replaces the earlier alarm instead of adding a second one.
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(m_activity, notifNo_, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    // RTC_WAKEUP uses wall-clock time and wakes the device when it fires.
		    alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (seconds_ * 1000), pendingIntent);
		} catch (Exception e) 
		{
		}
	}

	public static void CancelNotification(int notifNo_)
	{
		try 
		{
			AlarmManager alarmMgr = (AlarmManager)m_activity.getSystemService(Context.ALARM_SERVICE);
		    Intent intent = new Intent(m_activity, MyAlarm.class);
		    intent.putExtra("notifNo", notifNo_);
		    // PendingIntent matching ignores extras, so this intent without extraText still
		    // matches the one built in ScheduleNotification for the same notifNo.
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(m_activity, notifNo_, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    alarmMgr.cancel(pendingIntent);
		} catch (Exception e) {
			// Unlike scheduling, failures here are logged with the app-only stack trace.
			Log.d("dd", "cp1 error " + Stack2String(e));
		}
	}
	
	
}
