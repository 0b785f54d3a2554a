/*
 * Robolectric tests of billing as the native side sees it: each test reads the outcome from the
 * "game" log lines that Phone.game returns. Buy screens are answered only through
 * callOnActivityResult, so each purchase test feeds that answer by hand.
 */
package slide.diffFrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	@Test
	public void storePricesReachTheGameInTheManagersOrder() throws Exception {
		Phone.installStore();
		Phone.launch();
		// Entries are joined by '~' and fields by '`'. The expected order is the manager's list,
		// so a store or map ordering would fail.
		assertEquals("IABInfo hnt_lives_6`$0.99`N~hnt_lives_15`$1.99`N~hnt_lives_40`$3.99`N~hnt_lives_100`$7.99`N"
				+ "~hnt_reveal_4`$0.99`N~hnt_reveal_10`$1.99`N~hnt_reveal_30`$3.99`N~hnt_reveal_80`$7.99`N"
				+ "~hnt_skip_1`$0.99`N~hnt_skip_3`$1.99`N~hnt_skip_8`$3.99`N~hnt_skip_20`$7.99`N"
				+ "~app_premium`$2.99`N~starter_pack`$1.99`N", Phone.game().stream().filter(line -> line.startsWith("IABInfo")).findFirst().get());
	}

	@Test
	public void withoutAStoreSetupFailsAndNothingIsSent() throws Exception {
		// Without installStore, queryIntentServices finds nothing, so startSetup reports code 3 at
		// once and no inventory line follows.
		Phone.launch();
		assertTrue(ShadowLog.getLogsForTag("iab").stream().anyMatch(item -> item.msg.startsWith("Problem connecting IAB")));
		assertFalse(Phone.game().stream().anyMatch(line -> line.startsWith("IABInfo")));
	}

	@Test
	public void purchaseAnsweredByTheStoreReportsError() throws Exception {
		Phone.installStore();
		ShadowActivity screen = shadowOf(Phone.launch().get());
		InAppBillingManager.LaunchPurchase("hnt_lives_6");
		ShadowActivity.IntentSenderRequest buy = screen.getLastIntentSenderRequest();
		assertEquals(50, buy.requestCode);
		screen.callOnActivityResult(buy.requestCode, Activity.RESULT_CANCELED, StoreStandIn.answer());
		assertEquals("IABCallback Error", Phone.game().get(Phone.game().size() - 1));

		// The store is expected to refuse this SKU, so launchPurchaseFlow reports through the
		// listener and never starts a screen.
		InAppBillingManager.LaunchPurchase("no_such_item");
		assertEquals(buy, screen.getLastIntentSenderRequest());
		assertEquals(2, java.util.Collections.frequency(Phone.game(), "IABCallback Error"));
	}

	@Test
	public void paidButUnsignedPurchaseStillReportsError() throws Exception {
		Phone.installStore();
		ShadowActivity screen = shadowOf(Phone.launch().get());
		InAppBillingManager.LaunchPurchase("app_premium");
		// 51 is not the pending code 50, so handleActivityResult returns false and leaves the
		// purchase pending for the next answer.
		assertFalse(InAppBillingManager.handleActivityResult(51, Activity.RESULT_OK, new Intent()));
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"app_premium\",\"purchaseToken\":\"t\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
		// RESULT_OK with code 0 passes the first checks, but the signature does not verify against
		// the helper's key, so the game still gets an error.
		screen.callOnActivityResult(50, Activity.RESULT_OK, paid);
		assertEquals("IABCallback Error", Phone.game().get(Phone.game().size() - 1));
	}

	@Test
	public void hintsAndTheStarterPackAreConsumablePremiumIsNot() {
		assertTrue(InAppBillingManager.IsConsumable("hnt_skip_1"));
		assertTrue(InAppBillingManager.IsConsumable("starter_pack"));
		assertFalse(InAppBillingManager.IsConsumable("app_premium"));
	}
}
