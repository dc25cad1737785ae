/*
 * Text record that cleans its title on construction, joins title and subtitle for display, and
 * converts itself to an ItemModel.
 */
package R;

import app.ads.ItemModel;

public class TitledItem {

  public final String title;
  public final String subtitle;
  public final String description;

  public TitledItem(String title, String subtitle, String description) {
    this.title = sanitize(title);
    this.subtitle = subtitle;
    this.description = description;
  }

  public final String getDisplayName() {
    if (subtitle != null && !subtitle.isEmpty()) {
      return title + " " + subtitle;
    } else {
      return title;
    }
  }

  /**
   * Replaces every space with an underscore, then cuts the result to 50 characters; for example
   * "My Item" becomes "My_Item". Null passes through as null.
   */
  public final String sanitize(final String input) {
    if (input == null) return null;
    // Replace spaces with underscores
    String sanitized = input.replace(" ", "_");
    // Limit to max 50 characters
    return sanitized.length() > 50 ? sanitized.substring(0, 50) : sanitized;
  }

  /**
   * A null title returns null. Otherwise a missing subtitle or description becomes an empty
   * string, and the cleaned title goes in last.
   */
  public ItemModel toModel(){
    if (title == null) {
      return null;
    }

    return new ItemModel(
        getDisplayName(),
        subtitle != null ? subtitle : "",
        description != null ? description : "",
        title
    );
  }


}
