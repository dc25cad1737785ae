package richtext;

import org.commonmark.node.SourceSpan;

/**
 * Pairs text with an optional SourceSpan that locates it by line and column.
 */
public class TextContent {
  private final CharSequence content;
  private final SourceSpan markup;

  private TextContent(CharSequence text,SourceSpan markup) {
    // Content is required; markup may be null.
    if (text == null) {
      throw new NullPointerException("content must not be null");
    }
    this.content=text;
    this.markup=markup;
  }

  public static TextContent of(CharSequence text, SourceSpan markup) {
    return new TextContent(text,markup);
  }

  public CharSequence getContent() {
    return this.content;
  }

  public SourceSpan getMarkup() {
    return this.markup;
  }

  // The markup of the slice is shifted by start; an empty slice has no markup.
  public TextContent slice(int start, int end) {
    // subSequence throws on bad bounds before the markup is touched.
    CharSequence charSequence = this.content.subSequence(start, end);
    SourceSpan textMarkup = null;
    if (getMarkup() != null) {
      // Example: markup at column 4, slice(2, 5) gives column 6, length 3, same line.
      int start1 = start + getMarkup().getColumnIndex();
      int i = end - start;
      if (i != 0) {
        textMarkup = SourceSpan.of(getMarkup().getLineIndex(), start1, i);
      }
    }
    return of(charSequence, textMarkup);
  }
}
