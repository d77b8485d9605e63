/*
 * Holds recording constants as public static final ints that other code reads directly.
 */
package com.zenratro.expert.record.core;

public class RecorderSetting {
	public static final int SAMPLE_RATE = 16000;
	public static final int CHANNEL = 1;
	public static final int BRATE = 24;
}
