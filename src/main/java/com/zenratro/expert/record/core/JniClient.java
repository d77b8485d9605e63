/*
 * Declares static native entry points in the icesshout library, which is loaded once when the
 * class initializes; startRecord returns an int, and stopRecord takes an int handle.
 */
package com.zenratro.expert.record.core;

public class JniClient {
	public native static int startRecord(String outputPath, int bitRate,
			String album, String title, String artist, int ct, int channel,
			int displaybitrate, int loopquality, String language, Recorder.RecorderFeed parent);

	public native static int updateTitle(String title);

	public native static void stopRecord(int handle);

	static {
		System.loadLibrary("icesshout");
	}
}
