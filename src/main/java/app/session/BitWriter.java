/*
 * Packs bits, most significant first, into currentWord and writes each full 32-bit word to the
 * buffer in big-endian order. bitCount is the number of bits the word currently holds. flush
 * writes only the used bytes of a partial word. The four-argument constructor resumes from a saved
 * bitCount, word and start position.
 */
package app.session;

import java.nio.ByteBuffer;

public final class BitWriter {
    public final ByteBuffer buffer;
    public final int startPosition;
    public int bitCount;
    public int currentWord;

    public BitWriter(ByteBuffer byteBuffer, int bitCount, int currentWord, int startPosition) {
        this.buffer = byteBuffer;
        this.bitCount = bitCount;
        this.currentWord = currentWord;
        this.startPosition = startPosition;
    }

    public BitWriter(ByteBuffer byteBuffer) {
        this.buffer = byteBuffer;
        this.startPosition = byteBuffer.position();
    }

    public final void writeInt(int i) {
        this.buffer.put((byte) (i >>> 24));
        this.buffer.put((byte) (i >> 16));
        this.buffer.put((byte) (i >> 8));
        this.buffer.put((byte) i);
    }

    public final void flush() {
        // Rounds bits up to whole bytes, so 10 bits write 2 bytes and the unused trailing bits are
        // zero.
        int byteCount = (this.bitCount + 7) >> 3;
        for (int i = 0; i < byteCount; i++) {
            this.buffer.put((byte) (this.currentWord >>> 24));
            this.currentWord <<= 8;
        }
    }

    public final void writeBit(int bit) {
        // The bit is ORed in without masking at position 31 - bitCount, so it should be 0 or 1. At
        // 32 bits the word is written and cleared.
        int word = this.currentWord | (bit << (31 - this.bitCount));
        this.currentWord = word;
        int newCount = this.bitCount + 1;
        this.bitCount = newCount;
        if (newCount == 32) {
            writeInt(word);
            this.bitCount = 0;
            this.currentWord = 0;
        }
    }

    public final void writeBits(int value, int count) {
        if (count > 32) {
            throw new IllegalArgumentException("Max 32 bit to write");
        }
        // This early return matters because Java masks shift counts: -1 >>> 32 is -1, so the mask
        // below would keep every bit.
        if (count == 0) {
            return;
        }
        int masked = value & (-1 >>> (32 - count));
        int newCount = count + this.bitCount;
        int freeBits = 32 - newCount;
        if (freeBits < 0) {
            // The value spans the current word and the next one.
            newCount = -freeBits;
            this.currentWord |= masked >>> newCount;
            writeInt(this.currentWord);
            this.currentWord = masked << (32 - newCount);
            this.bitCount = newCount;
            return;
        }
        this.currentWord |= masked << freeBits;
        this.bitCount = newCount;
        if (newCount == 32) {
            writeInt(this.currentWord);
            this.bitCount = 0;
            this.currentWord = 0;
        }
    }
}
