/*
 * Static logging front end over android.util.Log. Every message is written under ImageLoader.TAG,
 * and debug messages are written only after setDebugEnabled(true). Messages can carry
 * String.format arguments and an appended stack trace.
 */
package app.imaging;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class AppLog {

	private static volatile boolean logEnabled = true;
	private static volatile boolean debugEnabled;

	public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
	}

	public static void logError(String message, Object... args) {
		println(Log.ERROR, null, message, args);
	}

	public static void logWarning(String message, Object... args) {
		println(Log.WARN, null, message, args);
	}

	public static void logInfo(String message, Object... args) {
		println(Log.INFO, null, message, args);
	}

	public static void logDebug(String message, Object... args) {
		if (debugEnabled)
            println(Log.DEBUG, null, message, args);
	}

	public static void logThrowable(Throwable e) {
		println(Log.ERROR, e, null);
	}

	private static void println(int priority, Throwable e, String message, Object... args) {
		if (!logEnabled) return;

		// Formatting happens only when arguments are passed, so a message containing % but no
		// arguments is logged as written.
		if (args.length > 0) message = String.format(message, args);

		if (e != null) {
			// A throwable logged without a message uses its own message, followed by a newline and
			// the full stack trace.
			if (message == null) message = e.getMessage();
			message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(e));
		}

		Log.println(priority, ImageLoader.TAG, message);
	}
}
