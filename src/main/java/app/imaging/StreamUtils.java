package app.imaging;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers that copy with progress checks, read a stream to its end, and close without
 * throwing.
 */
public abstract class StreamUtils {

	public interface ProgressCheck {
		/**
		 * Called with the bytes copied so far and the expected total; returning false may stop the copy
		 */
		boolean accepts(int current, int total);
	}

	/**
	 * Copies the input stream to <b>output</b> chunk by chunk, consulting <b>reporter</b> before the copy and after
	 * each chunk.
	 *
	 * @param input    Input stream to copy from
	 * @param output   Output stream to copy to
	 * @param reporter Progress check, implement {@link ProgressCheck} interface, or pass <b>null</b>.
	 * @param bufferSize  Buffer length.
	 * @return <b>true</b> - if stream copied successfully; <b>false</b> - if copy was interrupted by
	 * reporter.accepts() before 75% of the expected bytes were copied
	 * @throws java.io.IOException if some I/O error occurs
	 */
	public static boolean copyWithProgress(InputStream input, OutputStream output, ProgressCheck reporter, int bufferSize) throws IOException {
		int current = 0;
		// available() is only an estimate. A value of 0 or less falls back to 512000, which also
		// keeps the division in shouldAbort from dividing by zero.
		int total = input.available();
		if (total <= 0) {
			total = 512000;
		}

		byte[] buffer = new byte[bufferSize];
		// The reporter is asked before the first read, so it can cancel a copy before any bytes
		// are written.
		if (shouldAbort(reporter, current, total)) {
			return false;
		}

		int read;
		while ((read = input.read(buffer, 0, bufferSize)) != -1) {
			output.write(buffer, 0, read);
			current += read;
			if (shouldAbort(reporter, current, total)) {
				return false;
			}
		}
		// Output is flushed only after a complete copy, and it is never closed here.
		output.flush();
		return true;
	}

	// Reads the stream to its end, then closes it
	public static void drain(InputStream stream) {
		// Read errors are ignored, and the stream is closed whatever happens.
		byte[] drainBuffer = new byte[32 * 1024];

		try {
			int read;
			do {
				read = stream.read(drainBuffer, 0, drainBuffer.length);
			} while (read != -1);
		} catch (IOException ignored) {
		} finally {
			closeQuietly(stream);
		}
	}

	private static boolean shouldAbort(ProgressCheck reporter, int current, int total) {
		// A decline only aborts below 75%. For example, declining at 400000 of 512000 (78%) lets
		// the copy continue.
		return reporter != null && !reporter.accepts(current, total) && 100 * current / total < 75;
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception ignored) {
			}
		}
	}
}
