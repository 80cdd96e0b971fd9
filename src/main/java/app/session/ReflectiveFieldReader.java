/*
 * Reads a named field by reflection and returns it only when it is an instance of the requested
 * class, otherwise null.
 */
package app.session;

import app.screenaction.util.ReflectionUtils;

public final class ReflectiveFieldReader implements ValueReader {
    @Override
    public final Object read(Object obj, String str, Class cls) {
        Object value = ReflectionUtils.getFieldSafe(str, obj);
        if (cls.isInstance(value)) {
            return cls.cast(value);
        }
        return null;
    }
}
