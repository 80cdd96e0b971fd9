/*
 * Full-screen occlusion that transforms text for one language; type and action are fixed, so the
 * language alone tells instances apart.
 */
package screenshot.occlusion;

import kotlin.jvm.internal.Intrinsics;

import ocr.TextLanguage;

/**
 * AI-detected text occlusion.
 */
public final class AiTextOcclusion implements FullOcclusion {
    private final TextLanguage language;
    private final OcclusionType type;
    private final OcclusionAction action;

    public AiTextOcclusion(TextLanguage language) {
        // Throws at once on a null language, which hashCode dereferences.
        Intrinsics.checkNotNullParameter(language, "language");
        this.language = language;
        this.type = OcclusionType.AI_TEXT;
        this.action = OcclusionAction.TRANSFORM;
    }

    public final TextLanguage getLanguage() {
        return this.language;
    }

   @Override
    public final OcclusionType getType() {
        return this.type;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AiTextOcclusion)) {
            return false;
        }
        // Languages are compared by reference, and type and action are the same for every
        // instance, so two occlusions with the same language are equal.
        return this.language == ((AiTextOcclusion) obj).language;
    }

    public int hashCode() {
        return this.language.hashCode();
    }

    public String toString() {
        return "AITextOcclusion(language=" + this.language + ")";
    }
}
