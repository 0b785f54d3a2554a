package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost SDK's delegate: each callback does nothing unless overridden.
 */
public abstract class ChartboostDelegate {
	public void didCompleteRewardedVideo(String location, int reward) {
	}
}
