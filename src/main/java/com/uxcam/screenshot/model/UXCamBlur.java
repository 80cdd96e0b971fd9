package com.uxcam.screenshot.model;

import java.util.List;

/**
 * Blurs whole screens in the recording, with a radius in dp. With no screen list it applies to
 * every screen; with excludeMentionedScreens it applies to every screen except those listed.
 */
public final class UXCamBlur implements UXCamOcclusion {
    private final int blurRadius;
    private final boolean withoutGesture;
    private final List<String> screens;
    private final boolean excludeMentionedScreens;

    private UXCamBlur(Builder builder) {
        this.blurRadius = builder.blurRadius;
        this.withoutGesture = builder.withoutGesture;
        this.screens = builder.screens;
        this.excludeMentionedScreens = builder.excludeMentionedScreens;
    }

    public int getBlurRadius() {
        return blurRadius;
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

    /** Defaults: radius 10dp, gestures kept, all screens. */
    public static final class Builder {
        private int blurRadius = 10;
        private boolean withoutGesture;
        private List<String> screens;
        private boolean excludeMentionedScreens;

        public Builder setBlurRadius(int blurRadius) {
            this.blurRadius = blurRadius;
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

        public UXCamBlur build() {
            return new UXCamBlur(this);
        }
    }
}
