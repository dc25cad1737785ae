package richtext;

import markup.RenderNode;

public interface SpanRenderer {
  /**
   * Returns nothing, so any output has to go into document.
   */
  public void render(TextDocument document, RenderNode node);
}
