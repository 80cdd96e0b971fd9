package screenshot.occlusion;

import java.util.Locale;

import k9.g_2;

/**
 * Equality and hash use only normalized, lowercased with Locale.ROOT so the result does not depend
 * on the device locale. ScreenId("Home") equals ScreenId("home"), and toString returns normalized,
 * not raw.
 */
public final class ScreenId {
  private final String raw;
  private final String normalized;

  public ScreenId(String raw) {
    c9.l_2.e(raw, "raw");

    this.raw = raw;
    String trimmed = g_2.K0((CharSequence)raw).toString();
    Locale locale = Locale.ROOT;
    c9.l_2.d(locale, "ROOT");
    String lower = trimmed.toLowerCase(locale);
    c9.l_2.d(lower, "toLowerCase(...)");
    this.normalized = lower;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof ScreenId)) {
      return false;
    } else {
      ScreenId that = (ScreenId)other;
      return c9.l_2.a(this.normalized, that.normalized);
    }
  }

  @Override
  public int hashCode() {
    return this.normalized.hashCode();
  }

  @Override
  public String toString() {
    return this.normalized;
  }
}
