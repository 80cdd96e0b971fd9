/*
 * Stand-in for the store's in-app review (the review is shown by the store app, which no machine
 * here has). It hands out the stand-in manager.
 */
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager(context.getApplicationContext());
    }
}
