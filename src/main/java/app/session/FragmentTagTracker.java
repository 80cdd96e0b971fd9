/*
 * Fragment lifecycle listener that feeds screen tagging while fragment tracking is enabled. On
 * resume it records the fragment and posts one deferred processPendingTag run, using tagPending to
 * collapse bursts of resumes into a single run; that run hands the latest fragment to the screen
 * tag manager and clears the flag. On pause it tags the current screen, from the primary
 * navigation fragment if there is one or else from a pending or last-known name. It then marks the
 * shared session state inactive and decrements its counter. Each callback lazily creates the
 * shared ServiceLocator if it is absent.
 */
package app.session;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.screenaction.module.ScreenActionModule;
import kotlin.collections.CollectionsKt;
import app.core.AppContext;
import kotlin.jvm.internal.Intrinsics;

public final class FragmentTagTracker extends FragmentManager.FragmentLifecycleCallbacks {
    /**
     * True from the moment a deferred tag run is posted until that run finishes; while it is true,
     * further resumes only update fragment.
     */
    public boolean tagPending;
    /**
     * Most recently resumed fragment; the deferred run reads it when it executes, not when it was
     * posted.
     */
    public Fragment fragment;

    public FragmentTagTracker(final Tag uxConfigRepository) {
        Intrinsics.checkNotNullParameter(uxConfigRepository, "uxConfigRepository");
    }

    /**
     * Runs on the main thread after a resume; the finally block clears tagPending, so a failure
     * during processing still lets the next resume schedule a new run.
     */
    public static final void processPendingTag(FragmentManager fm, FragmentTagTracker tracker) {
        try {
            // Lazily creates the process-wide locator on first use; the same check is repeated in
            // each callback.
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = new ServiceLocator(AppContext.Companion.getInstance(), ScreenActionModule.Companion.getInstance());
            }
            ServiceLocator serviceLocator = ServiceLocator.instance;
            Intrinsics.checkNotNull(serviceLocator);
            ScreenTagManager tagState = serviceLocator.getScreenTagManager();
            Intrinsics.checkNotNull(tagState);
            // onFragmentResumed sets fragment before posting this run; if it were still null, the
            // uninitialized-property check throws.
            Fragment currentFragment = tracker.fragment;
            if (currentFragment == null) {
                Intrinsics.throwUninitializedPropertyAccessException("fragment");
                currentFragment = null;
            }
            tagState.processFragment(fm, currentFragment);
        } finally {
            tracker.tagPending = false;
        }
    }

    @Override
    public final void onFragmentPaused(FragmentManager fm, Fragment f) {
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(f, "f");
        super.onFragmentPaused(fm, f);
        if (ServiceLocator.instance == null) {
            ServiceLocator.instance = new ServiceLocator(AppContext.Companion.getInstance(), ScreenActionModule.Companion.getInstance());
        }
        ServiceLocator serviceLocator = ServiceLocator.instance;
        Intrinsics.checkNotNull(serviceLocator);
        BooleanFlag bool = serviceLocator.getFragmentTracking();
        Intrinsics.checkNotNull(bool);
        // Nothing happens on pause unless fragment tracking is on.
        if (bool.value) {
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = new ServiceLocator(AppContext.Companion.getInstance(), ScreenActionModule.Companion.getInstance());
            }
            ServiceLocator serviceLocator2 = ServiceLocator.instance;
            Intrinsics.checkNotNull(serviceLocator2);
            ScreenTagManager tagState = serviceLocator2.getScreenTagManager();
            Intrinsics.checkNotNull(tagState);
            if (f instanceof Fragment) {
                tagState.fragmentTreeUtil.getClass();
                // Prefers the primary navigation fragment found in fm; its simple class name
                // becomes the screen name after the upload queue is updated.
                Fragment primaryNavFragment = FragmentTreeUtil.findPrimaryFragment(fm);
                if (primaryNavFragment != null) {
                    String simpleName = primaryNavFragment.getClass().getSimpleName();
                    UploadQueue sessionManager = tagState.uploadQueue;
                    Intrinsics.checkNotNull(simpleName);
                    sessionManager.stateHolder.getClass();
                    tagState.uploadQueue.update();
                    tagState.applyScreenName(fm, simpleName);
                } else {
                    ScreenTagger screenTagger = tagState.screenTagger;
                    UploadQueue sessionManager2 = tagState.uploadQueue;
                    // Without a primary fragment, the name comes from the first pending item if
                    // there is one, else the tagger's last screen name, else an empty string. For
                    // example, pending ["Home"] gives Home even when lastScreenName is Cart.
                    String str = screenTagger.lastScreenName;
                    ArrayList sessions = ((SessionState) sessionManager2.stateHolder).pendingItems;
                    String resolvedName;
                    if (sessions != null && (resolvedName = (String) CollectionsKt.getOrNull(sessions, 0)) != null) {
                        str = resolvedName;
                    } else if (str == null) {
                        str = "";
                    }
                    ScreenTagger.tagScreen(str);
                }
            }
            UploadQueue sessionManager3 = tagState.uploadQueue;
            SessionState sessionState = (SessionState) sessionManager3.stateHolder;
            // The session state is marked inactive on every tracked pause, whichever branch tagged
            // the screen.
            sessionState.active = false;
            // Counter goes down once per call. update runs only when it reaches exactly 0.
            int semaphore = sessionState.count - 1;
            sessionState.count = semaphore;
            if (semaphore == 0) {
                sessionManager3.update();
            }
        }
    }

    @Override
    public final void onFragmentResumed(final FragmentManager fm, Fragment f) {
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(f, "f");
        super.onFragmentResumed(fm, f);
        // Stored before the tracking check, so the latest fragment is recorded even when tracking
        // is off.
        this.fragment = f;
        if (ServiceLocator.instance == null) {
            ServiceLocator.instance = new ServiceLocator(AppContext.Companion.getInstance(), ScreenActionModule.Companion.getInstance());
        }
        ServiceLocator serviceLocator = ServiceLocator.instance;
        Intrinsics.checkNotNull(serviceLocator);
        BooleanFlag bool = serviceLocator.getFragmentTracking();
        Intrinsics.checkNotNull(bool);
        // Only the first resume while no run is pending schedules one; for example, three quick
        // resumes post one run, and that run sees the third fragment.
        if (bool.value && !tagPending) {
            this.tagPending = true;
            Runnable runnable = new Runnable() {
                @Override
                public final void run() {
                    FragmentTagTracker.processPendingTag(fm, FragmentTagTracker.this);
                }
            };
            Fragment current = this.fragment;
            if (current == null) {
                Intrinsics.throwUninitializedPropertyAccessException("fragment");
                current = null;
            }
            View view = current.getView();
            // View.post runs the work on the UI thread and queues it until attach if the view is
            // detached; a fragment with no view falls back to a main-looper Handler.
            if (view != null) {
                view.post(runnable);
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }
}
