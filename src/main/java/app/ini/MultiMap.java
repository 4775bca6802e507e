package app.ini;

import java.util.List;
import java.util.Map;

/**
 * MultiMap define a specific map type that supports multiple value entries associated to the same key.
 *
 * @param <K> the key type
 * @param <V> the value type
 */

public interface MultiMap<K,V> extends Map<K, V> {

 V getValueAt(Object key, int index);
 
 List<V> getAll(Object key);
 
 int countOf(Object key);
 
 void addEntry(K key, V value);
}
