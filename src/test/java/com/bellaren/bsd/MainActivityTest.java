/*
 * Robolectric tests of MainActivity that check analytics and billing by polling captured logs, one
 * with the PlayStore stub bound so setup succeeds and one with no store so setup fails with 3.
 */
package com.bellaren.bsd;

import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Looper;

import com.android.vending.billing.PlayStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	// 友盟和结算在自己的线程上工作: 限时等待日志
	static boolean logged(String tag, String text) throws Exception {
		// Up to 100 passes with a 50 ms sleep after each, about five seconds; idling the main
		// looper first runs listener calls posted by worker threads.
		for (int i = 0; i < 100; i++, Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
				if (item.msg.contains(text)) return true;
		}
		return false;
	}

	@Test
	public void umengStartsSessionAndCountsEvents() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.mUmeng.PushEvent("share", "", "");
		activity.mUmeng.PushEvent("buy", "item", "gold");
		activity.mUmeng.GetStars("3", 2);
		activity.mUmeng.CheckLevel("3", 1);
		activity.mUmeng.Pay(6, 60);
		controller.pause();
		for (String line : new String[]{"Start new session", "share", "buy item gold", "Level 3 星数 2", "关卡结束-成功 3", "花费6|购买钻石60"})
			assertTrue(line, logged("MobclickAgent", line));
		SharedPreferences prefs = activity.getSharedPreferences("umeng_general_config", 0);
		// The session end time is written asynchronously after pause, so this polls for up to
		// about five seconds.
		for (int i = 0; i < 100 && prefs.getLong("session_end_time", 0) == 0; i++) Thread.sleep(50);
		assertTrue(prefs.getLong("session_end_time", 0) > 0);
	}

	@Test
	public void billingWithPlayStoreAnswersUnpaid() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Binding to a component of package com.android.vending now connects the PlayStore stub,
		// so setup reports 0.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "PlayStore"), new PlayStore(app));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertTrue(logged("IabHelper", "Setup (response: 0)"));
		assertTrue(logged("IabHelper", "Inventory (response: 0)"));

		activity.mBilling.payment("gold", "level3");
		assertEquals(1008611, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// A canceled result carries null data, which must map to -1005 without being read.
		activity.onActivityResult(1008611, RESULT_CANCELED, null);
		assertTrue(logged("IabHelper", "Purchase (response: -1005)"));

		activity.mBilling.payment("gold", null);
		// Forged data whose signature does not verify must become -1003, not a purchase.
		Intent forged = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gold\"}").putExtra("INAPP_DATA_SIGNATURE", "AAAA");
		// A mismatched request code is ignored and leaves the purchase pending, so the next call
		// is handled.
		assertFalse(activity.mBilling.onActivityResult(7, RESULT_OK, forged));
		assertTrue(activity.mBilling.onActivityResult(1008611, RESULT_OK, forged));
		assertTrue(logged("IabHelper", "Purchase (response: -1003)"));

		controller.destroy();
		// Destroying must unbind the billing connection exactly once.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void billingWithoutPlayStoreFailsSetup() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(logged("IabHelper", "Setup (response: 3)"));
		// With no service bound, payment fails in launchPurchaseFlow, which logs "Buy gold", and
		// no intent sender starts.
		activity.mBilling.payment("gold", null);
		assertTrue(logged("IabHelper", "Buy gold"));
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
	}
}
