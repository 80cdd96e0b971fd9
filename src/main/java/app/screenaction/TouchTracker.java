/*
 * Touch listener that records each touched view as a UXCamView into ScreenActionTracker's shared
 * actions list. Each record is stamped with this listener's position and the current time and
 * classified by ViewClassifier. Before recording, the listener resets the shared pending list and
 * sets the shared touching flag. Afterwards it may hand the event to the wrapped listener, and
 * otherwise returns false.
 */
package app.screenaction;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.compose.semantics.ScreenActionTracker;

import com.uxcam.screenaction.models.UXCamView;

import java.util.ArrayList;

public final class TouchTracker implements View.OnTouchListener {
    public final ViewClassifier touchRecorder = new ViewClassifier();
    public final View.OnTouchListener delegate;
    /**
     * Copied into every UXCamView this listener records.
     */
    public int position;

    public TouchTracker(View.OnTouchListener onTouchListener, int i) {
        this.delegate = onTouchListener;
        this.position = i;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            // Every event except ACTION_CANCEL starts a new empty pending list while
            // recording.
            if (motionEvent.getAction() != MotionEvent.ACTION_CANCEL && ScreenActionTracker.isRecording()) {
                ArrayList actionBuffer = ScreenActionTracker.pendingActions;
                ScreenActionTracker.setPendingActions(new ArrayList());
            }
            boolean z = true;
            // ACTION_UP and ACTION_CANCEL always set touching to true. Other events set it
            // only for a ViewGroup.
            if (motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_CANCEL) {
                if (view instanceof ViewGroup) {
                    int i = 0;
                    ViewParent parent = view.getParent();
                    // i counts the View ancestors. A ViewGroup with exactly one, e.g. one whose
                    // parent View sits directly under a non-View root, keeps touching true, while
                    // one nested two Views deep gives i = 2 and false.
                    while (parent instanceof View) {
                        parent = ((View) parent).getParent();
                        i++;
                    }
                    if (i != 1) {
                        z = false;
                    }
                } else {
                    z = false;
                }
            }
            ScreenActionTracker.setTouching(z);
            UXCamView uXCamView = new UXCamView(view, new Rect());
            uXCamView.setPosition(this.position);
            uXCamView.setTime(app.util.ActivityHelper.currentTime());
            this.touchRecorder.classifyView(view, uXCamView);
            ScreenActionTracker.getActions().add(uXCamView);
            // Forward only when the touch is dispatched by View itself
            if (this.delegate != null && Thread.currentThread().getStackTrace()[3].getClassName().equals(View.class.getName())) {
                return this.delegate.onTouch(view, motionEvent);
            }
        } catch (Exception unused) {
        }
        return false;
    }
}
