package com.uxcam.screenshot.screenshotTaker;

import android.graphics.Rect;

import java.util.List;

/** Receives the rects a cross-platform layer (Flutter, React Native) wants occluded. */
public interface OcclusionReadyCallback {
    void onRectsReady(List<Rect> rects);
}
