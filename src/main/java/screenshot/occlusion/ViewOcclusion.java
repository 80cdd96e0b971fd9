/*
 * View-level occlusion kinds, which the engine places in its view maps.
 */
package screenshot.occlusion;

public interface ViewOcclusion extends OcclusionKind {
}
