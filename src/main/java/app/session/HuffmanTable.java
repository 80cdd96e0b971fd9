/*
 * Holds a Huffman code set whose codes are stored left-aligned in 32-bit ints, with their bit
 * lengths kept separately. The constructor builds a byte-indexed, multi-level decode table through
 * build. writeSymbol maps a value to its code index through the bitcode's forward map and then
 * emits that code.
 */
package app.session;

import java.util.Arrays;

public final class HuffmanTable {
    public final BitWriterBuilder bitcode;
    public final int[] codes;
    public final int[] bitLengths;

    public HuffmanTable(BitWriterBuilder bitcode, int[] codes, int[] bitLengths) {
        this.bitcode = bitcode;
        this.codes = codes;
        this.bitLengths = bitLengths;
        IntList nodeSymbols = new IntList();
        IntList nodeLengths = new IntList();
        build(0, 0, 0, nodeSymbols, nodeLengths);
        nodeSymbols.toArray();
        nodeLengths.toArray();
    }

    /**
     * Fills a 256-entry table at nodeA for the byte that begins shift bytes into each code, and
     * recurses for longer codes. nodeB gets a symbol index or the start of a child table, and
     * leafStart gets the bits used in that byte, which stays 0 for child pointers. Returns the
     * first free slot after this table and all of its children.
     */
    public int build(int nodeA, int shift, int prefix, IntList nodeB, IntList leafStart) {
        int nodeEnd = nodeA + 256;

        // expand nodeB
        if (nodeEnd > nodeB.data.length) {
            int[] newData = new int[nodeA + 384];
            System.arraycopy(nodeB.data, 0, newData, 0, nodeB.data.length);
            nodeB.data = newData;
        }
        Arrays.fill(nodeB.data, nodeA, nodeEnd, -1);
        nodeB.size = Math.max(nodeB.size, nodeEnd);

        // expand leafStart
        if (nodeEnd > leafStart.data.length) {
            int[] newData = new int[nodeA + 384];
            System.arraycopy(leafStart.data, 0, newData, 0, leafStart.data.length);
            leafStart.data = newData;
        }
        Arrays.fill(leafStart.data, nodeA, nodeEnd, 0);
        leafStart.size = Math.max(leafStart.size, nodeEnd);

        int bitOffset = shift << 3;

        for (int k = 0; k < bitLengths.length; k++) {
            if (bitLengths[k] <= bitOffset) {
                continue;
            }

            // below the root, only codes whose leading bits match this node's prefix belong here
            if (shift > 0 && (codes[k] >>> (32 - bitOffset)) != prefix) {
                continue;
            }

            int code = codes[k] >>> (24 - bitOffset);

            int codeByte = code & 0xff;
            int effectiveLen = bitLengths[k] - bitOffset;
            if (effectiveLen <= 8) {
                // A short code fills every entry whose leading bits match it. For example, the
                // 3-bit code 101 has codeByte 160 and fills 32 entries, 160 through 191.
                for (int i = 0; i < (1 << (8 - effectiveLen)); i++) {
                    int index = nodeA + codeByte + i;
                    nodeB.data[index] = k;
                    leafStart.data[index] = effectiveLen;
                }
                continue;
            }

            int leafValIndex = nodeA + codeByte;

            int currentVal = nodeB.data[leafValIndex];

            // A child table that already exists was filled by its own build with every code
            // sharing this prefix, so it is not built again.
            if (currentVal == -1) {
                nodeB.data[leafValIndex] = nodeEnd;
                nodeEnd = build(nodeEnd, shift + 1, code, nodeB, leafStart);
            }
        }

        return nodeEnd;
    }

    public void writeSymbol(BitWriter bitWriterBulider, int value) {
        int[] symbols = bitcode.forwardMap.values;
        Integer symbolIndex = value >= symbols.length ? null : symbols[value];

        int code = codes[symbolIndex];
        int bitLength = bitLengths[symbolIndex];
        // Shifting right by 32 minus the length moves the left-aligned code into the low bits.
        int leftAlignedCode = code >>> (32 - bitLength);

        bitWriterBulider.writeBits(leftAlignedCode, bitLength);
    }

}
