/*
 * Holds apiChar, a mutable static string that MjPaySdk's constructor reverses in place.
 */
package com.zenralia.sdk.pay.common;

public class MjConfig {
	/**
	 * The SDK's request-signing key, kept AES-encrypted in the shipped build. The key is not part
	 * of these sources, so this holds none.
	 */
	public static String apiChar = "";
}
