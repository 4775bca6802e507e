package app.ini;

import java.io.File;
import java.io.IOException;

/**
 * Reads and changes single values of an INI file on disk: the file is loaded on creation and
 * written back, with its other sections, keys and comments, by store().
 */
public class IniEditor extends IniFile {

    public IniEditor(File file) throws IOException, IniFormatException {
        setFile(file);
        load();
    }

    /** The value as a String, or as an int for int.class and Integer.class. */
    @SuppressWarnings("unchecked")
    public <T> T get(String section, String key, Class<T> type) {
        EntryStore.Entry entry = get(section);
        String value = entry == null ? null : entry.get(key);
        if (type == int.class || type == Integer.class) {
            return (T) Integer.valueOf(Integer.parseInt(String.valueOf(value).trim()));
        }
        return type.cast(value);
    }

    public void put(String section, String key, Object value) {
        EntryStore.Entry entry = get(section);
        if (entry == null) {
            entry = addSection(section);
        }
        entry.put(key, String.valueOf(value));
    }
}
