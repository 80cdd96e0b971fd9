package app.session;

public abstract class QueryBuilders {
    /**
     * Appends two codes, each with its own length, to the given builder and builds a HuffmanTable.
     */
    public static HuffmanTable buildQuery(BitWriterBuilder builder, int length, String code1, int length2, String code2) {
        return builder.appendCode(code1, length).appendCode(code2, length2).build();
    }
}
