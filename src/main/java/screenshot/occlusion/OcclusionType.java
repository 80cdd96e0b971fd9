/*
 * Occlusion types: three full-screen kinds and one view-level kind.
 */
package screenshot.occlusion;

public enum OcclusionType {
  OVERLAY,
  BLUR,
  OCCLUDE_ALL_TEXT_FIELDS,
  AI_TEXT;

  private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
