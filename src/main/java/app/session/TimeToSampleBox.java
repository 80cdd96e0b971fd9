/*
 * Writes the payload of an stts box: a version-and-flags word, the entry count, and then a sample
 * count and duration for each entry.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.TimeToSampleBox.TimeToSampleEntry;

import java.nio.ByteBuffer;

/**
 * Time-to-Sample Box (stts) - describes the timing of samples
 */
public final class TimeToSampleBox extends FullBox2 {
    public final TimeToSampleEntry[] entries;

    public TimeToSampleBox(TimeToSampleEntry[] entries) {
        super(new NamedTimer("stts"));
        this.entries = entries;
    }

    @Override
    public final void writePayload(ByteBuffer buffer) {
        // Only the low 24 bits of flags are kept, so the version byte is written as 0.
        buffer.putInt(this.flags & 0xffffff);
        buffer.putInt(this.entries.length);
        // Each entry adds 8 bytes; two entries make a 24-byte payload, which the buffer must have
        // room for.
        for (TimeToSampleEntry entry : this.entries) {
            buffer.putInt(entry.getSampleCount());
            buffer.putInt(entry.getSampleDuration());
        }
    }
}
