/*
 * Checks the pay SDK's small rules one at a time. Each test calls a static helper or the
 * ValidationTexture singleton directly and asserts its exact output. PayTestBase resets the
 * singletons, the former-texture slots and the canvas button bounds before each test, so every
 * case starts from those zeroed values. The texture test uses Robolectric's shadow config to swap
 * GLES20.glDeleteTextures for DeletedTextures, so deletions are recorded and never reach GL.
 */
package com.zenralia.sdk.pay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.opengl.GLES20;

import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.utils.MjPaySdkUtil;
import com.zenralia.sdk.pay.widget.ValidationTexture;
import com.zenralia.sdk.pay.widget.ZenraliaPaySdkCanvas;
import com.zenralia.sdk.pay.widget.utils.CrashUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The rules the pay jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest extends PayTestBase {

	/** Records the textures the SDK deletes. */
	@Implements(GLES20.class)
	public static class DeletedTextures {
		/**
		 * The list is static, so it is shared by every test in the run; the texture test clears it
		 * first so that only its own deletions are compared.
		 */
		static final List<Integer> ids = new ArrayList<Integer>();

		@Implementation
		protected static void glDeleteTextures(int n, int[] textures, int offset) {
			// Records the n ids from textures[offset] onward, in call order; for example, n = 1
			// and offset = 0 adds textures[0]. Nothing is actually deleted.
			for (int i = 0; i < n; i++) {
				ids.add(textures[offset + i]);
			}
		}
	}

	@Test
	public void uidFromTheMjAppsIntent() {
		// A uid counts only when a "glassversion" extra is beside it. A null intent, a uid alone,
		// the uid "-1" with glassversion, or glassversion with no uid all give the empty string,
		// never null.
		assertEquals("", MjPaySdkUtil.getUidFromIntent(null));
		assertEquals("", MjPaySdkUtil.getUidFromIntent(new Intent().putExtra("uid", "u1")));
		assertEquals("", MjPaySdkUtil.getUidFromIntent(new Intent().putExtra("glassversion", "1").putExtra("uid", "-1")));
		assertEquals("", MjPaySdkUtil.getUidFromIntent(new Intent().putExtra("glassversion", "1")));
		assertEquals("u1", MjPaySdkUtil.getUidFromIntent(new Intent().putExtra("glassversion", "1").putExtra("uid", "u1")));
	}

	@Test
	public void codesTranslated() {
		// Null gives the empty string. 14002, the answer every cancel path in these tests gives,
		// has a text of its own, and an unknown code such as 99999 comes back unchanged.
		assertEquals("", MjPaySdkUtil.translateCodeToString(null));
		assertEquals("用户取消支付操作", MjPaySdkUtil.translateCodeToString("14002"));
		assertEquals("99999", MjPaySdkUtil.translateCodeToString("99999"));
	}

	@Test
	public void textsFollowTheDefaultLocale() {
		// The default locale is global to the JVM, so it is put back in finally; otherwise later
		// tests would read their texts in this test's language.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
			assertEquals(Arrays.asList("确认", "取消", "本次支付金额为6，是否确认支付？"), Arrays.asList(MjI18N.getInstance().getI18NString("confirm"),
					MjI18N.getInstance().getI18NString("cancel"), MjPaySdkUtil.buildPayMsg("6")));
			// A key with no text, as "other" shows, comes back as the key itself. buildPayMsg puts
			// the amount into the current locale's sentence.
			Locale.setDefault(Locale.UK);
			assertEquals(Arrays.asList("Confirm", "This needs the MJ app. Confirm to download it.", "other", "The payment is 6. Confirm it?"),
					Arrays.asList(MjI18N.getInstance().getI18NString("confirm"), MjI18N.getInstance().getI18NString("installation"),
							MjI18N.getInstance().getI18NString("other"), MjPaySdkUtil.buildPayMsg("6")));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void gazeFindsTheButtonDrawnUnderIt() {
		// Before anything is drawn, the reset has set every button bound to 0, so no point can hit
		// a button and the answer is 0.
		assertEquals(0, CrashUtils.crashButton(1024, 1024));
		ZenraliaPaySdkCanvas.drawValidation(false, 1024, 1024, "m", 1);
		int[] found = new int[4];
		// Fractions of the 1024 square. (0.3875, 0.5857) lies on cancel, which answers 1. (0.6125,
		// 0.5857) lies on confirm, which answers 2. The middle x falls in the gap between the
		// buttons and y 0.5 lies above their row; both answer 0.
		float[][] points = {{0.3875f, 0.5857f}, {0.6125f, 0.5857f}, {0.5f, 0.5857f}, {0.3875f, 0.5f}};
		for (int i = 0; i < 4; i++) {
			ZenraliaPaySdkCanvas.trackerXY = points[i];
			found[i] = CrashUtils.crashButton(1024, 1024);
		}
		assertEquals("[1, 2, 0, 0]", Arrays.toString(found));
	}

	@Test
	public void selectionTogglesBetweenTheButtons() {
		ValidationTexture texture = ValidationTexture.getInstance();
		// A fresh instance starts at 1, and the toggle swaps 1 and 2. From 0 (no button) it goes
		// to 1, and clear puts the selection back to 1 whatever it was.
		texture.btnSelectionChange();
		assertEquals(2, texture.getSelectedBtn());
		texture.btnSelectionChange();
		assertEquals(1, texture.getSelectedBtn());
		texture.setBtnSelection(0);
		texture.btnSelectionChange();
		assertEquals(1, texture.getSelectedBtn());
		texture.setBtnSelection(2);
		texture.clear();
		assertEquals(1, texture.getSelectedBtn());
	}

	@Test
	@Config(shadows = DeletedTextures.class)
	public void dialogTexturesAreReleasedTwoFramesLate() {
		DeletedTextures.ids.clear();
		// each frame hands in the texture of the frame before; 6 comes back while it is still kept
		for (int id : new int[] {0, 5, 6, 7, 6, 8}) {
			ValidationTexture.getInstance().clearFormerData(id);
		}
		// Trace of the expected [5, 7]. 5 is deleted when 7 arrives, two calls after it was handed
		// in. 6 would go when the second 6 arrives, but it is handed in again then, so it is kept.
		// 7 goes when 8 arrives. 0 is never deleted, and 8 and the second 6 are still within their
		// two calls when the loop ends.
		assertEquals(Arrays.asList(5, 7), DeletedTextures.ids);
	}
}
