package com.zenratro.expert;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches the manifest's launcher activity, lets its start-up run
 * to its end, and prints the screen it lands on with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Activity launcher = AppHost.launch();
		AppHost.frames(launcher, 10000);
		Activity landed = AppHost.next(launcher);
		System.out.println("Started " + launcher.getClass().getName());
		System.out.println("Landed on " + (landed == null ? "nothing" : landed.getClass().getName()));
		if (landed != null) {
			System.out.println("Visible texts: " + AppHost.texts(landed));
		}
	}
}
