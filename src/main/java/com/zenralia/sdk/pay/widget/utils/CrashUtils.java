/*
 * Hit-tests a gaze point given as fractions of the surface against two button rectangles that
 * ZenraliaPaySdkCanvas keeps in static fields.
 */
package com.zenralia.sdk.pay.widget.utils;

import com.zenralia.sdk.pay.widget.ZenraliaPaySdkCanvas;

public class CrashUtils {
	/**
	 * Which button of the dialog drawn at width x height the gaze pointer
	 * ZenraliaPaySdkCanvas.trackerXY lies on, by the button bounds the last draw recorded:
	 * 0 none, 1 cancel, 2 confirm.
	 */
	public static int crashButton(int width, int height) {
		float[] trackerXY = ZenraliaPaySdkCanvas.trackerXY;
		if (trackerXY == null) {
			return 0;
		}
		// Scales the fractions to pixels to match the stored bounds; for example, 0.5 at width 800
		// gives x = 400.
		float x = trackerXY[0] * width;
		float y = trackerXY[1] * height;
		// Bounds are strict, so a point exactly on an edge misses. Cancel is tested first, so it
		// wins wherever the two rectangles overlap.
		if (x > ZenraliaPaySdkCanvas.btnCancelLeft && x < ZenraliaPaySdkCanvas.btnCancelRight && y > ZenraliaPaySdkCanvas.btnCancelTop && y < ZenraliaPaySdkCanvas.btnCancelBottom) {
			return 1;
		} else if (x > ZenraliaPaySdkCanvas.btnConfirmLeft && x < ZenraliaPaySdkCanvas.btnConfirmRight && y > ZenraliaPaySdkCanvas.btnConfirmTop && y < ZenraliaPaySdkCanvas.btnConfirmBottom) {
			return 2;
		}
		return 0;
	}
}
