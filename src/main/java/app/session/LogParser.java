/*
 * Turns the lines of a ReadableSource into JSON log entries with a relative time, a lower-case
 * level, a tag and a message, skipping any line it cannot parse.
 */
package app.session;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LogParser {

    public final ReadableSource source;
    public JSONArray parsedEntries;

    public LogParser(ReadableSource source) {
        this.source = source;
        this.parsedEntries = new JSONArray();
    }

    /**
     * Each line is split on whitespace into at most five tokens: token 0 is seconds, token 3 is
     * the level and token 4 is the rest. The entry time is round(seconds*1000) minus
     * firstLogTimestamp, in seconds, so "12.3456" with 10000 gives 2.346; lines before
     * firstLogTimestamp are dropped.
     */
    public final JSONArray parse(long firstLogTimestamp) throws IOException {
        BufferedReader reader = source.openReader();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            String[] parts = line.split("\\s+", 5);
            JSONObject dicLog = null;
            try {
                float timeLine = (float) ((Math.round(Double.parseDouble(parts[0]) * 1000.0) - firstLogTimestamp) / 1000.0);
                if(timeLine < 0.0F) {
                    continue;
                }
                final String level = parts[3];
                final String message = parts[4];
                // The message is split at its first colon into tag and text; a line without a
                // colon makes logs[1] throw and is skipped by the catch below.
                String[] logs = message.split(":", 2);
                dicLog = new JSONObject();
                dicLog.put("timeLine", timeLine);
                dicLog.put("level", level.toLowerCase(Locale.ENGLISH));
                dicLog.put("tag", logs[0]);
                dicLog.put("message", logs[1]);
            } catch (Exception ignored) {
                // Malformed line, skip
                dicLog = null;
            }
            if (dicLog != null) {
                parsedEntries.put(dicLog);
            }
        }
        reader.close();
        source.reset();
        source.close();
        return parsedEntries;
    }
}
