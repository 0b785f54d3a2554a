/*
 * Main activity that hosts the cocos2d-x GL view and passes lifecycle events on to the ad and
 * billing managers. onCreate sets up the GL view, stores itself and the view in static fields that
 * the managers use, and starts ads unless m_adsRemoved is set. onStart and onStop set
 * Globals.IsRunning so alarms skip notifications while the game is in front. Native callbacks are
 * queued onto the GL thread.
 */
package slide.diffFrenzy;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class DiffFrenzyActivity extends Cocos2dxActivity{
	public static DiffFrenzyActivity m_activity;
	public static Cocos2dxGLSurfaceView mGLView;
	
	private boolean m_adsRemoved = false;
	
    static {
         // Loads the native game library when the class is first used; the native methods declared
         // here need it.
         System.loadLibrary("game");
    }
    
    public static native void CPlusOnResume();
    public static native void CPlusOnInstall();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SlideUtil.InitApp(this);
        m_activity = this;
        
        Cocos2dxHelper.init(this, this);
        setContentView(R.layout.main);
        // mGLView must be set here before any *Safe method queues work on it; AdManager and
        // InAppBillingManager send their native callbacks through it.
        mGLView = findViewById(R.id.game_gl_surfaceview);
        mGLView.setEGLContextClientVersion(2);
        mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
        
        // INGAME AD CODE _____________________________        
        if(m_adsRemoved == false)
        {
        	AdManager.onCreate(this, this.findViewById(R.id.m_banner));
        }
        // ________________________________________________
        
    }

    @Override
    public void onStart()
    {
    	super.onStart();
        Globals.IsRunning = true;
        
    	if(m_adsRemoved == false)
    	{
            AdManager.onStart();
    	}
    }

    @Override
    public void onResume(){
    	super.onResume();
    	
    	if(m_adsRemoved == false)
    	{
            AdManager.onResume();
    	}
    }

    @Override
    public void onPause(){
    	super.onPause();
    	
    	if(m_adsRemoved == false)
    	{
    		AdManager.onPause();
    	}
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
    	// Each time the window regains focus, native code is told to resume on the GL thread;
    	// losing focus does nothing here.
    	if(hasFocus) CPlusOnResumeSafe();
    }

    @Override
    public void onStop()
    {
    	super.onStop();
    	Globals.IsRunning = false;

    	if(m_adsRemoved == false)
    	{
    		AdManager.onStop();
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
    	// Billing sees the result first; only a result it does not handle goes on to the base
    	// class and FacebookManager.
    	if(InAppBillingManager.handleActivityResult(requestCode, responseCode, intent)){

        }else{
	        super.onActivityResult(requestCode, responseCode, intent);
	        
	        FacebookManager.onActivityResult(requestCode, responseCode, intent);
       }
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	InAppBillingManager.Destroy();

    	if(m_adsRemoved == false)
    	{
    		AdManager.onDestroy();
    	}
        
        // Ends the whole process after cleanup, so static state such as IsBannerLoaded and mHelper
        // starts fresh on the next launch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    @Override
    public void onBackPressed() {
    	// Chartboost gets the back press first unless ads are removed or exit was requested; if it
    	// closes its own view, the activity stays open.
    	if(m_adsRemoved == false && Globals.HasRequestedExitApp == false)
    	{
            if (AdManager.onBackPressed()) {
                // If a Chartboost view exists, close it and return
                return;
            } 
         }
    	
    	super.onBackPressed();
    }
    
    
    // JNI
    
    public static void CPlusOnResumeSafe(){
    	mGLView.queueEvent(new Runnable() { public void run() { CPlusOnResume(); }}); 
    }
    
    public static void CPlusOnInstallSafe(){
        if(mGLView != null) mGLView.queueEvent(new Runnable() { public void run() { CPlusOnInstall(); }}); 
    }    
   
    public static void ShowGPlus(){
    	
    }
    public static void HideGPlus(){
    	
    }
}
