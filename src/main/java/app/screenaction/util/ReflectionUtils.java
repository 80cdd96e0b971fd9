package app.screenaction.util;

import java.lang.reflect.Field;

/**
 * Reads fields the framework does not expose (window manager roots, a view's window, a view's
 * touch listener). Fields are looked up on the class and its superclasses.
 */
public final class ReflectionUtils {
    private ReflectionUtils() {}

    /** The named field of cls or a superclass, made accessible; throws NoSuchFieldException if none. */
    public static Field requireField(String name, Class<?> cls) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // try the superclass
            }
        }
        throw new NoSuchFieldException(name + " in " + cls.getName());
    }

    /** The value of the named field of target; throws when the field is missing or unreadable. */
    public static Object getField(String name, Object target) throws NoSuchFieldException, IllegalAccessException {
        return requireField(name, target.getClass()).get(target);
    }

    /** Like getField, but null instead of an exception. */
    public static Object getFieldSafe(String name, Object target) {
        try {
            return target == null ? null : getField(name, target);
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
