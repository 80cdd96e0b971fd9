/*
 * Two static helpers write to and wipe a private SharedPreferences file. Saving overwrites a
 * single record holding the session id, video path, video type, flags and a timestamp, so only the
 * most recent session is kept. Clearing removes every key. Both helpers log any exception instead
 * of throwing it.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.uxcam.screenaction.log.Verbose;

import java.io.File;

/**
 * Persists the video encoding state of a session so it can be recovered after a crash.
 */
public abstract class VideoRecoveryState2 {
    public static void clearRecoveryState(Context ctx) {
        if (ctx == null) return;
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("uxcam_video_crash_recovery", Context.MODE_PRIVATE);
            // commit writes synchronously, so the state is gone before this method returns.
            prefs.edit().clear().commit();
        } catch (Exception e) {
            Verbose.debugE(e + "Error clearing video recovery state", Verbose.LogTag.SCREEN_RECORDING);
        }
    }

    public static void saveRecoveryState(Context ctx, String sessionId, File videoFile,
                                   boolean completed, int videoType) {
        try {
            // A null context or session id saves nothing; a null videoFile stores a null path.
            if (ctx == null || sessionId == null) return;
            SharedPreferences prefs = ctx.getSharedPreferences("uxcam_video_crash_recovery", Context.MODE_PRIVATE);
            boolean success = prefs.edit()
                    .putString("session_id", sessionId)
                    .putString("video_path", videoFile != null ? videoFile.getAbsolutePath() : null)
                    .putString("video_type", (videoType != 0 ? VideoTypeNames.nameOf(videoType) : "mp4"))
                    .putBoolean("encoding_started", true)
                    .putBoolean("encoding_completed", completed)
                    .putLong("timestamp", System.currentTimeMillis())
                    .commit();
            // A failed commit is logged as a warning and not retried.
            if (!success) {
                Verbose.debugW("Failed to commit video recovery state for session " + sessionId, Verbose.LogTag.SCREEN_RECORDING);
            }
        } catch (Exception e) {
            Verbose.debugE(e + "Error saving video recovery state", Verbose.LogTag.SCREEN_RECORDING);
        }
    }
}
