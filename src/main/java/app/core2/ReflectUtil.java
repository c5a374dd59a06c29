/*
 * Reads a field by name through reflection. The search starts at the object's runtime class and
 * walks up its superclasses, so inherited private fields are found too.
 */
package app.core2;

import java.lang.reflect.Field;

public final class ReflectUtil {

    /**
     * Value of the named field, declared on the object's class or one of its superclasses.
     * Throws when no such field exists.
     */
    public static Object getField(String name, Object target) {
        // The first class that declares the name wins, so a subclass field hides a superclass
        // field of the same name; the walk ends when getSuperclass returns null above Object.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // setAccessible lets private and protected fields be read, and it throws unchecked
                // exceptions where the platform refuses access.
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                // An access failure ends the search at once instead of moving on to the
                // superclass.
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + target.getClass().getName());
    }
}
