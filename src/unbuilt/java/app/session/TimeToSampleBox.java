package app.session;

import java.nio.ByteBuffer;

/**
 * Time-to-Sample Box (stts) - describes the timing of samples
 */
public final class TimeToSampleBox extends Box2 {
    public final TimeToSampleEntry[] entries;

    public TimeToSampleBox(TimeToSampleEntry[] entries) {
        super(new BoxType("stts"));
        this.entries = entries;
    }

    @Override
    public final void writePayload(ByteBuffer buffer) {
        buffer.putInt(this.flags & 0xffffff);
        buffer.putInt(this.entries.length);
        for (TimeToSampleEntry entry : this.entries) {
            buffer.putInt(entry.first);
            buffer.putInt(entry.second);
        }
    }
}
