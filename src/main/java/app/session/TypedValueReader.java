package app.session;

import app.screenaction.util.ReflectionUtils;

/**
 * Reads a value as a specific type, returning null if the type doesn't match
 */
public final class TypedValueReader implements ValueReader {
    @Override
    public final Object read(Object holder, String fieldName, Class type) {
        Object value = ReflectionUtils.getFieldSafe(fieldName, holder);
        // A null field value also yields null, because isInstance(null) is false.
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
