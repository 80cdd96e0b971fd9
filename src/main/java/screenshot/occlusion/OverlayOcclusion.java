/*
 * Full-screen occlusion that covers the screen with a color value. It also carries a
 * blocksGestures flag, while its type is fixed to OVERLAY and its gesture mode to BLOCKING.
 */
package screenshot.occlusion;

public final class OverlayOcclusion implements FullOcclusion {
  private final int color;
  private final boolean blocksGestures;
  private final OcclusionType type;
  private final OcclusionAction gestureMode;

  public final int getColor() {
    return this.color;
  }

  public final boolean getBlocksGestures() {
    return this.blocksGestures;
  }

  public OverlayOcclusion(int color, boolean blocksGestures) {
    this.color = color;
    this.blocksGestures = blocksGestures;
    this.type = OcclusionType.OVERLAY;
    // This is set to BLOCKING for every instance, whatever blocksGestures holds.
    this.gestureMode = OcclusionAction.BLOCKING;
  }


  /**
   * type and gestureMode are the same for every instance, so equality and hashCode compare only
   * color and blocksGestures.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof OverlayOcclusion)) {
      return false;
    } else {
      OverlayOcclusion that = (OverlayOcclusion)other;
      if (this.color != that.color) {
        return false;
      } else {
        return this.blocksGestures == that.blocksGestures;
      }
    }
  }

  @Override
  public OcclusionType getType() {
    return this.type;
  }

  @Override
  public int hashCode() {
    int result = Integer.hashCode(this.color);
    return result * 31 + Boolean.hashCode(this.blocksGestures);
  }

  @Override
  public String toString() {
    return "OverlayOcclusion(color=" + this.color + ", blocksGestures=" + this.blocksGestures + ")";
  }
}
