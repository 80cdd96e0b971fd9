package screenshot.occlusion;

/**
 * Same order as the engine consults its stores: api, manual, config.
 */
public enum RuleSource {
  API,
  MANUAL,
  CONFIG;

  private static final V8.a_2 entries = V8.b_2.a(values());
}
