/*
 * Screen identifier that compares by a normalized form of its raw text. Surrounding whitespace is
 * trimmed and the text is lowercased with Locale.ROOT. equals, hashCode and toString all use that
 * form, so " Home " and "home" are the same key in the engine's maps.
 */
package screenshot.occlusion;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ScreenId {
  private final String raw;
  private final String normalized;

  public ScreenId(String raw) {
    Intrinsics.checkNotNullParameter(raw, "raw");

    this.raw = raw;
    String trimmed = StringsKt.trim((CharSequence)raw).toString();
    Locale locale = Locale.ROOT;
    Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
    // Locale.ROOT keeps case mapping independent of the device locale, so the same raw text always
    // normalizes to the same key.
    String lower = trimmed.toLowerCase(locale);
    Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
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
      // raw plays no part in equality.
      return Intrinsics.areEqual(this.normalized, that.normalized);
    }
  }

  @Override
  public int hashCode() {
    return this.normalized.hashCode();
  }

  @Override
  public String toString() {
    // Returns the normalized text, not the raw text passed to the constructor.
    return this.normalized;
  }
}
