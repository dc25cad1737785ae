package app.astro;

import java.util.List;

public abstract class ListHelper2 {

  /**
   * Returns an unmodifiable list holding only e.
   */
  public static <T> List<T> toList(T e){
    return java.util.Collections.singletonList(e);
  }
}
