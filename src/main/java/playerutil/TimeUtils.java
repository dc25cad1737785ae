package playerutil;

// Track times for the full-screen player: "m:ss" / "h:mm:ss" durations, seek-bar percent.
public class TimeUtils {

    /** "3:25", "03:25" or "1:02:03" to milliseconds; 0 when it cannot be read. */
    public static long parseDuration(String duration) {
        if (duration == null) {
            return 0;
        }
        long seconds = 0;
        try {
            for (String part : duration.trim().split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds * 1000;
    }

    public static String formatTime(long millis) {
        long total = millis / 1000;
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        long seconds = total % 60;
        if (hours > 0) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(java.util.Locale.US, "%d:%02d", minutes, seconds);
    }

    /** Position as a percent (0..100) of the track length. */
    public static int toProgress(long position, long duration) {
        if (duration <= 0) {
            return 0;
        }
        return (int) Math.min(100, position * 100 / duration);
    }

    /** Seek-bar percent back to a position in milliseconds. */
    public static int toSeekPosition(int progress, long duration) {
        return (int) (duration * progress / 100);
    }
}
