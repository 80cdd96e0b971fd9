package app.session;

import java.util.HashSet;

/**
 * Abstract FullBox2 base whose constructor always supplies a NamedTimer built with null;
 * DEFAULT_CODE is 0.
 */
public abstract class ReservedEventCodes extends FullBox2 {
    public static final int DEFAULT_CODE = 0;

    protected ReservedEventCodes() {
        super(new NamedTimer(null));
    }

    static {
        HashSet hashSet = new HashSet();
        hashSet.add(14);
        hashSet.add(15);
    }
}
