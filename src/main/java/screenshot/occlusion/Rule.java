package screenshot.occlusion;

/** An occlusion rule: the kind of occlusion it applies (for one screen or by default). */
public interface Rule {
    OcclusionKind getKind();
}
