/*
 * Base for MP4-style boxes, where a header holding a name and a size comes before a payload that
 * subclasses write. write reserves space for the header and lets writePayload fill the body. It
 * then goes back through a duplicate buffer and fills in the size measured from the bytes actually
 * written. collectByPath walks nested CompositeBlock children by a list of names, and toString
 * delegates to describe.
 */
package app.session;

import org.jcodec.common.JCodecUtil;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class Box {

    @NonNull
    public final NamedTimer header;

    public Box(@NonNull NamedTimer header) {
        this.header = header;
    }

    // walks the box tree along the given path of box names and collects the matching boxes
    public static void collectByPath(@NonNull Box box, @NonNull LinkedList path, @NonNull LinkedList result) {
        // The path list is borrowed: each level removes its head and puts it back, so the caller
        // sees it unchanged. A null name matches every child. For example, [moov, trak] collects
        // every trak under every moov.
        if(path.size() > 0) {
            String name = (String)path.remove(0);
            if(box instanceof CompositeBlock) {
                Iterator children = ((LinkedList<Box>)((CompositeBlock)box).children).iterator();

                while(children.hasNext()) {
                    Box child = (Box)children.next();
                    if(name != null && !name.equals(child.header.name)) {
                        continue;
                    }

                    collectByPath(child, path, result);
                }
            }

            // Restoring the name here lets sibling branches and the caller reuse the same path.
            path.add(0, name);
        } else {
            result.add(box);
        }
    }



    public abstract void writePayload(@NonNull ByteBuffer buffer);

    public void describe(@NonNull StringBuilder builder) {
        builder.append("'" + header.name + "'");
    }


    public final void write(@NonNull ByteBuffer buffer) {
        // The duplicate remembers where the header starts, so the header can be filled in once the
        // payload size is known.
        ByteBuffer headerBuffer = buffer.duplicate();
        int headerLength = Math.min(buffer.remaining(), 8);
        ((Buffer) buffer).position(buffer.position() + headerLength);
        this.writePayload(buffer);
        NamedTimer boxHeader = this.header;
        // Example: header at 0 and payload ending at 32 gives a payloadSize of 24 and a box size
        // of 32.
        long payloadSize = buffer.position() - headerBuffer.position() - 8;
        long previousSize = boxHeader.size;
        boxHeader.size = (previousSize > 4294967296L ? 16L : 8L) + payloadSize;
        NamedTimer writtenHeader = this.header;
        long size = writtenHeader.size;
        // A size above 2^32 throws here, so the 8 reserved bytes always hold a 4-byte size
        // followed by a 4-character name.
        if((size > 4294967296L ? 16L : 8L) != 8) {
            throw new AssertionError();
        }
        if(size > 4294967296L) {
            headerBuffer.putInt(1);
        } else {
            headerBuffer.putInt((int)size);
        }

        headerBuffer.put(JCodecUtil.asciiString(writtenHeader.name));
        long largeSize = writtenHeader.size;
        if(largeSize > 4294967296L) {
            headerBuffer.putLong(largeSize);
        }
    }


    @NonNull
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        this.describe(builder);
        return builder.toString();
    }

}
