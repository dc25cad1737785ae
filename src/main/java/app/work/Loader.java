/*
 * A suspend-style load taking a position, a size and a continuation that receives a Boolean.
 */
package app.work;

import kotlin.coroutines.Continuation;

public interface Loader {

    Object load(long position, Long loadSize, Continuation<? super Boolean> continuation);
}
