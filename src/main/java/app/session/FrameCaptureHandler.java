/*
 * Connects captured frames to an encoding pipeline. handleMessage asks the pipeline for the next
 * frame, but returns null when the SessionDataStore says recording is paused or the
 * LifecycleManager timing reports pausedForAnotherApp. getState blocks the calling thread while
 * SuspendDelegateCall(this) runs to completion. setState records a frame's capture time on the
 * timeline, then gives its bitmap back to BitmapPool.
 */
package app.session;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.occlusion.BitmapPool;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;

public final class FrameCaptureHandler implements RecordingController2 {

    @NonNull
    public final PendingMarker sessionRepository;
    @NonNull
    public final EncodingPipeline pipeline;
    @Nullable
    public final SessionTimeline listener;

    public FrameCaptureHandler(@NonNull final PendingMarker sessionRepository,
                               @NonNull final EncodingTelemetry telemetry,
                               @NonNull final EncodingPipeline pipeline,
                               @Nullable final SessionTimeline listener) {
        Intrinsics.checkNotNullParameter(sessionRepository, "sessionRepository");
        Intrinsics.checkNotNullParameter(telemetry, "telemetry");
        Intrinsics.checkNotNullParameter(pipeline, "pipeline");
        this.sessionRepository = sessionRepository;
        this.pipeline = pipeline;
        this.listener = listener;
    }

    @Override
    public void setState(@NonNull FramePacket snapshot) {
        // A timestamp is recorded only for frames that carry a bitmap, and only when a timeline
        // listener was supplied.
        if (snapshot.bitmap != null && listener != null) {
            listener.recordTimestamp(snapshot.monotonicCaptureNs);
        }
        Bitmap bitmap = snapshot.bitmap;
        // The bitmap is handed to BitmapPool.release with the snapshot's returnToPool flag, so it
        // should not be used after this call.
        if (bitmap != null) BitmapPool.release(bitmap, snapshot.returnToPool);
    }

    @Nullable
    @Override
    public Object handleMessage(@NonNull Continuation continuation) {
        // The cast requires sessionRepository to be a SessionDataStore; any other PendingMarker
        // throws ClassCastException.
        if (((SessionDataStore)sessionRepository).recordingPaused) {
            return null;
        }

        // When no LifecycleManager instance exists, this check does not stop encoding.
        LifecycleManager enforcer = LifecycleManager.instance;
        if (enforcer != null && enforcer.getTiming().pausedForAnotherApp) {
            return null;
        }

        return pipeline.encodeNextFrame(continuation);
    }

    @NonNull
    @Override
    public FramePacket getState() {
        try {
            // runBlocking holds the calling thread until the coroutine finishes, so call this only
            // where blocking is acceptable.
            return (FramePacket) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                new SuspendDelegateCall(this));
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked, with the InterruptedException as the cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void reset() {
    }

}
