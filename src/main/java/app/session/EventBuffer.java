/*
 * Holds one session's timeline: screen visits in events, each carrying its gestures, and logged
 * events in trackedEvents. track() stamps a new event with the name of the latest visit.
 * appendEventsJson turns a list of such events into JSON objects and appends them to a given
 * array. countEligibleEvents walks the gestures of every visit and counts those not in an excluded
 * set of types.
 */
package app.session;

import app.gesture.GestureData;

import com.uxcam.datamodel.ScreenVisit;
import com.uxcam.datamodel.TrackedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.StringCompanionObject;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventBuffer implements SessionMarker {
    public float totalTime;
    public String screenName;
    public final ArrayList<ScreenVisit> events;
    public final CopyOnWriteArrayList trackedEvents;
    public final CopyOnWriteArrayList screenEvents;
    public JSONArray eventsJson;
    public JSONArray gesturesJson;

    public EventBuffer() {
        this.events = new ArrayList<>();
        this.trackedEvents = new CopyOnWriteArrayList();
        this.screenEvents = new CopyOnWriteArrayList();
        this.eventsJson = new JSONArray();
        this.gesturesJson = new JSONArray();
    }

    /**
     * Each event with a non-null name becomes one object holding name, time, screen, "internal"
     * (added only when true) and params (added only when non-null). If building one event's object
     * fails, the current EventStats, when set, counts a serialization failure and the loop goes on
     * to the next event. An element that is not a TrackedEvent fails its cast outside the inner
     * try, so the outer catch ends the whole loop there.
     */
    public static void appendEventsJson(List list, JSONArray jsonArray) {
        try {
            for (TrackedEvent event : (List<TrackedEvent>) list) {
                try {
                    String name = event.name;
                    if (name == null) continue;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", name);
                    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                    // Locale.ENGLISH keeps a dot as the decimal separator so that Float.valueOf
                    // can parse the text back; for example 12.34567 becomes "12.346" and then
                    // 12.346f.
                    String format = String.format(Locale.ENGLISH, "%.3f", Arrays.copyOf(new Object[]{Float.valueOf(event.time)}, 1));
                    jsonObject.put("time", Float.valueOf(format));
                    jsonObject.put("screen", event.screen);
                    if (event.internal) {
                        jsonObject.put("internal", true);
                    }
                    if (event.params != null) {
                        jsonObject.put("params", new JSONObject(event.params));
                    }
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    String failedName = event.name;
                    e.getMessage();
                    AtomicReference atomicReference = EventStats.CURRENT;
                    EventStats stats = (EventStats) atomicReference.get();
                    if (stats != null) stats.serializationFailures.incrementAndGet();
                }
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    /** Logs an event of the SDK's own (a rage tap) on the timeline, on the current screen. */
    public void track(String name, float time, java.util.Map params) {
        // The screen is read when the event is logged, so an event logged before any visit is
        // recorded gets "" as its screen.
        this.trackedEvents.add(new TrackedEvent(name, time, lastScreenName(), true, params));
    }

    /**
     * Returns the name of the most recently added visit, or "" when no visit has been recorded.
     */
    public String lastScreenName() {
        if (!this.events.isEmpty()) {
            ArrayList arrayList = this.events;
            Object obj = arrayList.get(arrayList.size() - 1);
            return ((ScreenVisit) obj).name;
        }
        return "";
    }

    public final int countEligibleEvents() {
        Iterator screens = this.events.iterator();
        int i = 0;
        while (screens.hasNext()) {
            Object obj = screens.next();
            Iterator<GestureData> iterator = ((ScreenVisit) obj).gestures.iterator();
            while (iterator.hasNext()) {
                GestureData next = iterator.next();

                // Gestures of the five listed types are skipped. For example, two visits holding
                // three and two gestures, one of them an excluded type, give 4.
                if (next.getGestureType() != 10 && next.getGestureType() != 3 && next.getGestureType() != 4 && next.getGestureType() != 5 && next.getGestureType() != 2) {
                    i++;
                }
            }
        }
        return i;
    }
}
