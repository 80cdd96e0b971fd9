/*
 * Stand-in for the observability SDK that MainActivity sets up (no served package carries these
 * names). The core configuration: client token, environment, variant and site.
 */
package R0;

public final class c_2 {
    public final String clientToken;
    public final String env;
    public final String variant;
    public final K0.c_2 site;

    c_2(String clientToken, String env, String variant, K0.c_2 site) {
        this.clientToken = clientToken;
        this.env = env;
        this.variant = variant;
        this.site = site;
    }

    @Override
    public String toString() {
        return "env=" + env + ", variant=" + variant + ", site=" + site;
    }

    /** Builder(clientToken, env, variant); b sets the site, a builds. */
    public static final class a_2 {
        private final String clientToken;
        private final String env;
        private final String variant;
        private K0.c_2 site = K0.c_2.EU1;

        public a_2(String clientToken, String env, String variant) {
            this.clientToken = clientToken;
            this.env = env;
            this.variant = variant;
        }

        public a_2 b(K0.c_2 site) {
            this.site = site;
            return this;
        }

        public c_2 a() {
            return new c_2(clientToken, env, variant, site);
        }
    }
}
