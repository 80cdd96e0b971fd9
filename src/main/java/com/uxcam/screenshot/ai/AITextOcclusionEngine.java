/*
 * Defines a text detector: it gets a Context through initialize, and detectTextBoundingBoxes
 * reports the text elements found in a bitmap for a language through one of two callbacks.
 */
package com.uxcam.screenshot.ai;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import ocr.TextElement;
import ocr.TextLanguage;

/**
 * AI-based text occlusion engine interface.
 */
public interface AITextOcclusionEngine {

    void initialize(Context context);

    void detectTextBoundingBoxes(
            Bitmap bitmap,
            TextLanguage language,
            Function1<? super List<TextElement>, Unit> onSuccess,
            Function1<? super Throwable, Unit> onFailure
    );
}
