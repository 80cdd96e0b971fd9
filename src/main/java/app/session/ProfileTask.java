/*
 * VisualSampleEntry built from a NamedTimer named "prof" plus the given width and height.
 */
package app.session;

public final class ProfileTask extends VisualSampleEntry {
    public ProfileTask(int width, int height) {
        super(new NamedTimer("prof"), width, height);
    }
}
