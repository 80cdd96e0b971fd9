/*
 * Holds the fields of an 'mdhd' full box and writes them out in order: the version-and-flags word,
 * creation and modification times converted by TimeUtil.toMovTime, the timescale, the duration as
 * an int, and two zero shorts. describe appends the superclass text, ": " and a JSON rendering of
 * the listed fields.
 */
package app.session;

import org.jcodec.common.tools.ToJSON;
import org.jcodec.containers.mp4.TimeUtil;

import java.nio.ByteBuffer;

public final class MediaHeaderBox extends FullBox2 {
    public final int timescale;
    public final long duration;
    public final long creationTime;
    public final long modificationTime;

    public MediaHeaderBox(int timescale, long duration, long creationTime, long modificationTime) {
        super(new NamedTimer("mdhd"));
        this.timescale = timescale;
        this.duration = duration;
        this.creationTime = creationTime;
        this.modificationTime = modificationTime;
    }

    @Override
    public void describe(StringBuilder sb) {
        super.describe(sb);
        sb.append(": ");
        ToJSON.fieldsToJSON(this, sb, "created", "modified", "timescale", "duration", "language", "quality");
    }

    @Override
    public void writePayload(ByteBuffer byteBuffer) {
        // Masking with 2^24 − 1 keeps the low 24 bits of flags, so the top byte of the word is
        // zero.
        byteBuffer.putInt(this.flags & 16777215);
        byteBuffer.putInt(TimeUtil.toMovTime(this.creationTime));
        byteBuffer.putInt(TimeUtil.toMovTime(this.modificationTime));
        byteBuffer.putInt(this.timescale);
        // The cast keeps only the low 32 bits of the duration, so 90,000 is written unchanged but
        // 2^32 + 5 is written as 5.
        byteBuffer.putInt((int) this.duration);
        byteBuffer.putShort((short) 0);
        byteBuffer.putShort((short) 0);
    }
}
