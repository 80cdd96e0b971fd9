package screenshot.occlusion;

/** An occlusion that covers the whole screen (overlay, blur, AI text). */
public interface FullOcclusion extends OcclusionKind {
}
