/*
 * A logging contract with debug, warn and error messages and per-level checks; isLoggable maps an
 * SLF4J level onto the matching check.
 */
package app.logging;

import org.slf4j.event.Level;

public interface Logger {
    void debug(String message);

    boolean isDebugEnabled();

    void error(String message, Throwable throwable);

    boolean isErrorEnabled();

    void warn(String message);

    boolean isWarnEnabled();

    boolean isInfoEnabled();

    boolean isTraceEnabled();

    default boolean isLoggable(Level level) {
        // Switches on the SLF4J level's integer value: 0 trace, 10 debug, 20 info, 30 warn, 40
        // error. Any other value throws IllegalArgumentException.
        switch (level.toInt()) {
            case 10:
                return this.isDebugEnabled();
            case 20:
                return this.isInfoEnabled();
            case 30:
                return this.isWarnEnabled();
            case 40:
                return this.isErrorEnabled();
            case 0:
                return this.isTraceEnabled();
            default:
                throw new IllegalArgumentException("Level [" + level + "] not recognized.");
        }
    }
}
