/*
 * Builds an object by reflection from its no-argument constructor, turning any reflection failure
 * into an IllegalStateException that names the class.
 */
package app.ini.store;

/** Creates objects through their no-argument constructor. */
public class Instantiator {

    public static <T> T newInstance(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }
}
