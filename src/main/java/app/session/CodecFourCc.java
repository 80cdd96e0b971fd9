/*
 * Holds a zero DEFAULT constant and a static initializer that pairs Codec values with
 * four-character codes.
 */
package app.session;

import java.util.HashMap;
import java.util.Map;

public abstract class CodecFourCc {
    public static final int DEFAULT = 0;

    static {
        Map fourCc = new HashMap();
        fourCc.put(Codec.MPEG2, "m2v1");
        fourCc.put(Codec.H264, "avc1");
        fourCc.put(Codec.J2K, "mjp2");
    }
}
