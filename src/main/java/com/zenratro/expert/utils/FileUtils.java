/*
 * Appends a timestamped line to a text file under external storage, creating the zenratro folder
 * first. Any failure is only printed.
 */
package com.zenratro.expert.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

/**
 * 把调试信息追加到 外部存储/zenratro/<name>.txt
 */
public class FileUtils {

	public static void writeF(String content, String name) {
		File file = new File(Environment.getExternalStorageDirectory(), "zenratro/" + name + ".txt");
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file, true)) {
			// Each line is the epoch milliseconds, a space, then content. The writer was opened in
			// append mode, so earlier lines stay.
			writer.write(System.currentTimeMillis() + " " + content + "\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
