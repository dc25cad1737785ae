/*
 * Takes a TextDocument and a commonmark Node and renders the node.
 */
package richtext;

import org.commonmark.node.Node;

public interface SpanRenderer {
  public void render(TextDocument document, Node node);
}
