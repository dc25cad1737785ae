package app.astro;

import java.util.List;

public abstract class ListUtils3 {
  /**
   * Returns what w_2.a gives for a one-element array holding object.
   */
  public static List asList(Object object) {
    return java.util.Arrays.asList(new Object[]{object});
  }
}
