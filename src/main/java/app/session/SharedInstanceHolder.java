package app.session;

public abstract class SharedInstanceHolder {
    /**
     * Volatile, so a write becomes visible to other threads without locking.
     */
    public static volatile ConfigPair instance;

    /**
     * The codec selector and the backend it chose, made once per process (until the controller
     * provider's release clears it), so every recording starts from the same choice.
     */
    public static ConfigPair getInstance() {
        ConfigPair pair = instance;
        if (pair == null) {
            synchronized (SharedInstanceHolder.class) {
                pair = instance;
                if (pair == null) {
                    CodecSelector selector = new CodecSelector();
                    pair = new ConfigPair(selector, selector.selectCodec());
                    instance = pair;
                }
            }
        }
        return pair;
    }
}
