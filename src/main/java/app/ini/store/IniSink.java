package app.ini.store;

/**
 * Receives an INI file's content in order, from a reader that parses it or from a store that
 * writes itself out.
 */
public interface IniSink {

    /** A comment, pending until the next section or option takes it. */
    void setKey(String key);

    /** An empty line after a pending comment: the comment belongs to the whole file. */
    void markDirty();

    void enterSection(String header);

    void put(String key, String val);

    /** The end of the current section. */
    void clearEntry();

    /** The end of the file. */
    void flush();
}
