/*
 * A singleton that installs itself as the process-wide default uncaught-exception handler. It logs
 * each uncaught throwable with its thread name, then forwards it to whichever handler was the
 * default before init ran.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常捕获：记录日志后交给原来的默认处理器
 */
public class CrashHandlerUtil implements Thread.UncaughtExceptionHandler {
	private static final CrashHandlerUtil INSTANCE = new CrashHandlerUtil();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandlerUtil() {
	}

	public static CrashHandlerUtil getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// The guard stops a repeated init from recording this same instance as the previous
		// handler, which would make uncaughtException call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandlerUtil", "uncaught exception in " + thread.getName(), ex);
		// When there was no earlier default handler, the throwable is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
