package app.session;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * Reusable H.264 Network Abstraction Layer (NAL) parsing utilities
 */
public abstract class H264NalUtils {

    /**
     * Scans the byte stream for the next H.264 Annex-B start code (0x000001 or 0x00000001).
     * Leaves the source buffer positioned at the following start code, or fully exhausted
     * if there is none.
     * @param  src The source raw byte stream buffer.
     * @return A slice of the NAL unit after the start code, or null if no further NAL exist.
     */
    public static ByteBuffer findNalUnit(ByteBuffer src) {
        // Scan for start codes
        int bits = -1;
        // The low 24 bits of bits hold the last three bytes read. Starting at -1 fills it with
        // 0xFF, so no match is possible before three real bytes are read.
        while (src.hasRemaining()) {
            bits = bits << 8 | (src.get() & 0xFF);
            if ((bits & 0x00FFFFFF) == 0x00000001) {
                // The buffer now sits just past the start code
                src.position(src.position());
                break;
            }
        }

        // Also returns null when a start code ends the stream, so an empty unit is never returned.
        if (!src.hasRemaining()) {
            return null; // No NAL unit left
        }

        int nalStart = src.position();
        // The slice shares content with src and begins at the NAL header byte.
        ByteBuffer result = src.slice();
        result.order(ByteOrder.BIG_ENDIAN);

        // Find the next start code to bound the slice
        while (src.hasRemaining()) {
            bits = bits << 8 | (src.get() & 0xFF);
            if ((bits & 0x00FFFFFF) == 0x00000001) {
                // Step back to the beginning of the 4- or 3-byte start code
                src.position(src.position() - (bits == 1 ? 4 : 3));
                // The limit is relative to the slice start, so it equals the NAL length.
                result.limit(src.position() - nalStart);
                break;
            }
        }
        // Without a further start code the slice runs to the end of the stream
        return result;
    }

    /**
     * Adds emulation prevention bytes, 0x03, whenever 0x000000, 0x000001, 0x000002, or 0x000003
     * is found in the stream - as required by H264.
     */
    public static final void addEmulationPrevention(ByteBuffer src, ByteBuffer dst) {
        // Requires at least two bytes in src; the first two are copied unchanged.
        byte bLast2 = src.get();
        byte bLast1 = src.get();
        dst.put(bLast2);
        dst.put(bLast1);

        while (src.hasRemaining()) {
            byte bNew = src.get();

            // dst needs room for the inserted bytes. For example, 00 00 00 00 becomes 00 00 03 00
            // 00, because resetting bLast2 to 03 stops the inserted byte from starting a new zero
            // pair.
            if (bLast2 == 0 && bLast1 == 0 && (bNew & 0xff) <= 3) {
                dst.put((byte) 0x03);
                bLast2 = (byte) 0x03;
            } else {
                bLast2 = bLast1;
            }

            dst.put(bNew);
            bLast1 = bNew;
        }
    }

    /**
     * Collects the SPS and PPS units found before the first slice, moving the source buffer
     * past each one collected.
     */
    public static void extractParameterSets(
            ByteBuffer src,
            List<ByteBuffer> sps,
            List<ByteBuffer> pps)
    {
        // src advances only past collected SPS/PPS units, not past the slice where scanning stops.
        ByteBuffer peeker = src.duplicate(); // duplicate causes no side effects upon src

        while (peeker.hasRemaining()) {
            ByteBuffer nalu = H264NalUtils.findNalUnit(peeker);
            if (nalu == null) {
                break;
            }

            // get() advances the slice, so buffers added to sps or pps start after this header
            // byte.
            byte nalByte = nalu.get(); // First byte is the NAL unit-type header

            NalUnitType packetType = null;

            // A type code that matches no constant leaves packetType null, and the unit is
            // skipped.
            Iterator<NalUnitType> it = EnumSet.allOf(NalUnitType.class).iterator();

            while (it.hasNext()) {
                NalUnitType item = it.next();
                if (item.code == (nalByte & 0x1f)) {
                    packetType = item;
                    break;
                }
            }

            if (packetType == NalUnitType.PPS) {
                // A null list skips storing the unit, but src still advances past it.
                if (pps != null) pps.add(nalu);

                // findNalUnit left peeker at the next start code, so src ends just before the unit
                // that follows.
                src.position(peeker.position());
            } else if (packetType == NalUnitType.SPS) {
                if (sps != null) sps.add(nalu);

                src.position(peeker.position());
            } else if (packetType == NalUnitType.IDR_SLICE || packetType == NalUnitType.NON_IDR_SLICE) {
                // Stop scanning at the first picture slice
                return;
            }
        }
    }
}
