/*
 * Reads a ByteBuffer as a big-endian bit stream, most significant bit first. currentWord holds up
 * to 32 bits, left-aligned, and bitPosition counts the bits already taken from it. readBit and
 * readBits shift bits off the top of the word and load the next word when bitPosition reaches 32.
 * The constructor loads the first word and then sets bitPosition to 0.
 */
package app.session;

import java.nio.ByteBuffer;

public final class BitReader {
    public final ByteBuffer buffer;
    public int currentWord;
    public int bitPosition;

    public BitReader(ByteBuffer buffer) {
        this.buffer = buffer;
        buffer.position();
        currentWord = refill();
        bitPosition = 0;
    }

    /**
     * Returns the next word and leaves assigning it to the caller. Four bytes subtract 32 from
     * bitPosition. A tail of n bytes subtracts 8n and pads with zero bits, so bytes AB CD give
     * 0xABCD0000 and leave 16 bits to read before the next refill.
     */
    public final int refill() {
        int b3, b2, b1, b0;
        if (buffer.remaining() >= 4) {
            bitPosition -= 32;
            b3 = (buffer.get() & 0xFF) << 24;
            b2 = (buffer.get() & 0xFF) << 16;
            b1 = (buffer.get() & 0xFF) << 8;
            b0 = (buffer.get() & 0xFF);
            return b3 | b2 | b1 | b0;
        }

        bitPosition -= buffer.remaining() << 3;
        b3 = buffer.hasRemaining() ? (buffer.get() & 0xFF) << 8 : 0;
        b2 = buffer.hasRemaining() ? b3 | (buffer.get() & 0xFF) : b3;
        b2 = b2 << 8;
        b1 = buffer.hasRemaining() ? b2 | (buffer.get() & 0xFF) : b2;
        b1 = b1 << 8;

        return buffer.hasRemaining() ? b1 | (buffer.get() & 0xFF) : b1;
    }

    public final int readBit() {
        int bit = currentWord >>> 31;
        currentWord <<= 1;
        bitPosition++;

        if (bitPosition == 32) {
            currentWord = refill();
        }

        return bit;
    }

    public final int readBits(int bits) {
        if (bits > 32) {
            throw new IllegalArgumentException("Can not read more then 32 bit");
        }

        int e = 0;
        if (bitPosition + bits > 31) {
            int l = 32 - bitPosition;
            // Example: with bitPosition 28 and bits 8, the 4 leftover bits move to the low end and
            // shift left by 4, then the other 4 bits come from the top of the new word.
            e = (currentWord >>> bitPosition) << (bits - l);
            bits -= l;
            bitPosition = 32;
            currentWord = refill();
        }

        if (bits != 0) {
            e |= currentWord >>> (32 - bits);
            currentWord <<= bits;
            bitPosition += bits;
        }

        return e;
    }
}
