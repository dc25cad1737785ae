package app.astro;

import java.util.List;

public abstract class ListUtils3 {
  /**
   * Returns Arrays.asList of a one-element array holding object, null included.
   */
  public static List asList(Object object) {
    return java.util.Arrays.asList(new Object[]{object});
  }
}
