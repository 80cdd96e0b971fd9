/*
 * Publishes session-cancel lifecycle events to in-process collectors through a shared flow and
 * mirrors each one as an analytics event. Each emit call first pushes the event onto eventChannel.
 * Then, if a builder was supplied, it sets the builder's event name and attributes according to
 * the event's type and sends it. Analytics exceptions are swallowed so they never reach the
 * caller.
 */
package app.session

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Shared flow for lifecycle [CancelEvent]s plus analytics event reporting.
 */
internal class CancelEventEmitter(private val eventBuilder: AnalyticsEventBuilder?) {

    /**
     * With no replay, a collector sees only events emitted after it subscribes, and with no
     * collectors the event is not kept. The extra buffer of 10 lets emit return at once while
     * collectors lag by up to 10 events; past that, emit suspends.
     */
    internal val eventChannel = MutableSharedFlow<CancelEvent>(replay = 0, extraBufferCapacity = 10)

    /** Emit [event] on the flow and send the corresponding analytics event. */
    internal suspend fun emit(event: CancelEvent) {
        // Flow delivery runs before and outside the try. Collectors therefore get the event even
        // if analytics throws, and an exception from emit itself propagates to the caller.
        eventChannel.emit(event)
        // A null builder turns off analytics only; the flow emission above has already happened.
        eventBuilder?.let { builder ->
            try {
                // Each branch replaces the #event# placeholder in the builder's name with a
                // per-type suffix and then adds that type's fields. Reasons are reported both by
                // name and by numeric code.
                when (event) {
                    is RequestedSession -> {
                        builder.eventName = builder.eventName.replace(
                                "#event#",
                                "session_cancel_requested"
                        )
                        builder
                            .add("local_session_id", event.localSessionId)
                            .add("cancel_reason", event.reason.name)
                            .addInt("cancel_reason_code", event.reason.code)
                            .add("trigger", event.trigger.javaClass.simpleName)
                            .add("timestamp", event.timestamp.toString())
                            .send(1)
                    }
                    is SessionSucceeded -> {
                        builder.eventName = builder.eventName.replace(
                                "#event#",
                                "session_cancel_succeeded"
                        )
                        builder
                            .add("local_session_id", event.localSessionId)
                            .add("cancel_reason", event.reason.name)
                            .addInt("cancel_reason_code", event.reason.code)
                            .add("duration_ms", event.durationMs.toString())
                            .add("timestamp", event.timestamp.toString())
                        // The backend id is optional on success, so the key is left out rather
                        // than sent empty.
                        event.backendSessionId?.let {
                            builder.add("backend_session_id", it)
                        }
                        builder.send(1)
                    }
                    is FailedSession -> {
                        builder.eventName = builder.eventName.replace(
                                "#event#",
                                "session_cancel_failed"
                        )
                        // A failure's ids, reason and error may each be null and are added only
                        // when present. The retry_count, retryable and timestamp fields are always
                        // sent.
                        event.localSessionId?.let {
                            builder.add("local_session_id", it)
                        }
                        event.backendSessionId?.let {
                            builder.add("backend_session_id", it)
                        }
                        event.reason?.let { r ->
                            builder.add("cancel_reason", r.name)
                                .addInt("cancel_reason_code", r.code)
                        }
                        event.error?.let { builder.add("error", it) }
                        builder.addInt("retry_count", event.retryCount)
                        builder.add("retryable", event.retryable.toString())
                        builder.add("timestamp", event.timestamp.toString())
                            .send(2)
                    }
                    is AlreadyCancelledResult -> {
                        builder.eventName = builder.eventName.replace(
                                "#event#",
                                "session_cancel_skipped"
                        )
                        // The message is attached only when non-null, and also returns the builder
                        // so send still chains.
                        builder.add("skip_reason", event.reason)
                            .add("timestamp", event.timestamp.toString())
                            .also { b -> event.message?.let { b.add("message", it) } }
                            .send(1)
                    }
                    is CancelInProgressEvent -> {
                        builder.eventName = builder.eventName.replace(
                                "#event#",
                                "session_cancel_already_in_progress"
                        )
                        builder.add("local_session_id", event.localSessionId)
                            .add("timestamp", event.timestamp.toString())
                            .send(4)
                    }
                }
            } catch (_: Exception) {
                // Analytics failures are ignored.
            }
        }
    }
}
