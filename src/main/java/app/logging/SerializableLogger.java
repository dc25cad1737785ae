/*
 * A marker interface with no methods; implementers become Serializable.
 */
package app.logging;

import java.io.Serializable;

public interface SerializableLogger extends Serializable {
}
