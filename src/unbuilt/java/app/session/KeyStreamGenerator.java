package app.session;

public final class KeyStreamGenerator {
    public int[] values;

    public static KeyStreamGenerator generate(BitReader bitReader, int keyLength) {
        KeyStreamGenerator generator = new KeyStreamGenerator();
        generator.values = new int[keyLength];
        // Starts nonzero so the first entry reads a byte. For example, previous 8 plus a delta of
        // 250 gives (250+8+256)%256 = 2.
        int rawValue = 8;
        int previous = 8;
        // Each entry adds a read delta to the previous one, modulo 256; after a zero result the last value repeats.
        for (int index = 0; index < keyLength; index++) {
            // Once a sum reaches zero, no more bytes are read.
            if (rawValue != 0) {
                rawValue = (ByteReader.readByte(bitReader) + previous + 256) % 256;
            }
            int next = rawValue != 0 ? rawValue : previous;
            generator.values[index] = next;
            previous = next;
        }
        return generator;
    }
}
