/*
 * Collects variable-length bit codes for symbols and turns them into a HuffmanTable, linking each
 * symbol to its code index in both directions.
 */
package app.session;

public final class BitWriterBuilder {
    public final SparseIntStore forwardMap = new SparseIntStore();
    public final SparseIntStore reverseMap = new SparseIntStore();
    public final IntList codeBits = new IntList();
    public final IntList codeLengths = new IntList();

    public final HuffmanTable build() {
        return new HuffmanTable(this, codeBits.toArray(), codeLengths.toArray());
    }

    public final BitWriterBuilder appendCode(String binaryCode, int symbol) {
        int code = Integer.parseInt(binaryCode, 2);
        int codeLength = binaryCode.length();
        // Left-aligns the code in 32 bits: "101" parses to 5 with length 3 and is stored as 5 <<
        // 29.
        codeBits.add(code << (32 - codeLength));
        codeLengths.add(codeLength);
        forwardMap.put(symbol, codeBits.size - 1);
        reverseMap.put(codeBits.size - 1, symbol);
        return this;
    }
}
