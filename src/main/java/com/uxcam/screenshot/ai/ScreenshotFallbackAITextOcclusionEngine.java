/*
 * Stands in for the text detector when no detection engine is present: initialize only logs a
 * warning, and detection reports no text at all.
 */
package com.uxcam.screenshot.ai;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.Keep;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import ocr.TextElement;
import ocr.TextLanguage;

@Keep
public class ScreenshotFallbackAITextOcclusionEngine implements AITextOcclusionEngine {

    @Override
    public void initialize(Context context) {
        Log.w("UXCam: Occlusion", "AI Text Occlusion is enabled but 'uxcam-ai-text-occlusion' dependency is missing.\nAdd this dependency to your build.gradle file:\nimplementation \"com.uxcam:uxcam-ai-text-occlusion-debug:3.8.13\" ");
    }

    @Override
    public void detectTextBoundingBoxes(Bitmap bitmap, TextLanguage language, Function1<? super List<TextElement>, Unit> onSuccess, Function1<? super Throwable, Unit> onFailure) {
        // A null argument throws here, before any callback runs.
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Intrinsics.checkNotNullParameter(language, "language");
        Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
        Intrinsics.checkNotNullParameter(onFailure, "onFailure");
        // Always succeeds with an empty list and never calls onFailure, so callers find nothing to
        // occlude.
        onSuccess.invoke(CollectionsKt.emptyList());
    }


}
