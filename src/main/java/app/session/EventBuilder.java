/*
 * Collects string parameters and logs the template through Analytics at a chosen level.
 */
package app.session;

import java.util.HashMap;

public final class EventBuilder {

    public String template = "[#status#] #method#";
    public HashMap<String, String> parameters = null;

    public final EventBuilder addParam(String k, String v) {
        // The map is made on the first addParam, so parameters stays null if none were added; a
        // repeated key overwrites the earlier value.
        if (this.parameters == null) this.parameters = new HashMap<>();
        this.parameters.put(k, v);
        return this;
    }


    public final void logAt(int priority) {
        // Levels are 1 debug, 2 event, 3 warning and 4 error; any other value logs nothing.
        if (priority == 2) {
            Analytics.logEvent(template, parameters);
        } else if (priority == 4) {
            Analytics.logError(template, parameters);
        } else if (priority == 1) {
            Analytics.logDebug(template, parameters);
        } else if (priority == 3) {
            Analytics.logWarning(template, parameters);
        }
    }

}
