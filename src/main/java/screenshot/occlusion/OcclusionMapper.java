/*
 * Translates occlusion settings between the SDK's public classes and the internal types, in both
 * directions. Inbound, rulesFor calls ruleOf to turn one public setting into an internal kind,
 * then expands it by its screen list into ScreenRule or DefaultRule values tagged with the
 * caller's source. Outbound, toOcclusion and buildOcclusion turn the full-screen part of an
 * OcclusionDecision back into a public object, while typeOf only classifies a public object. The
 * mapper holds no state, and all use goes through INSTANCE.
 */
package screenshot.occlusion;

import com.uxcam.screenshot.model.UXCamAITextOcclusion;
import com.uxcam.screenshot.model.UXCamBlur;
import com.uxcam.screenshot.model.UXCamOccludeAllTextFields;
import com.uxcam.screenshot.model.UXCamOcclusion;
import com.uxcam.screenshot.model.UXCamOverlay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Converter between the public SDK's [UXCamOcclusion] subclasses and the
 * internal occlusion types.
 */
public final class OcclusionMapper {

    public static final OcclusionMapper INSTANCE = new OcclusionMapper();

    private OcclusionMapper() {}

    /**
     * Only the full-screen part is converted; a decision without one gives null, and its
     * view-level part is never read.
     */
    public final UXCamOcclusion toOcclusion(OcclusionDecision decision) {
        Intrinsics.checkNotNullParameter(decision, "decision");
        FullOcclusion fullScreen = decision.getFullScreen();
        if (fullScreen != null) return buildOcclusion(fullScreen);
        return null;
    }

    /**
     * Returns the matching [UXCamOcclusion] subclass for [fullScreen].
     */
    public final UXCamOcclusion buildOcclusion(FullOcclusion fullScreen) {
        Intrinsics.checkNotNullParameter(fullScreen, "fullScreen");

        // The checks run in order, and each public builder gets the blocks-gestures flag as its
        // without-gesture setting; any other FullOcclusion ends in NoWhenBranchMatchedException.
        if (fullScreen instanceof OverlayOcclusion) {
            OverlayOcclusion screenOverlay = (OverlayOcclusion) fullScreen;
            UXCamOverlay overlay = new UXCamOverlay.Builder()
                    .setColor(screenOverlay.getColor())
                    .setWithoutGesture(screenOverlay.getBlocksGestures())
                    .build();
            Intrinsics.checkNotNull(overlay);
            return overlay;
        } else if (fullScreen instanceof BlurOcclusion) {
            BlurOcclusion screenBlur = (BlurOcclusion) fullScreen;
            UXCamBlur blur = new UXCamBlur.Builder()
                    .setBlurRadius(screenBlur.getBlurRadius())
                    .setWithoutGesture(screenBlur.isBlocksGestures())
                    .build();
            Intrinsics.checkNotNull(blur);
            return blur;
        } else if (fullScreen instanceof AiTextOcclusion) {
            AiTextOcclusion screenAi = (AiTextOcclusion) fullScreen;
            // Text occlusion never carries a gesture block: the flag is always false.
            return new UXCamAITextOcclusion.Builder()
                    .setLanguage(screenAi.getLanguage())
                    .setWithoutGesture(false)
                    .build();
        }

        throw new NoWhenBranchMatchedException();
    }

    /**
     * Map a public [UXCamOcclusion] subclass to its [OcclusionType].
     */
    public final OcclusionType typeOf(UXCamOcclusion occlusion) {
        Intrinsics.checkNotNullParameter(occlusion, "occlusion");
        // A public subclass not listed here yields null.
        if (occlusion instanceof UXCamOverlay) return OcclusionType.OVERLAY;
        else if (occlusion instanceof UXCamBlur) return OcclusionType.BLUR;
        else if (occlusion instanceof UXCamOccludeAllTextFields) return OcclusionType.OCCLUDE_ALL_TEXT_FIELDS;
        else if (occlusion instanceof UXCamAITextOcclusion) return OcclusionType.AI_TEXT;
        return null;
    }

    /** Map a public [UXCamOcclusion] subclass to its internal rule form. */
    public final OcclusionKind ruleOf(UXCamOcclusion occlusion) {
        // Fields are copied into new internal objects, except that all-text-fields settings map to
        // the shared OccludeAllRule; an unlisted subclass gives null, which rulesFor turns into an
        // empty list.
        Intrinsics.checkNotNullParameter(occlusion, "occlusion");
        if (occlusion instanceof UXCamOverlay) {
            UXCamOverlay overlay = (UXCamOverlay) occlusion;
            return new OverlayOcclusion(overlay.getColor(), overlay.isWithoutGesture());
        } else if (occlusion instanceof UXCamBlur) {
            UXCamBlur blur = (UXCamBlur) occlusion;
            return new BlurOcclusion(blur.getBlurRadius(), blur.isWithoutGesture());
        } else if (occlusion instanceof UXCamOccludeAllTextFields) {
            return OccludeAllRule.INSTANCE;
        } else if (occlusion instanceof UXCamAITextOcclusion) {
            return new AiTextOcclusion(((UXCamAITextOcclusion) occlusion).getLanguage());
        }
        return null;
    }

    /**
     * Expand a [UXCamOcclusion] into a list of [Rule]s:
     *
     * <ul>
     *   <li>null screens → 1 [DefaultRule]
     *   <li>screens + excludeMentioned=false → one [ScreenRule] per screen
     *   <li>screens + excludeMentioned=true → 1 [DefaultRule] with [excluded]
     * </ul>
     *
     * Every emitted rule shares [source].
     */
    public final List rulesFor(UXCamOcclusion occlusion, RuleSource source) {
        Intrinsics.checkNotNullParameter(source, "source");

        // Nothing to expand: a null setting, or one ruleOf cannot map, produces no rules.
        if (occlusion == null) {
            return CollectionsKt.emptyList();
        }
        OcclusionKind kind = ruleOf(occlusion);
        if (kind == null) {
            return CollectionsKt.emptyList();
        }

        List<String> screenNames = occlusion.getScreens();
        // Excluding mentioned screens gives one DefaultRule; screens A, B and A become the
        // excluded set {A, B}, because toSet drops duplicates.
        if (occlusion.getExcludeMentionedScreens() && screenNames != null) {
            // For a list, the starting capacity is its size.
            Collection excludedScreens = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(screenNames, 10));
            for (String name : screenNames) {
                excludedScreens.add(new ScreenId(name));
            }
            Set excluded = CollectionsKt.toSet(excludedScreens);
            return CollectionsKt.listOf(new DefaultRule(source, kind, excluded));
        } else {
            List<String> list2 = occlusion.getScreens();
            // Reached with screens present and exclusion off: each name becomes its own
            // ScreenRule, so A, B gives two rules and an empty list gives none.
            if (list2 != null && !occlusion.getExcludeMentionedScreens()) {
                ArrayList rules = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list2, 10));
                for (String name : list2) {
                    ScreenId screen = new ScreenId(name);
                    rules.add(new ScreenRule(source, kind, screen));
                }
                return rules;
            } else {
                // Reached when screens are null, whatever the exclusion flag: one DefaultRule
                // whose excluded set is empty, since mask bit 4 replaces the null.
                return CollectionsKt.listOf(new DefaultRule(source, kind, (Set) null, 4, (DefaultConstructorMarker) null));
            }
        }
    }

}
