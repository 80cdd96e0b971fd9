/*
 * Stand-in for the store's in-app review (see ReviewManagerFactory): the token of one review flow.
 */
package com.google.android.play.core.review;

public final class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
