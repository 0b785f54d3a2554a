/*
 * Static bridge between the game and its ads. onCreate stores the activity and banner view, starts
 * Chartboost, caches an interstitial and a rewarded video, and each lifecycle method passes its
 * activity event on to Chartboost. ShowAd and HideAd move to the UI thread: the first show loads
 * the banner, the banner is positioned, and a slide or scale animation runs as chosen by
 * m_animType. AnimateAdEnd sets the view to GONE when a hide animation ends. A finished rewarded
 * video is reported to native code on the GL thread, and onCreate must run first because the other
 * methods read m_activity and m_adView.
 */
package slide.diffFrenzy;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdManager {
	public static Activity m_activity = null;
	
	public static AdView m_adView;
	/**
	 * Set by the first ShowAd after it requests a banner, so later shows reveal the same view
	 * without calling loadAd again.
	 */
	public static boolean IsBannerLoaded = false;
	/**
	 * Read by AnimateAdEnd when an animation ends: false means the banner goes GONE, so it stays
	 * true from ShowAd until HideAd.
	 */
	public static boolean IsVisible = false;
	
	/**
	 * Stored by ShowAd and reused by HideAd, so the banner leaves the same way it came in.
	 */
	private static int m_animType; // 0=top, 1=bottom, 2=scale
	
	/////////////////////////////////////////
	/////////////////////////////////////////
	
	private static ChartboostDelegate m_cbDelegateObject = new ChartboostDelegate(){
		// Chartboost calls this after a rewarded video has been watched to the end; the event
		// reaches native code through OnCompleteRewardedVideoSafe.
		@Override
	    public void didCompleteRewardedVideo(String location, int reward) { 
	        Log.d("dd", "cp1 didCompleteRewardedVideo " + location + "," + reward); 
	        OnCompleteRewardedVideoSafe();
	    }
	};
	
    /**
     * queueEvent runs the native handler on the GL view's render thread; if the GL view does not
     * exist yet, the event is dropped.
     */
    public static void OnCompleteRewardedVideoSafe(){
        if(DiffFrenzyActivity.mGLView != null) DiffFrenzyActivity.mGLView.queueEvent(new Runnable() { public void run() { OnCompleteRewardedVideo(); }});
    }

    public static native void OnCompleteRewardedVideo();
	
	/////////////////////////////////////////
	/////////////////////////////////////////
	
	public static void onCreate(Activity activity_, AdView adView_){
		try{ 
			Log.d("dd", "cp1 onCreate"); 
			
			m_activity = activity_;
			m_adView = adView_;
			
			// Chartboost is started before the cache calls, so the Default interstitial and
			// rewarded video can be cached ahead of ShowInterstitial and ShowRewardedVideo.
			Chartboost.startWithAppId(m_activity, "YOUR_CHARTBOOST_APP_ID","YOUR_CHARTBOOST_APP_SIGNATURE");
			Chartboost.cacheInterstitial("Default");
			Chartboost.cacheRewardedVideo("Default");
			Chartboost.setDelegate(m_cbDelegateObject);
		}catch(Exception ex){ Log.d("dd", "cp1 ex " + SlideUtil.Stack2String(ex)); }	
	}
	
	public static void onResume(){
		Log.d("dd", "cp1 onResume");
		try{ 
			Chartboost.onResume(m_activity);
		}catch(Exception ex){	}
	}
	
	public static void onStart(){
		Log.d("dd", "cp1 onStart");
		try{ 
			Chartboost.onStart(m_activity);
		}catch(Exception ex){	}
	}
	
	public static void onPause(){
		Log.d("dd", "cp1 onPause");
		try{ 
			Chartboost.onPause(m_activity);
		}catch(Exception ex){	}
	}
	
	public static void onStop(){
		Log.d("dd", "cp1 onStop");
		try{ 
			Chartboost.onStop(m_activity);
		}catch(Exception ex){	}
	}
	
	public static void onDestroy(){
		Log.d("dd", "cp1 onDestroy");
		try{ 
			Chartboost.onDestroy(m_activity);
		}catch(Exception ex){	}
	}
	
	public static boolean onBackPressed(){
		Log.d("dd", "cp1 onBackPressed");
		// Stays false when Chartboost throws, so the activity then handles the back press itself;
		// true makes the activity return early.
		boolean ret = false;
		try{ 
			ret = Chartboost.onBackPressed();
		}catch(Exception ex){	}
		
		return ret;
	}
	
	///////////////////////////////////////////////////
	
	public static void ShowAd(int x_, int y_, int animType_){
		try{
			Log.d("dd", "cp1 LoadAd1");
			
			m_animType = animType_;
			
			// Views may only be changed on the UI thread, so all banner work is posted there; this
			// try covers only the posting, not the Runnable's body.
			m_activity.runOnUiThread(new Runnable() { 
				public void run() {	 
					if(!IsBannerLoaded){
						Log.d("dd", "cp1 LoadAd2");
						AdRequest adRequest = new AdRequest.Builder().build(); 
						m_adView.loadAd(adRequest); 
						Log.d("dd", "cp1 LoadAd done");
						IsBannerLoaded = true;
					}
					m_adView.setVisibility(View.VISIBLE);
					
					ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)m_adView.getLayoutParams();
					// y_ becomes the banner's top margin in pixels; the cast needs the banner's
					// parent layout to supply MarginLayoutParams.
					margins.topMargin = y_;
					m_adView.setLayoutParams(margins);
					
					IsVisible = true;
					// The view is made VISIBLE and IsVisible set before animating, so AnimateAdEnd
					// leaves the banner shown.
					AnimateAd(m_animType, true);
				} 
			});
		}catch(Exception ex){	}	
	}
	
	public static void HideAd(){
		try{
			m_activity.runOnUiThread(new Runnable() { 
				public void run() { 
					// Clearing IsVisible first means AnimateAdEnd sets the banner to GONE once the
					// exit animation finishes; it stays VISIBLE while it moves.
					IsVisible = false;
					AnimateAd(m_animType, false);
				} 
			});
		}catch(Exception ex){	}
	}
	
	/**
	 * Types 0 and 1 slide the banner in by one full height of itself. Type 0 comes from above
	 * (fromY -1 to 0), type 1 from below (fromY 1 to 0). On hide they slide back out: 300 ms in,
	 * 100 ms out. Type 2 grows vertically from the top edge on show and shrinks back to it on
	 * hide. Any other type does nothing.
	 */
	public static void AnimateAd(int animType_, boolean show_){
		try{
			// Does nothing if onCreate never received a banner view.
			if(m_adView == null) return;
			
			if(animType_ == 0 || animType_ == 1){ // top, bot
				TranslateAnimation anim = new TranslateAnimation(
				    Animation.RELATIVE_TO_SELF, 
				    0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
				    Animation.RELATIVE_TO_SELF, 
				    	show_ ? (animType_ == 0 ? -1 : 1) : 0.0f, 
				    Animation.RELATIVE_TO_SELF, 
				    	! show_ ? (animType_ == 0 ? -1 : 1) : 0.0f
				);
				
				anim.setInterpolator(new DecelerateInterpolator());
				anim.setDuration(show_ ? 300 : 100);
				// FillAfter holds the last frame until AnimateAdEnd clears the animation, so a
				// hidden banner does not jump back into place before it goes GONE.
				anim.setFillAfter(true);
				m_adView.startAnimation(anim);
				anim.setAnimationListener(new AnimateAdEnd());
			}else if(animType_ == 2){ // scale
				// The X scale stays 1 and the pivot is (0.5, 0.0) relative to the view, so the top
				// edge stays fixed while only the height changes.
				ScaleAnimation anim = new ScaleAnimation(1.0f,1.0f,show_ ? 0.0f : 1.0f,show_ ? 1.0f : 0.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.0f);
				anim.setInterpolator(new DecelerateInterpolator());
				anim.setDuration(200); 
				anim.setFillAfter(true);
				
				m_adView.startAnimation(anim);
				anim.setAnimationListener(new AnimateAdEnd());
			}
		}catch(Exception ex){ }	
	}
	
	///////////////////////////////////////////////////
	
	public static void ShowEntryAd(){ }
	
	public static void ShowEntryAd1(){ }
	
	/**
	 * Shows the cached Default interstitial, then caches the next one at once so a later call has
	 * one ready.
	 */
	public static void ShowInterstitial(){
		try{
			Log.d("dd", "cp1 ShowInterstitial");
			Chartboost.showInterstitial("Default");
			Chartboost.cacheInterstitial("Default");
		}catch(Exception ex){ Log.d("dd", "cp1 error " + SlideUtil.Stack2String(ex)); }
	}
	
	public static void ShowRewardedVideo(){
		try{
			Chartboost.showRewardedVideo("Default");
			Chartboost.cacheRewardedVideo("Default");
		}catch(Exception ex){ Log.d("dd", "cp1 error " + SlideUtil.Stack2String(ex)); }
	}
	
	/////////////////////////////////////////
	/////////////////////////////////////////
	
	static class AnimateAdEnd implements Animation.AnimationListener{
		public void onAnimationStart(Animation a){
			
		}
		
		/**
		 * Clears the held fill-after frame. After a hide, GONE also takes the banner out of
		 * layout; after a show, it stays visible.
		 */
		public void onAnimationEnd(Animation a){
			
			try{
				if(m_adView != null)
				{
					m_adView.clearAnimation();
					if( ! IsVisible) m_adView.setVisibility(View.GONE);
				}
			}catch(Exception ex){ }
		}
		
		public void onAnimationRepeat(Animation a){
			
		}
	}
}
