/*
 * Measures how far recorded frame times drift from an ideal fixed frame spacing, then uses that
 * drift to shift event times. recordTimestamp compares each frame's session time with its index
 * times frameIntervalMs and stores the difference as a sample, merging samples that differ little.
 * alignTimes later finds the sample in force at each event's time and adds its offset.
 */
package app.session;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.ranges.RangesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class SessionTimeline {

    public final SessionClock sessionClock;

    public final CopyOnWriteArrayList<TimeSample> entries;

    public final AtomicLong counter;

    public volatile long frameIntervalMs;

    public SessionTimeline(SessionClock sessionClock) {
        Intrinsics.checkNotNullParameter(sessionClock, "sessionClock");
        this.sessionClock = sessionClock;
        this.entries = new CopyOnWriteArrayList<>();
        this.counter = new AtomicLong(0L);
        // The default spacing is 1000/30 in long arithmetic, which is 33 ms rather than 33.33.
        this.frameIntervalMs = 1000 / 30L;
    }

    public final void recordTimestamp(long realTimeMs) {
        // Frames recorded while the clock is stopped change neither the counter nor the samples.
        if (!this.sessionClock.running) {
            return;
        }
        long iNowUs = this.sessionClock.elapsedMillisAt(realTimeMs);
        // The expected time is the frame index times the interval: frame 3 at 33 ms gives 99, and
        // an actual time of 110 gives an offset of -11.
        long j = this.counter.getAndIncrement() * this.frameIntervalMs;
        long offset = j - iNowUs;
        TimeSample timeSample = (TimeSample) CollectionsKt.lastOrNull(this.entries);
        if (timeSample == null) {
            this.entries.add(new TimeSample(iNowUs, j, offset));
            return;
        }
        // If the previous sample had offset -5 at 80 ms, the change is 6 and the gap 30, both
        // under the limits, so the last sample is replaced instead of a new one appended.
        long iAbs = Math.abs(offset - timeSample.offsetMs);
        long j2 = iNowUs - timeSample.realTimeMs;
        long j3 = 8;
        // Replace the last sample while the offset stays close and little time has passed
        if (iAbs < j3 && j2 < 500) {
            this.entries.set(this.entries.size() - 1, new TimeSample(iNowUs, j, offset));
        } else {
            this.entries.add(new TimeSample(iNowUs, j, offset));
        }
    }

    /**
     * Rewrites the "time" field, in seconds, of each object in place; objects without a numeric
     * time are left alone.
     */
    public final void alignTimes(JSONArray jsonObj) throws JSONException {
        if (this.entries.isEmpty() || jsonObj.length() == 0) {
            return;
        }
        int length = jsonObj.length();
        for (int i = 0; i < length; i++) {
            JSONObject jSONObjectOptJSONObject = jsonObj.optJSONObject(i);
            if (jSONObjectOptJSONObject != null) {
                double dOptDouble = jSONObjectOptJSONObject.optDouble("time", Double.NaN);
                if (!Double.isNaN(dOptDouble)) {
                    float f = (float) dOptDouble;
                    if (!this.entries.isEmpty() && f > 0.0f) {
                        long j = (long) (f * 1000.0f);
                        // Scanning a snapshot array keeps samples added meanwhile out of this
                        // lookup.
                        TimeSample[] timeSampleArr = (TimeSample[]) this.entries.toArray(new TimeSample[0]);
                        long alignmentMargin = 0;
                        if (timeSampleArr.length != 0) {
                            // The margin starts at the first sample's offset, which applies when
                            // the time falls before every sample, and then takes the offset of the
                            // last sample at or before the time. With samples at 500 ms (offset
                            // -20) and 1200 ms (offset 10), a time of 1.0 s becomes 980 ms, or
                            // 0.98.
                            alignmentMargin = ((TimeSample) ArraysKt.first(timeSampleArr)).offsetMs;
                            int length2 = timeSampleArr.length;
                            int i2 = 0;
                            while (true) {
                                if (i2 >= length2) {
                                    break;
                                }
                                TimeSample timeSample = timeSampleArr[i2];
                                if (timeSample.realTimeMs > j) {
                                    break;
                                }
                                i2++;
                                alignmentMargin = timeSample.offsetMs;
                            }
                        }
                        // A negative aligned time is clamped to 0.
                        f = RangesKt.coerceAtLeast(j + alignmentMargin, 0L) / 1000.0f;
                    }
                    StringCompanionObject companion = StringCompanionObject.INSTANCE;
                    // Times at or below zero skip alignment and are written as 0; every result is
                    // rounded to three decimals.
                    String str = String.format(Locale.ENGLISH, "%.3f", Arrays.copyOf(new Object[]{Float.valueOf(Math.max(f, 0.0f))}, 1));
                    Intrinsics.checkNotNullExpressionValue(str, "format(...)");
                    jSONObjectOptJSONObject.put("time", Double.parseDouble(str));
                }
            }
        }
    }
}
