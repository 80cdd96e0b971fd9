package app.session;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thread dumps for the ANR report.
 */
public final class ThreadDumps {
    private ThreadDumps() {
    }

    /**
     * The stack of the named thread, first, and with allThreads the stacks of every other live
     * thread. topOfStack is the named thread's top frame, or "" when it has none.
     */
    public static ParsedThreads capture(String threadName, boolean allThreads) {
        JSONArray threads = new JSONArray();
        String topOfStack = "";
        JSONArray others = new JSONArray();
        try {
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                Thread thread = entry.getKey();
                StackTraceElement[] stack = entry.getValue();
                boolean named = threadName.equals(thread.getName());
                if (!named && !allThreads) {
                    continue;
                }
                JSONArray frames = new JSONArray();
                for (StackTraceElement frame : stack) {
                    frames.put(frame.toString());
                }
                JSONObject json = new JSONObject();
                json.put("name", thread.getName());
                json.put("state", thread.getState().name());
                json.put("callStack", frames);
                if (named) {
                    threads.put(json);
                    if (stack.length > 0) {
                        topOfStack = stack[0].toString();
                    }
                } else {
                    others.put(json);
                }
            }
            for (int i = 0; i < others.length(); i++) {
                threads.put(others.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ParsedThreads(threads, topOfStack);
    }
}
