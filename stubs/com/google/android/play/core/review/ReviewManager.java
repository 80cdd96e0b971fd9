/*
 * Stand-in for the store's in-app review (see ReviewManagerFactory). It answers with real gms
 * Tasks, completed as the store completes them: a request gives a ReviewInfo for this app, and a
 * launch with that info completes once the flow is over, whether or not a review was left.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManager {
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Log.i("ReviewManager", "review flow requested for " + context.getPackageName());
        return Tasks.forResult(new ReviewInfo(context.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        if (info == null || !info.packageName.equals(activity.getPackageName())) {
            return Tasks.forException(new IllegalArgumentException("No review flow requested for this app"));
        }
        Log.i("ReviewManager", "review flow shown over " + activity.getLocalClassName());
        return Tasks.forResult(null);
    }
}
