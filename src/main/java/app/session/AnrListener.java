package app.session;

import android.util.Pair;

/**
 * Receives the captured thread dump pair and the blocked time in milliseconds.
 */
public interface AnrListener {

    //this method is called in case anr occurred
    void onAnrDetected(Pair anrError, long blockedMs);

}
