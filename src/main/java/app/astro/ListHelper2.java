package app.astro;

import java.util.List;

public abstract class ListHelper2 {

  /**
   * Passes the single element on inside a new one-element Object array.
   */
  public static <T> List<T> toList(T e){
    return java.util.Collections.singletonList(e);
  }
}
