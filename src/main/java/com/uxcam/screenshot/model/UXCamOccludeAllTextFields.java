package com.uxcam.screenshot.model;

import java.util.List;

/**
 * Occludes every text field on the screens it applies to. With no screen list it applies to
 * every screen; with excludeMentionedScreens it applies to every screen except those listed.
 */
public final class UXCamOccludeAllTextFields implements UXCamOcclusion {
    private final boolean withoutGesture;
    private final List<String> screens;
    private final boolean excludeMentionedScreens;

    private UXCamOccludeAllTextFields(Builder builder) {
        this.withoutGesture = builder.withoutGesture;
        this.screens = builder.screens;
        this.excludeMentionedScreens = builder.excludeMentionedScreens;
    }

    @Override
    public boolean isWithoutGesture() {
        return withoutGesture;
    }

    @Override
    public List<String> getScreens() {
        return screens;
    }

    @Override
    public boolean getExcludeMentionedScreens() {
        return excludeMentionedScreens;
    }

    /** Defaults: gestures kept, all screens. */
    public static final class Builder {
        private boolean withoutGesture;
        private List<String> screens;
        private boolean excludeMentionedScreens;

        public Builder setWithoutGesture(boolean withoutGesture) {
            this.withoutGesture = withoutGesture;
            return this;
        }

        public Builder setScreens(List<String> screens) {
            this.screens = screens;
            return this;
        }

        public Builder setExcludeMentionedScreens(boolean excludeMentionedScreens) {
            this.excludeMentionedScreens = excludeMentionedScreens;
            return this;
        }

        public UXCamOccludeAllTextFields build() {
            return new UXCamOccludeAllTextFields(this);
        }
    }
}
