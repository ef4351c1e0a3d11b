/*
 * Checks what the pay and balance calls answer at each stage, and which request they make once no
 * check stops them. Until onVerifyCallback("11000"), every pay call answers 11003. After it, and
 * until a login, they answer 10001. Once logged in, an empty token answers 12001. Past those
 * checks a call goes into MjHttp, whose signed request throws IllegalStateException; request reads
 * the stack of that exception to name the MjHttp method that was reached.
 */
package com.zenralia.sdk.pay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.zenralia.sdk.pay.PayTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

/** Pay and balance. */
@RunWith(RobolectricTestRunner.class)
public class PayBalanceTest extends PayTestBase {

	@Test
	public void payAnswersUntilTheSignedRequest() {
		MjPaySdk sdk = MjPaySdk.getInstance();
		sdk.setCallback(this);
		HashMap<String, String> order = new HashMap<String, String>();
		order.put("modou", "6");
		// Each round ends with onVerifyCallback, so the first round's three calls come before
		// verification and the second round's come after it. Both rounds record "verify 11000".
		for (int i = 0; i < 2; i++) {
			sdk.mjPayMobi(game, "6", "area", "token", "order1");
			sdk.mjPayMobiV1(game, order);
			sdk.mjPayModouV1(game, order);
			sdk.onVerifyCallback("11000");
		}
		sdk.mjAutoLogin("u1");
		sdk.mjPayMobi(game, "6", "area", "", "order1");
		assertEquals(Arrays.asList("pay 11003", "pay 11003", "pay 11003", "verify 11000", "pay 10001", "pay 10001", "pay 10001",
				"verify 11000", "pay 12001"), answers);

		assertEquals("payMobi", request(() -> sdk.mjPayMobi(game, "6", "area", "token", "order1")));
		assertEquals("payMobiForMjApp", request(() -> sdk.mjPayMobiV1(game, order)));
		assertEquals("payModouForMjApp", request(() -> sdk.mjPayModouV1(game, order)));
	}

	/** The MjHttp request that a call made, as it stopped at the signature's hidden key. */
	private static String request(ThrowingRunnable call) {
		String request = null;
		// Frame 0 is the innermost call, so the loop ends holding the outermost MjHttp frame: a
		// public MjHttp method wins over any MjHttp helper it called. Null means no MjHttp method
		// was on the stack.
		for (StackTraceElement frame : assertThrows(IllegalStateException.class, call).getStackTrace()) {
			if (frame.getClassName().equals(MjHttp.class.getName()))
				request = frame.getMethodName();
		}
		return request;
	}

	@Test
	public void balanceWhenNotLoggedInIsJsonWith10001() throws Exception {
		MjPaySdk sdk = MjPaySdk.getInstance();
		sdk.setCallback(this);
		sdk.mjGetBalance(game);
		// The answer is JSON after the "balance " prefix. When not logged in, it carries code
		// 10001 and modou "0.0".
		JSONObject json = new JSONObject(answers.get(0).substring("balance ".length()));
		assertEquals("10001", json.getString("code"));
		assertEquals("0.0", json.getString("modou"));

		sdk.mjAutoLogin("u1");
		// Once logged in, the balance call makes the signed request and throws.
		assertThrows(IllegalStateException.class, () -> sdk.mjGetBalance(game));
	}
}
