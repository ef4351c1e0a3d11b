/*
 * Checks merchant verification and login from the game's side. Verification answers 11002 while
 * any of the three meta-data keys is missing; with all three present it reaches AesUtil, which
 * throws. Login waits for verification, then starts AIDLService in the game's own package. It then
 * opens the login activity of whichever MJ package is installed, or the SDK's download prompt when
 * none is. The login result comes back through the service's binder, as the MJ app would send it.
 */
package com.zenralia.sdk.pay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import com.zenralia.sdk.pay.PayTestBase;
import com.zenralia.sdk.pay.service.AIDLService;
import com.zenralia.sdk.pay.service.IAIDLService;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationSingleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

/** Merchant verification and login through the MJ app. */
@RunWith(RobolectricTestRunner.class)
public class VerifyLoginTest extends PayTestBase {

	@Test
	public void verificationAnswers11002OrStopsAtTheSignature() {
		MjPaySdk sdk = MjPaySdk.getInstance();
		sdk.setCallback(this);
		sdk.mjMerchantVerification(game);
		// Merchant and app id alone still answer 11002; the app key is needed too.
		setMetaData("m1", "a1", null);
		sdk.mjMerchantVerification(game);
		assertEquals(Arrays.asList("verify 11002", "verify 11002"), answers);

		setMetaData("m1", "a1", "k1");
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> sdk.mjMerchantVerification(game));
		// The top frame shows the exception is thrown inside AesUtil once all three values are
		// present.
		assertEquals(AesUtil.class.getName(), e.getStackTrace()[0].getClassName());
	}

	@Test
	public void loginOpensTheMjAppAndTakesItsAnswer() throws Exception {
		MjPaySdk sdk = MjPaySdk.getInstance();
		sdk.setCallback(this);
		// Before verification, single and double login answer 11003 and mjCallRegister answers
		// nothing; none of them starts an activity.
		sdk.mjCallSingleLogin(game);
		sdk.mjCallDoubleLogin(game);
		sdk.mjCallRegister(game);
		assertEquals(Arrays.asList("login 11003 ", "login 11003 "), answers);
		assertNull(nextStarted(game));

		sdk.onVerifyCallback("11000");
		// With the mini package installed, single login opens that package's activity instead of
		// the prompt.
		installPackage("com.cyveto.mj.mini");
		sdk.mjCallSingleLogin(game);
		// The SDK first starts its own AIDLService, so the MJ app has a service to bind to and
		// report through.
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(new ComponentName(game, AIDLService.class), started.getComponent());
		Intent open = nextStarted(game);
		assertEquals(new ComponentName("com.cyveto.mj.mini", "com.cyveto.mj.user.activity.SdkSingleLoginActivity"), open.getComponent());
		// The game's package name goes along as the "packageName" extra.
		assertEquals(game.getPackageName(), open.getStringExtra("packageName"));
		// Double login opens an activity of the other package, which is installed only at this
		// point.
		installPackage("com.cyveto.mj");
		sdk.mjCallDoubleLogin(game);
		assertEquals(new ComponentName("com.cyveto.mj", "com.cyveto.mjgl.pubblico.layout.SdkDoubleLoginActivity"),
				nextStarted(game).getComponent());

		// the MJ app binds the service it was started with and reports the login
		AIDLService service = Robolectric.buildService(AIDLService.class, started).create().get();
		IAIDLService.Stub.asInterface(service.onBind(started)).loginCallback("u42");
		// loginCallback answers 10000 with the uid and marks the SDK logged in. mjLoginOut returns
		// true and clears the login, and mjAutoLogin logs in from a uid alone.
		assertEquals("login 10000 u42", answers.get(answers.size() - 1));
		assertTrue(sdk.mjCheckLogin());
		assertTrue(sdk.mjLoginOut());
		assertFalse(sdk.mjCheckLogin());
		sdk.mjAutoLogin("u7");
		assertTrue(sdk.mjCheckLogin());

		sdk.mjLoginOut();
		// While logged out, the sync answers 10001 with no uid. After syncMjAppInfo takes uid u8
		// from an intent carrying "glassversion", the same sync answers 10000 u8 and logs in.
		sdk.syncMjAppLoginState();
		sdk.syncMjAppInfo(new Intent().putExtra("glassversion", "1").putExtra("uid", "u8"));
		sdk.syncMjAppLoginState();
		assertEquals(Arrays.asList("login 10001 ", "login 10000 u8"), answers.subList(answers.size() - 2, answers.size()));
		assertTrue(sdk.mjCheckLogin());
	}

	@Test
	public void withoutTheMjAppThePromptOffersTheDownload() {
		// No MJ package is installed, so single login opens the SDK's own prompt.
		verifiedSdk().mjCallSingleLogin(game);
		Intent prompt = nextStarted(game);
		assertEquals(ZenraliaPayValidationSingleActivity.class.getName(), prompt.getComponent().getClassName());

		ZenraliaPayValidationSingleActivity dialog = Robolectric.buildActivity(ZenraliaPayValidationSingleActivity.class, prompt).setup().get();
		// Confirm starts a VIEW intent for the download page and finishes the prompt.
		touchButton(dialog, true);
		Intent download = nextStarted(dialog);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://download.example/", download.getDataString());
		assertTrue(dialog.isFinishing());

		dialog = Robolectric.buildActivity(ZenraliaPayValidationSingleActivity.class, prompt).setup().get();
		// Cancel only finishes the prompt: nothing starts, and the game gets no answer, so answers
		// still holds just the verification.
		touchButton(dialog, false);
		assertTrue(dialog.isFinishing());
		assertNull(nextStarted(dialog));
		assertEquals(Arrays.asList("verify 11000"), answers);

		// an MJ app activity with no prompt of its own: nothing is opened
		MjPaySdkUtil.startMjAppActivity(game, "com.cyveto.mj.user.activity.SdkSettingActivity", false);
		assertNull(nextStarted(game));
	}
}
