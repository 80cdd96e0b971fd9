/*
 * A source that can open a BufferedReader and can be reset or closed.
 */
package app.session;

import java.io.BufferedReader;
import java.io.IOException;

public interface ReadableSource {
    void close();

    void reset();

    BufferedReader openReader() throws IOException;
}
