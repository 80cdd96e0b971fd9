package app.session;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The current screen name (screenName), which gestures are filed under, and the fragment side of
 * screen tagging: a resumed fragment tags the screen with the class name of the fragment shown.
 */
public final class ScreenTagManager {
    /** The screen tagged last; null until the first tag of the session. */
    public volatile String screenName;
    /** Fragment screen names are tagged only while this is on. */
    public boolean enabled = true;
    public final UploadQueue uploadQueue;
    public final ScreenTagger screenTagger;
    public final FragmentTreeUtil fragmentTreeUtil = new FragmentTreeUtil();

    public ScreenTagManager(UploadQueue uploadQueue, ScreenTagger screenTagger) {
        this.uploadQueue = uploadQueue;
        this.screenTagger = screenTagger;
    }

    public void setCurrentScreen(String name) {
        this.screenName = name;
    }

    /**
     * Tags the screen the fragments of fm show: the primary (last visible, innermost) fragment, or
     * the resumed fragment itself while none is visible yet. Each tag counts one resumed fragment;
     * FragmentTagTracker counts it down when a fragment pauses.
     */
    public void processFragment(FragmentManager fm, Fragment fragment) {
        Fragment primary = FragmentTreeUtil.findPrimaryFragment(fm);
        String name = (primary != null ? primary : fragment).getClass().getSimpleName();
        SessionState state = (SessionState) uploadQueue.stateHolder;
        state.active = true;
        state.count++;
        applyScreenName(fm, name);
    }

    public void applyScreenName(FragmentManager fm, String name) {
        screenTagger.lastScreenName = name;
        ScreenTagger.tagScreen(name);
    }

    /** The activity paused: fragment tagging waits for its next resumed fragment. */
    public void pauseQueue() {
        ((SessionState) uploadQueue.stateHolder).active = false;
    }
}
