/*
 * Fills defaulted arguments from mask bits, then calls requestStop: bit 2 blanks the reason and
 * bit 4 clears cancelStored, and the first flag is always false.
 */
package app.session;

import kotlin.coroutines.Continuation;

public abstract class CallHelper {
    public static Object callWithDefaults(SessionStopper session, String reason, boolean cancelStored, Continuation continuation, int i) {
        if ((i & 2) != 0) {
            reason = "";
        }
        if ((i & 4) != 0) {
            cancelStored = false;
        }
        return session.requestStop(false, reason, cancelStored, null, continuation);
    }
}
