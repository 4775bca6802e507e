package app.ini;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A MultiMap that keeps its keys in insertion order and a comment per key. Plain Map calls see
 * the last value of each key; put() replaces every value of the key.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class WritableMap<K, V> extends AbstractMap<K, V> implements MultiMap<K, V> {

    public final Map<K, List<V>> values = new LinkedHashMap<>();
    public final Map<K, String> comments = new HashMap<>();

    public void putComment(K key, String comment) {
        comments.put(key, comment);
    }

    public String getComment(Object key) {
        return comments.get(key);
    }

    @Override
    public V getValueAt(Object key, int index) {
        List<V> all = values.get(key);
        return all == null ? null : all.get(index);
    }

    @Override
    public List<V> getAll(Object key) {
        List<V> all = values.get(key);
        return all == null ? Collections.emptyList() : all;
    }

    @Override
    public int countOf(Object key) {
        return getAll(key).size();
    }

    @Override
    public void addEntry(K key, V value) {
        values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    @Override
    public V get(Object key) {
        int count = countOf(key);
        return count == 0 ? null : getValueAt(key, count - 1);
    }

    @Override
    public V put(K key, V value) {
        V old = get(key);
        List<V> all = new ArrayList<>();
        all.add(value);
        values.put(key, all);
        return old;
    }

    @Override
    public Set<K> keySet() {
        return values.keySet();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        Map<K, V> last = new LinkedHashMap<>();
        for (K key : values.keySet()) {
            last.put(key, get(key));
        }
        return last.entrySet();
    }
}
