/*
 * Registry whose constructor maps three four-character string keys to classes in a private
 * HashMap.
 */
package app.session;

import java.util.HashMap;

public final class ClassRegistry extends RegistryBase {
    private final HashMap<Object, Object> map = new HashMap<>();

    public ClassRegistry() {
        map.put("url ", RecoveryBase.class);
        int code = ReservedEventCodes.code;
        map.put("alis", ReservedEventCodes.class);
        map.put("cios", ReservedEventCodes.class);
    }
}
