/*
 * Counts event and parameter validation outcomes and storage failures in thread-safe atomic
 * counters, so callers on any thread can increment them without locking. getSummary folds the
 * counters into a short human-readable line, and toJson exports every counter grouped into
 * rejection, parameter, storage and success sections. recordParameterFailure maps a reason string
 * onto one of three parameter counters.
 */
package app.session;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class EventStats {
    /**
     * Static shared slot for an instance; nothing in this class reads or writes it.
     */
    public static final AtomicReference CURRENT = new AtomicReference();
    /**
     * Each counter starts at zero and only grows; no method here resets them.
     */
    public final AtomicInteger nullEvents = new AtomicInteger(0);
    public final AtomicInteger noSessionEvents = new AtomicInteger(0);
    public final AtomicInteger limitExceededEvents = new AtomicInteger(0);
    public final AtomicInteger nameTooLargeEvents = new AtomicInteger(0);
    public final AtomicInteger paramLimitExceeded = new AtomicInteger(0);
    public final AtomicInteger keyTooLarge = new AtomicInteger(0);
    public final AtomicInteger valueTooLarge = new AtomicInteger(0);
    public final AtomicInteger truncatedParams = new AtomicInteger(0);
    public final AtomicInteger serializationFailures = new AtomicInteger(0);
    public final AtomicInteger storageFailures = new AtomicInteger(0);
    public final AtomicInteger fileWriteFailures = new AtomicInteger(0);
    public final AtomicInteger fileWriteRetries = new AtomicInteger(0);
    public final AtomicInteger eventsAdded = new AtomicInteger(0);

    /**
     * Only four groups reach the summary; truncatedParams, storageFailures, fileWriteRetries and
     * eventsAdded appear in toJson alone.
     */
    public final String getSummary() {
        ArrayList arrayList = new ArrayList();
        // Example: nullEvents 2 and limitExceededEvents 1 give "3 events rejected".
        int i = this.nullEvents.get() + this.noSessionEvents.get() + this.limitExceededEvents.get() + this.nameTooLargeEvents.get();
        if (i > 0) {
            arrayList.add(i + " events rejected");
        }
        // Sums the three per-reason counters that recordParameterFailure feeds.
        int i2 = this.valueTooLarge.get() + this.keyTooLarge.get() + this.paramLimitExceeded.get();
        if (i2 > 0) {
            arrayList.add(i2 + " parameters dropped");
        }
        if (this.serializationFailures.get() > 0) {
            arrayList.add(this.serializationFailures.get() + " serialization failures");
        }
        if (this.fileWriteFailures.get() > 0) {
            arrayList.add(this.fileWriteFailures.get() + " file write failures");
        }
        // Returns an empty string when every counted group is zero; otherwise parts join with ",
        // ", e.g. "3 events rejected, 1 file write failures". The -1 limit means no truncation, so
        // the "..." marker never appears.
        return arrayList.isEmpty() ? "" : CollectionsKt.joinToString(arrayList, ", ", "", "", -1, "...", null);
    }

    public final void recordFileWriteFailure() {
        this.fileWriteFailures.incrementAndGet();
    }

    /**
     * Accepts "value_too_large", "limit" and "key_too_large"; any other reason is silently ignored
     * and counts nothing.
     */
    public final void recordParameterFailure(String str) {
        Intrinsics.checkNotNullParameter(str, "reason");
        // Switch on the reason string by its hash code
        int hashCode = str.hashCode();
        // A matching hash alone does not prove the string matches, so each branch also calls
        // equals before incrementing.
        if (hashCode != -1830289744) {
            if (hashCode != 102976443) {
                if (hashCode == 1523827522 && str.equals("value_too_large")) {
                    this.valueTooLarge.incrementAndGet();
                    return;
                }
                return;
            }
            if (str.equals("limit")) {
                this.paramLimitExceeded.incrementAndGet();
                return;
            }
            return;
        }
        if (str.equals("key_too_large")) {
            this.keyTooLarge.incrementAndGet();
        }
    }

    /**
     * Each total is recomputed from fresh get() calls, so under concurrent increments a total can
     * differ from the sum of the values written beside it.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        jSONObject2.put("null_event", this.nullEvents.get());
        jSONObject2.put("no_session", this.noSessionEvents.get());
        jSONObject2.put("limit_exceeded", this.limitExceededEvents.get());
        jSONObject2.put("name_too_large", this.nameTooLargeEvents.get());
        jSONObject2.put("total", this.nullEvents.get() + this.noSessionEvents.get() + this.limitExceededEvents.get() + this.nameTooLargeEvents.get());
        jSONObject.put("event_rejections", jSONObject2);
        JSONObject jSONObject3 = new JSONObject();
        jSONObject3.put("limit_exceeded", this.paramLimitExceeded.get());
        jSONObject3.put("key_too_large", this.keyTooLarge.get());
        jSONObject3.put("value_too_large", this.valueTooLarge.get());
        jSONObject3.put("total_dropped", this.paramLimitExceeded.get() + this.keyTooLarge.get() + this.valueTooLarge.get());
        jSONObject3.put("events_with_truncated_params", this.truncatedParams.get());
        jSONObject.put("parameter_validation", jSONObject3);
        JSONObject jSONObject4 = new JSONObject();
        jSONObject4.put("serialization_failures", this.serializationFailures.get());
        jSONObject4.put("storage_failures", this.storageFailures.get());
        jSONObject4.put("file_write_failures", this.fileWriteFailures.get());
        jSONObject4.put("file_write_retries", this.fileWriteRetries.get());
        jSONObject.put("storage", jSONObject4);
        jSONObject.put("events_successfully_added", this.eventsAdded.get());
        return jSONObject;
    }
}
