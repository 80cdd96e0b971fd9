package app.session;

import com.uxcam.datamodel.ScreenVisit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.data.ScreenAction;
import app.gesture.GestureData;
import app.gesture.GestureNames;

/**
 * The session timeline as the data file holds it: each screen with its time and the gestures made
 * on it. Positions are in video pixels (the gesture's scale), times in seconds since the start.
 */
public final class TimelineDataJsonParser {

    public JSONArray screensJson(EventBuffer timeline) throws JSONException {
        JSONArray screens = new JSONArray();
        for (ScreenVisit visit : new ArrayList<>(timeline.events)) {
            JSONArray gestures = new JSONArray();
            for (GestureData gesture : new ArrayList<>(visit.gestures)) {
                gestures.put(gestureJson(gesture));
            }
            screens.put(new JSONObject()
                    .put("name", visit.name)
                    .put("time", visit.time)
                    .put("manual", visit.isManual)
                    .put("fragment", visit.isFragment)
                    .put("gestures", gestures));
        }
        return screens;
    }

    public JSONObject gestureJson(GestureData gesture) throws JSONException {
        float scale = gesture.getScale();
        JSONObject json = new JSONObject()
                .put("type", gesture.getGestureType())
                .put("name", GestureNames.nameOf(gesture.getGestureType()))
                .put("x", (int) (gesture.getX() * scale))
                .put("y", (int) (gesture.getY() * scale))
                .put("time", gesture.getTime())
                .put("orientation", gesture.getOrientation())
                .put("responsive", gesture.isResponsive())
                .put("rage", gesture.isRage());
        ScreenAction screenAction = gesture.getScreenAction();
        if (screenAction != null) {
            json.put("screenAction", screenAction.getDetails());
        }
        if (gesture.getGestureType() == 11) {
            JSONArray steps = new JSONArray();
            for (GestureData step : gesture.getGestures()) {
                steps.put(new JSONArray().put((int) (step.getX() * scale)).put((int) (step.getY() * scale)).put(step.getTime()));
            }
            json.put("steps", steps);
        }
        return json;
    }
}
