/*
 * Supplies the pay dialogs' texts. The language is checked on each call, so the texts follow the
 * default locale at call time, not at instance creation.
 */
package com.zenralia.sdk.pay.i18n;

import java.util.Locale;

/**
 * The pay SDK's dialog texts, in Chinese when the default locale is Chinese and in English
 * otherwise.
 */
public class MjI18N {
	private static MjI18N instance;

	public static MjI18N getInstance() {
		if (instance == null) {
			// Created lazily on first use, with no synchronization.
			instance = new MjI18N();
		}
		return instance;
	}

	private boolean isChinese() {
		// Only the language subtag is compared, so every Chinese locale, whatever its region or
		// script, gets the Chinese texts.
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	/**
	 * The text for "installation", "confirm" or "cancel"; any other key is returned as it is.
	 */
	public String getI18NString(String key) {
		boolean zh = isChinese();
		if ("installation".equals(key)) {
			return zh ? "需要先安装MJ应用，确认后前往下载。" : "This needs the MJ app. Confirm to download it.";
		} else if ("confirm".equals(key)) {
			return zh ? "确认" : "Confirm";
		} else if ("cancel".equals(key)) {
			return zh ? "取消" : "Cancel";
		}
		return key;
	}

	public String getPayMsgI18NString(String sum) {
		// For example, with sum "6" under an English locale this returns "The payment is 6.
		// Confirm it?"
		return isChinese() ? "本次支付金额为" + sum + "，是否确认支付？" : "The payment is " + sum + ". Confirm it?";
	}
}
