/*
 * Checks that, when no MjPaySdk is started, results reach a Unity host as messages; these show up
 * as log lines under the tag "UnityPlayer". mjAppLogsIn plays the MJ app's part: it creates
 * AIDLService with the intent it is bound by and calls loginCallback through the binder's
 * interface. Verification goes through MjHttp directly, using the host's meta-data.
 */
package com.zenralia.sdk.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.cyveto.zenralia.daydream.ZenraliaDaydreamActivity;
import com.zenralia.sdk.pay.PayTestBase;
import com.zenralia.sdk.pay.service.AIDLService;
import com.zenralia.sdk.pay.service.IAIDLService;
import com.zenralia.sdk.pay.utils.MjHttp;
import com.zenralia.sdk.pay.utils.MjPaySdk;
import com.zenralia.sdk.pay.utils.MjPaySdkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Without MjPaySdk, results reach a Unity game through its host's unitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostTest extends PayTestBase {

	private static void mjAppLogsIn(Activity host, String uid) throws Exception {
		Intent bind = new Intent(host, AIDLService.class);
		// Robolectric builds and creates the service. onBind hands back the binder, and
		// asInterface wraps it so the call goes through the same interface another app would use.
		AIDLService service = Robolectric.buildService(AIDLService.class, bind).create().get();
		IAIDLService.Stub.asInterface(service.onBind(bind)).loginCallback(uid);
	}

	@Test
	public void verificationAndLoginReachTheGame() throws Exception {
		Activity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// This test sets no meta-data, so verification answers 11002.
		MjHttp.getInstance(host).merchantVerification(MjPaySdkUtil.getCustomMetaData(host, "DEVELOPER_MERCHANT_ID"),
				MjPaySdkUtil.getCustomMetaData(host, "DEVELOPER_APP_ID"), MjPaySdkUtil.getCustomMetaData(host, "DEVELOPER_APP_KEY"));
		mjAppLogsIn(host, "u9");
		// Login sends the uid as MjLoginData before MjLoginCallback 10000, in that order.
		assertEquals(Arrays.asList("UnitySendMessage MjPaySdk MjVerifyCallback 11002", "UnitySendMessage MjPaySdk MjLoginData u9",
				"UnitySendMessage MjPaySdk MjLoginCallback 10000"), logs("UnityPlayer"));
		// mIsStart stays false: the results went to the host, not through a started MjPaySdk.
		assertFalse(MjPaySdk.mIsStart);
	}

	@Test
	public void daydreamHostGetsTheLogin() throws Exception {
		// No verification runs here, so this host's log holds only the two login lines.
		mjAppLogsIn(Robolectric.buildActivity(ZenraliaDaydreamActivity.class).setup().get(), "u3");
		assertEquals(Arrays.asList("UnitySendMessage MjPaySdk MjLoginData u3", "UnitySendMessage MjPaySdk MjLoginCallback 10000"),
				logs("UnityPlayer"));
	}
}
