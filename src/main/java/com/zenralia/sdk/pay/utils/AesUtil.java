/*
 * AES_Decrypt ignores its argument and always throws IllegalStateException, so no caller ever gets
 * a string back.
 */
package com.zenralia.sdk.pay.utils;

public class AesUtil {
	/**
	 * Would decode the SDK's AES-encrypted request-signing key (MjConfig.apiChar). That key is not
	 * part of these sources, so nothing is decoded.
	 */
	public static String AES_Decrypt(String data) {
		throw new IllegalStateException("The pay SDK's request-signing key is not part of these sources");
	}
}
