/*
 * Writes a metadata.json file into the given folder holding the key and IV obtained from the
 * supplied Clock. Each write call replaces the file's contents with a fresh JSON object.
 */
package app.session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class MetadataWriter {
    public final File metadataFile;
    public final Clock keySource;

    public MetadataWriter(File folder, Clock keySource) {
        this.metadataFile = new File(folder, "metadata.json");
        this.keySource = keySource;
    }

    public final void write() throws IOException, JSONException {
        JSONObject metadata = new JSONObject();
        metadata.put("decryptKey", this.keySource.getKey());
        metadata.put("decryptiv", this.keySource.getIv());
        // FileOutputStream truncates any existing file, and try-with-resources closes the stream
        // even if writing fails.
        try (FileOutputStream stream = new FileOutputStream(this.metadataFile)) {
            // getBytes uses the platform default charset.
            stream.write(metadata.toString().getBytes());
        }

    }
}
