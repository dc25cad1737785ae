/*
 * Supplies a Logger for a given name.
 */
package app.logging;

public interface LoggerFactory {
    Logger getLogger(String name);
}
