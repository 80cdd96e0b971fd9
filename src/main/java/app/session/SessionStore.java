/*
 * Loads up to three session ids from SharedPreferences, where they are stored as a JSON array
 * under last_session_id, into a fixed array; toString dumps that array.
 */
package app.session;

import android.content.SharedPreferences;

import java.util.Arrays;

import org.json.JSONArray;

public final class SessionStore {

    public static SessionStore instance;

    public final SharedPreferences prefs;
    public final String[] sessionIds;

    public SessionStore(SharedPreferences prefs) {
        this.prefs = prefs;
        // Slots with no stored id stay as empty strings; malformed JSON leaves every slot empty.
        this.sessionIds = new String[3];
        Arrays.fill(sessionIds, "");
        String any = prefs.getString("last_session_id", null);
        if (any != null) {
            try {
                JSONArray array = new JSONArray(any);
                // A stored array longer than three throws on index 3; the catch below absorbs
                // that, so the first three ids are kept.
                for (int i = 0; i < array.length(); i++) {
                    sessionIds[i] = array.getString(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < this.sessionIds.length; i++) {
            // Produces text such as SManager{ index:0 => a ; index:1 => b ; index:2 =>  ; }.
            builder.append("index:" + i + " => " + this.sessionIds[i] + " ; ");
        }
        return "SManager{ " + builder + " }";
    }
}
