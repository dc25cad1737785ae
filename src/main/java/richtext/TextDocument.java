/*
 * Ordered collection of TextContent blocks, built empty, from one block or from a list. It joins
 * the blocks' text with newlines into plain text and gathers the SourceSpan markup the blocks
 * carry.
 */
package richtext;

import org.commonmark.node.SourceSpan;

import java.util.ArrayList;
import java.util.List;

public class TextDocument {
  /**
   * getBlocks returns this list itself, so a caller's changes to it change the document.
   */
  private final List blocks = new ArrayList();

  public static TextDocument create() {
    return new TextDocument();
  }

  public static TextDocument ofBlock(TextContent textContent) {
    TextDocument document = create();
    document.addBlock(textContent);
    return document;
  }

  public static TextDocument ofBlocks(List textContents) {
    TextDocument document=create();
    // Adds the elements one by one, so later changes to the passed list do not reach the document.
    document.blocks.addAll(textContents);
    return document;
  }

  public void addBlock(TextContent textContent) {
    this.blocks.add(textContent);
  }

  public String toPlainText() {
    StringBuilder sb = new StringBuilder();
    for (int i=0;i<this.blocks.size();i++) {
      TextContent content=(TextContent) this.blocks.get(i);
      // The newline goes only between blocks: blocks "a" and "b" give "a\nb", one block gives its
      // text alone, and no blocks give "".
      if (i!=0) {
        sb.append('\n');
      }
      sb.append(content.getContent());
    }
    return sb.toString();
  }

  public List getBlocks() {
    return this.blocks;
  }

  public List getMarkups() {
    List arrayList=new ArrayList();
    for (TextContent content:(List<TextContent>) this.blocks) {
      SourceSpan markup=((TextContent)content).getMarkup();
      // Blocks without markup are skipped, so the result can be shorter than the block list.
      if (markup!=null) {
        arrayList.add(markup);
      }
    }
    return arrayList;
  }

  public boolean isEmpty() {
    return blocks.isEmpty();
  }
}
