/*
 * Empty abstract class with no fields, methods or behavior of its own.
 */
package app.astro;

public abstract class AbstractStub {
}
