package app.data;

import android.graphics.Rect;

import com.uxcam.screenaction.models.UXCamView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a gesture hit: the view's id, resource name and class, its bounds (scaled like the
 * gesture), its value (text or hint), state, extra properties and the events seen on it.
 */
public final class ScreenAction {
    private final int id;
    private final String resourceName;
    private final Rect rect;
    private final float scale;
    private final int position;
    private final String className;
    private final UXCamView view;
    private final JSONArray superclassNames;
    public int eventType = -1;
    private String value = "";
    private String state;
    private ArrayList children;
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final ArrayList<String> events = new ArrayList<>();

    public ScreenAction(int id, String resourceName, Rect rect, float scale, int position, String className,
            UXCamView view, JSONArray superclassNames) {
        this.id = id;
        this.resourceName = resourceName;
        this.rect = rect;
        this.scale = scale;
        this.position = position;
        this.className = className;
        this.view = view;
        this.superclassNames = superclassNames;
    }

    public int getId() {
        return id;
    }

    /** The value shown on the view when there is one, else its resource name. */
    public String getName() {
        return value.isEmpty() ? resourceName : value;
    }

    public UXCamView getView() {
        return view;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setChildren(ArrayList children) {
        this.children = children;
    }

    public void putProperty(String key, Object value) {
        properties.put(key, value);
    }

    public void addEvent(String event) {
        events.add(event);
    }

    /** Everything known about the action, as JSON; rect values are in recorded-video pixels. */
    public JSONObject getDetails() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", resourceName);
            json.put("class", className);
            json.put("value", value);
            json.put("type", eventType);
            json.put("position", position);
            if (rect != null) {
                json.put("rect", new JSONArray().put((int) (rect.left * scale)).put((int) (rect.top * scale))
                        .put((int) (rect.width() * scale)).put((int) (rect.height() * scale)));
            }
            if (state != null) json.put("state", state);
            if (children != null) json.put("children", new JSONArray(children));
            for (Map.Entry<String, Object> property : properties.entrySet()) {
                json.put(property.getKey(), property.getValue() == null ? JSONObject.NULL : property.getValue());
            }
            json.put("events", new JSONArray(events));
            json.put("superclasses", superclassNames);
        } catch (JSONException ignored) {
            // keys are never null, so put does not throw
        }
        return json;
    }

    @Override
    public String toString() {
        return "ScreenAction(" + getName() + ", " + className + ")";
    }
}
