/*
 * Occlusion kinds expose their OcclusionType, which keys the engine's rule maps.
 */
package screenshot.occlusion;

public interface OcclusionKind {
  OcclusionType getType();
}
