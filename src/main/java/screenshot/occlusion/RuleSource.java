/*
 * Three rule sources, matching the engine State's api, manual and config stores.
 */
package screenshot.occlusion;

public enum RuleSource {
  API,
  MANUAL,
  CONFIG;

  private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
