package app.ini.store;

import app.ini.EntryStore;
import app.ini.Settings;
import app.ini.WritableMap;

/**
 * A skeletal implementation of the IniSink interface that fills the store returned
 * by getStore() with the sections and values it receives.
 *
 * <p>A pending key set by setKey() is attached to the next value or section when
 * the settings allow it. If markDirty() was called while it was pending, it is
 * attached to the store itself instead.
 *
 * @see IniSink
 */
public abstract class AbstractIniStore implements IniSink {

    /** The pending key, or null if there is none. */
    public String key;
    /** Set by markDirty() when the settings allow it; cleared by put() and enterSection(). */
    public boolean dirty;
    /** The currently active section entry. */
    public EntryStore.Entry entry;

    /**
     * {@inheritDoc}
     *
     * <p>A key that is still pending after markDirty() is first attached to the store.
     *
     * @param key the new pending key
     */
    @Override
    public void setKey(String key) {
        if (this.key != null && dirty) {
            dirty = false;
            flushPending();
        }
        this.key = key;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Places the given key-value pair in the active entry. A pending key is
     * attached to this value and then cleared.
     *
     * @param key the value's key
     * @param val the value to store
     */
    @Override
    public void put(String key, String val) {
        dirty = false;

        if (getSettings().isMultiOption()) entry.addEntry(key, val);
        else entry.put(key, val);
        if(this.key != null) {
            putIfEnabled(entry, key);
            this.key = null;
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>Attaches a pending key to the store if markDirty() was called since it was set.
     */
    @Override
    public void flush() {
        // if no key, skip
        if(key == null) return;
        // if not marked dirty, skip
        if( !dirty) return;
        flushPending();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void markDirty() {
        if(getSettings().isHeaderComment()) dirty = true;
    }

    /**
     * Clears the active entry reference.
     */
    @Override
    public void clearEntry() { 
        entry = null;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Reuses an existing section with the given header unless the settings allow
     * several sections of the same name; otherwise a new section is added to the store.
     * The section becomes the active entry. A pending key is then attached either to
     * the store (when marked dirty) or to this section, and cleared.
     */
    @Override
    public void enterSection(String header) {
        entry = getSettings().isMultiSection() ?
                null : getStore().get(header);
        if(entry == null)
            entry = getStore().addSection(header);
        if(key != null) {
            if(dirty) flushPending();
            else putIfEnabled(getStore(), header);
            key = null;
        }
        dirty = false;
    }

    public abstract Settings getSettings();

    public abstract EntryStore getStore();

    public final void putIfEnabled(WritableMap<String, ?> map, String val) {
        if(getSettings().isComment())
            map.putComment(val, key);
    }

    public final void flushPending() {
        if(getSettings().isComment())
            getStore().setComment(key);
    }

}
