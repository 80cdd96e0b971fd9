package com.uxcam.screenshot.model;

import java.util.List;

/**
 * Covers whole screens with a solid colour in the recording. With no screen list it applies to
 * every screen; with excludeMentionedScreens it applies to every screen except those listed.
 */
public final class UXCamOverlay implements UXCamOcclusion {
    private final int color;
    private final boolean withoutGesture;
    private final List<String> screens;
    private final boolean excludeMentionedScreens;

    private UXCamOverlay(Builder builder) {
        this.color = builder.color;
        this.withoutGesture = builder.withoutGesture;
        this.screens = builder.screens;
        this.excludeMentionedScreens = builder.excludeMentionedScreens;
    }

    public int getColor() {
        return color;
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

    /** Defaults: black, gestures kept, all screens. */
    public static final class Builder {
        private int color = 0xFF000000;
        private boolean withoutGesture;
        private List<String> screens;
        private boolean excludeMentionedScreens;

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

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

        public UXCamOverlay build() {
            return new UXCamOverlay(this);
        }
    }
}
