/*
 * Creates a SpanRenderer that is given a ReferenceProvider.
 */
package richtext;

public interface RendererFactory {
  SpanRenderer create(ReferenceProvider provider);
}
