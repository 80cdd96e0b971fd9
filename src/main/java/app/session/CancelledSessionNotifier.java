package app.session;

import java.util.Map;
import java.util.function.BiConsumer;

/** Hands each kept backend cancel (session id, reason) to the sender, skipping those being sent. */
public final class CancelledSessionNotifier {
    private CancelledSessionNotifier() {}

    public static void notifyCancelledSessions(PreferencesStore store, BiConsumer<String, Integer> sender) {
        for (Map.Entry<String, Integer> entry : store.getCancelSessionIDsWithCancelledReason().entrySet()) {
            Integer reason = entry.getValue();
            if (reason != null && reason != -2) {
                sender.accept(entry.getKey(), reason);
            }
        }
    }
}
