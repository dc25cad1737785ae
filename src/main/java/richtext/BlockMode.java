/*
 * Enumerates three modes: NONE, BLOCKS, and BLOCKS_AND_INLINES.
 */
package richtext;

public enum BlockMode {
  NONE,
  BLOCKS,
  BLOCKS_AND_INLINES
}
