package com.zenratro.expert.view;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/** Screen brightness (0–255) of one activity's window. */
public class LightnessController {
	/** The window's brightness once set, otherwise the system setting. */
	public static int getLightness(Activity activity) {
		float brightness = activity.getWindow().getAttributes().screenBrightness;
		if (brightness >= 0) {
			return Math.round(brightness * 255);
		}
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/** Sets the window's brightness, kept within 1..255. */
	public static void setLightness(Activity activity, int lightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = Math.max(1, Math.min(255, lightness)) / 255f;
		activity.getWindow().setAttributes(lp);
	}
}
