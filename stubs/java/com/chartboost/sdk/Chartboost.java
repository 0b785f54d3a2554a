package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK, which reaches an ad network that is not here. An ad is shown
 * only at a location where one was cached, and showing uses that cache up. A shown interstitial
 * stays on screen until onBackPressed closes it; a shown rewarded video plays to its end at once
 * and tells the delegate. Nothing is cached or shown before startWithAppId.
 */
public class Chartboost {
	/** Stands for the reward amount set on the ad network's dashboard. */
	public static final int REWARD = 1;

	private static boolean started;
	private static ChartboostDelegate delegate;
	private static final Set<String> interstitials = new HashSet<String>();
	private static final Set<String> rewardedVideos = new HashSet<String>();
	private static boolean interstitialOnScreen;

	/**
	 * The appId and appSignature are ignored here, while the Chartboost SDK uses them to identify
	 * the app to its servers.
	 */
	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		started = true;
		interstitials.clear();
		rewardedVideos.clear();
		interstitialOnScreen = false;
	}

	public static void setDelegate(ChartboostDelegate delegate_) {
		delegate = delegate_;
	}

	public static void cacheInterstitial(String location) {
		if (started) interstitials.add(location);
	}

	public static void cacheRewardedVideo(String location) {
		if (started) rewardedVideos.add(location);
	}

	public static void showInterstitial(String location) {
		if (interstitials.remove(location)) interstitialOnScreen = true;
	}

	public static void showRewardedVideo(String location) {
		if (rewardedVideos.remove(location) && delegate != null) delegate.didCompleteRewardedVideo(location, REWARD);
	}

	/** Closes the interstitial on screen: true when there was one. */
	public static boolean onBackPressed() {
		boolean closed = interstitialOnScreen;
		interstitialOnScreen = false;
		return closed;
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}
