/*
 * Checked exception whose only content is the Throwable it wraps as cause.
 */
package errors;

public final class WrappedException extends Exception {
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
