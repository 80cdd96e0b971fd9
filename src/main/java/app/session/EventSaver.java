package app.session;

import com.uxcam.screenaction.log.Verbose;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import app.orientation.Keys;
import app.util.ActivityHelper;

/**
 * Saves an event into the running session's data: the session's event buffer, which its data file
 * is written from. An event holds what the caller gives (an exception or ANR report), its name,
 * the seconds since the session started, the screen it happened on and its custom properties.
 */
public final class EventSaver implements Observer {

    /** Without a running session's locator the event is dropped. */
    public void saveEvent(String name, JSONObject data, Map<String, String> properties) throws JSONException {
        ServiceLocator locator = ServiceLocator.instance;
        if (locator == null) {
            Verbose.debugW("No session to save the event " + name + " in", Verbose.LogTag.EVENT);
            return;
        }
        EventBuffer buffer = (EventBuffer) locator.getEventBuffer();
        JSONObject event = new JSONObject(data.toString());
        event.put("name", name);
        event.put("time", (double) ActivityHelper.elapsedSince(Keys.sessionStartTime));
        event.put("screen", buffer.lastScreenName());
        if (properties != null) {
            event.put("params", new JSONObject(properties));
        }
        synchronized (buffer) {
            buffer.eventsJson.put(event);
        }
    }
}
