/*
 * Turns a Throwable into a JSON object with its class name, its message (empty when null) and at
 * most 100 stack frames as strings.
 */
package app.session;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UnhandledExceptionReport {
    public final Throwable throwable;

    public UnhandledExceptionReport(Throwable th) {
        this.throwable = th;
    }

    public final JSONObject toJson() {
        try {
            String name = this.throwable.getClass().getName();
            String message = this.throwable.getMessage();
            if (message == null) {
                message = "";
            }
            StackTraceElement[] stackTrace = this.throwable.getStackTrace();
            ArrayList frames = new ArrayList(stackTrace.length);
            // Every frame is converted to text in stack order before the cap is applied.
            for (StackTraceElement stackTraceElement : stackTrace) {
                String frame = stackTraceElement.toString();
                frames.add(frame);
            }
            new CaughtException(name, message, frames);
            JSONObject json = new JSONObject();
            json.put("UnhandledExceptionName", name);
            json.put("UnhandledExceptionReason", message);
            JSONArray callStack = new JSONArray();
            int index = 0;
            for (Object obj : frames) {
                int nextIndex = index + 1;
                if (index < 0) {
                    kotlin.collections.CollectionsKt.throwIndexOverflow();
                }
                callStack.put((String) obj);
                // After the entry at index 99 is added, a marker follows and the loop stops; a
                // 150-frame trace yields 101 items, 100 frames plus the marker, and exactly 100
                // frames also gets the marker.
                if (index >= 99) {
                    callStack.put("---BACKTRACE STOPPED AT 100 ENTRIES---");
                    break;
                }
                index = nextIndex;
            }
            json.put("UnhandledExceptionCallStack", callStack);
            return json;
        } catch (Throwable thrown) {
            // Any failure, including JSONException, is rethrown unchanged through sneakyThrow
            // rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked JSON errors without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
