/*
 * A rule that ties one occlusion kind to a single screen. The engine files it in a screen map
 * under the kind's type, in whichever store the calling method chose. source has no getter, so
 * only equals, hashCode and toString use it.
 */
package screenshot.occlusion;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenRule implements Rule {
  /**
   * Readable only through equality and toString; the engine decides the store without looking at
   * this field.
   */
  private final RuleSource source;
  private final OcclusionKind kind;
  private final ScreenId screen;

  public OcclusionKind getKind() {
    return this.kind;
  }
  public final ScreenId getScreen() {
    return this.screen;
  }

  public ScreenRule(RuleSource source, OcclusionKind kind, ScreenId screen) {
    Intrinsics.checkNotNullParameter(source, "source");
    Intrinsics.checkNotNullParameter(kind, "kind");
    Intrinsics.checkNotNullParameter(screen, "screen");

    this.source = source;
    this.kind = kind;
    this.screen = screen;
  }

  /**
   * Two rules with the same kind and screen but different sources are not equal, even though the
   * engine would store them under the same key.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof ScreenRule)) {
      return false;
    } else {
      ScreenRule that = (ScreenRule)other;
      if (this.source != that.source) {
        return false;
      } else if (!Intrinsics.areEqual(this.kind, that.kind)) {
        return false;
      } else {
        return Intrinsics.areEqual(this.screen, that.screen);
      }
    }
  }

  @Override
  public int hashCode() {
    int result = this.source.hashCode();
    result = result * 31 + this.kind.hashCode();
    return result * 31 + this.screen.hashCode();
  }

  @Override
  public String toString() {
    return "ScreenRule(source=" + this.source + ", kind=" + this.kind + ", screen=" + this.screen + ")";
  }
}
