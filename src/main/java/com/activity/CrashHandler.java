/*
 * Records uncaught exceptions from any thread. init saves whatever default handler was installed
 * and puts this singleton in its place. uncaughtException then writes the thread name and stack
 * trace to a timestamped file and passes the same throwable on to the saved handler.
 */
package com.activity;

import android.content.Context;

import com.tech.util.LogUtil;
import com.valrator.hdprocloud.MaApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the trace of an uncaught exception to a file under the logs folder, then hands it on to the
 * default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler m_instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler m_defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return m_instance;
	}

	public void init(Context context) {
		// Saved before the next line installs this object, so the handler read here is the earlier
		// one and the hand-on call reaches it rather than this handler.
		m_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Names files to the second, as crash_yyyyMMdd_HHmmss.log.
		String strTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(MaApplication.getLogsPath(), "crash_" + strTime + ".log");
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			writer.println(thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			// A failed write is only logged, so the crash still reaches the default handler.
			LogUtil.e("crash log not written: " + e);
		}
		// With no earlier handler, nothing more happens after the file is written.
		if (m_defaultHandler != null) {
			m_defaultHandler.uncaughtException(thread, ex);
		}
	}
}
