package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's helper, which is not rebuilt here: init takes the activity
 * and its listener and starts nothing, as no engine runs.
 */
public class Cocos2dxHelper {
	public interface Cocos2dxHelperListener {
	}

	public static void init(Activity activity, Cocos2dxHelperListener listener) {
	}
}
