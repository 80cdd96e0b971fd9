/*
 * Stateless view-level rule for occluding all text fields; the private constructor leaves INSTANCE
 * as the only instance.
 */
package screenshot.occlusion;

/** View-level occlusion: occlude every text field. */
public final class OccludeAllRule implements ViewOcclusion {
    public static final OccludeAllRule INSTANCE = new OccludeAllRule();
    private static final OcclusionType TYPE = OcclusionType.OCCLUDE_ALL_TEXT_FIELDS;
    private OccludeAllRule() {}
    @Override
    public final OcclusionType getType() {
        return TYPE;
    }
}
