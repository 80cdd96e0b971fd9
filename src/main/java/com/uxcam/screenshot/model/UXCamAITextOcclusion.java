/*
 * Immutable occlusion settings for detected text, built through Builder. The builder sets only the
 * gesture flag and the language, so every instance it builds has null screens and
 * excludeMentionedScreens false. The gesture flag defaults to true and the language to LATIN.
 */
package com.uxcam.screenshot.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import ocr.TextLanguage;

public final class UXCamAITextOcclusion implements UXCamOcclusion {
    private final boolean withoutGesture;
    private final List<String> toScreens;
    private final boolean excludeMentionedScreens;
    private final TextLanguage language;

    @Override
    public boolean isWithoutGesture() {
        return withoutGesture;
    }

    @Override
    public List<String> getScreens() {
        // Returns the stored reference, which is null for instances made by Builder.
        return toScreens;
    }

    @Override
    public boolean getExcludeMentionedScreens() {
        return excludeMentionedScreens;
    }

    public final TextLanguage getLanguage() {
        return language;
    }

    private UXCamAITextOcclusion(boolean withoutGesture, List<String> toScreens, boolean excludeMentionedScreens, TextLanguage language) {
        this.withoutGesture = withoutGesture;
        this.toScreens = toScreens;
        this.excludeMentionedScreens = excludeMentionedScreens;
        this.language = language;
    }

    /**
     * The marker argument is ignored; this public constructor just forwards to the private one,
     * and Builder passes null for it.
     */
    public UXCamAITextOcclusion(boolean withoutGesture, List toScreens, boolean excludeMentionedScreens, TextLanguage language, DefaultConstructorMarker marker) {
        this(withoutGesture, toScreens, excludeMentionedScreens, language);
    }

    public static final class Builder {
        private boolean withoutGesture = true;
        private List toScreens;
        private boolean excludeMentionedScreens;
        private TextLanguage language = TextLanguage.LATIN;

        public final Builder setWithoutGesture(boolean withoutGesture) {
            this.withoutGesture = withoutGesture;
            return this;
        }

        public final Builder setLanguage(TextLanguage language) {
            // Rejects null, so with the LATIN default a built instance never has a null language.
            Intrinsics.checkNotNullParameter(language, "language");
            this.language = language;
            return this;
        }

        public final UXCamAITextOcclusion build() {
            return new UXCamAITextOcclusion(withoutGesture, toScreens, excludeMentionedScreens, language, null);
        }
    }
}
