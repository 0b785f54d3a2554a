/*
 * Robolectric tests of the activity's contract with the native game and the ad layer. They cover
 * what it logs under "game" at launch and how lifecycle steps move Globals.IsRunning and the
 * resume calls. They also check how the back key chooses between closing an interstitial and
 * finishing, and how banner requests take effect on the main looper. Rewarded-video and install
 * callbacks must reach the game only while DiffFrenzyActivity.mGLView is set.
 */
package slide.diffFrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	@Test
	public void launchTellsTheGameOnceAndShowsItsLayout() throws Exception {
		DiffFrenzyActivity activity = Phone.launch().get();
		android.util.DisplayMetrics m = activity.getResources().getDisplayMetrics();
		// Expected diagonal is the hypot of width/xdpi and height/ydpi. At 1080x1920 and 480 dpi
		// that is hypot(2.25, 4) ≈ 4.59, formatted to two decimals.
		float inches = (float) Math.hypot(m.widthPixels / m.xdpi, m.heightPixels / m.ydpi);
		assertEquals(String.format("jniInit 1.0.0 %.2f %.2f", m.density, inches), Phone.game().get(0));
		assertTrue(activity.findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
		assertEquals(View.GONE, activity.findViewById(R.id.m_banner).getVisibility());

		// A second activity built without Phone.launch keeps the static flags the first launch
		// set, and the test expects no second jniInit from it.
		org.robolectric.Robolectric.buildActivity(DiffFrenzyActivity.class).setup();
		assertEquals(1, Phone.game().stream().filter(line -> line.startsWith("jniInit")).count());
	}

	@Test
	public void lifecycleKeepsTheRunningFlagAndResumesTheGameOnFocus() throws Exception {
		Phone.installStore();
		ActivityController<DiffFrenzyActivity> game = Phone.launch();
		assertTrue(Globals.IsRunning);
		assertEquals(1, Collections.frequency(Phone.game(), "CPlusOnResume"));
		game.pause().stop();
		assertFalse(Globals.IsRunning);
		// Regaining focus while stopped must tell the game to resume again, which makes two resume
		// lines in all.
		game.windowFocusChanged(true);
		assertEquals(2, Collections.frequency(Phone.game(), "CPlusOnResume"));
		game.destroy();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		StringBuilder steps = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dd")) steps.append(item.msg).append(';');
		// matches needs the whole log string: earlier entries fit ".*", but the five lifecycle
		// steps must come last and in this order.
		assertTrue(steps.toString(), steps.toString().matches(".*cp1 onStart;cp1 onResume;cp1 onPause;cp1 onStop;cp1 onDestroy;"));
		// installStore let the billing bind succeed, so destroy is expected to unbind exactly that
		// one connection.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void backKeyClosesTheInterstitialFirstUnlessTheGameAskedToExit() throws Exception {
		DiffFrenzyActivity activity = Phone.launch().get();
		// Two rounds show that each back press with an interstitial on screen is used up without
		// finishing. The exit request below overrides that.
		for (int shown = 0; shown < 2; shown++) {
			AdManager.ShowInterstitial();
			activity.onBackPressed();
			assertFalse(activity.isFinishing());
		}
		AdManager.ShowInterstitial();
		Globals.HasRequestedExitApp = true;
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyFinishesWhenNoAdIsOnScreen() throws Exception {
		DiffFrenzyActivity activity = Phone.launch().get();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bannerShowsAtItsMarginOnceRequestedAndHidesToGone() throws Exception {
		DiffFrenzyActivity activity = Phone.launch().get();
		View banner = activity.findViewById(R.id.m_banner);
		// Two requests at margin 120 are expected to load the banner once, shown by one LoadAd2
		// log. The view changes only after the main looper runs.
		AdManager.ShowAd(0, 120, 1);
		AdManager.ShowAd(0, 120, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(120, ((ViewGroup.MarginLayoutParams) banner.getLayoutParams()).topMargin);
		assertEquals(1, ShadowLog.getLogsForTag("dd").stream().filter(item -> item.msg.equals("cp1 LoadAd2")).count());

		AdManager.HideAd();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, banner.getVisibility());

		// Show and then hide before the looper runs: the hide must win and leave the banner gone.
		AdManager.ShowAd(0, 120, 2);
		AdManager.HideAd();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void rewardedVideoReachesTheGameOnlyThroughTheGlView() throws Exception {
		Phone.launch();
		AdManager.ShowRewardedVideo();
		AdManager.ShowRewardedVideo();
		assertEquals(2, Collections.frequency(Phone.game(), "OnCompleteRewardedVideo"));

		// With the view cleared, the Safe entry point must drop the callback, so the count stays
		// at two.
		DiffFrenzyActivity.mGLView = null;
		AdManager.OnCompleteRewardedVideoSafe();
		assertEquals(2, Collections.frequency(Phone.game(), "OnCompleteRewardedVideo"));
	}

	@Test
	public void installBroadcastReachesTheGameOnlyThroughTheGlView() throws Exception {
		Phone.launch();
		// Robolectric registers manifest receivers by action alone: the phone's intent, which names
		// the package, is handed to the receiver that the manifest registers.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other"));
		List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED));
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(RuntimeEnvironment.getApplication(), added);
		assertEquals("CPlusOnInstall", Phone.game().get(Phone.game().size() - 1));

		// Clearing the log empties Phone.game, so isEmpty proves that the second broadcast sent
		// nothing once mGLView was cleared.
		ShadowLog.reset();
		DiffFrenzyActivity.mGLView = null;
		receivers.get(0).onReceive(RuntimeEnvironment.getApplication(), added);
		assertTrue(Phone.game().isEmpty());
	}
}
