/*
 * Holds INI entries tied to an optional file and a Settings object that governs both parsing and
 * writing. Loading turns a file into a URL and reads it with a parser built from the current
 * settings. The parser feeds sections and values into a sink that writes back into this same
 * object. Storing passes through file, stream and writer overloads, each wrapping the one before,
 * and ends in write() with a writer built from the settings. The two store hooks decide, per the
 * settings, whether empty sections and earlier values of a repeated key are written.
 */
package app.ini;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;

import app.ini.store.IniReaders;
import app.ini.store.IniSection;
import app.ini.store.IniSink;
import app.ini.store.IniWriters;

/**
 * An INI file that can be loaded from a file or URL and stored to a file, stream or writer.
 */
public class IniFile extends BaseIniHandler {

    /** The file on the disk corresponding to this entry store. */
    public File file;

    public Settings settings = Settings.getDefault();

    @Override
    public void storeSection(IniSink sink, EntryStore.Entry entry) {
        // A section with at least one entry is always passed on; an empty one only when the
        // settings allow empty sections.
        if (getSettings().isEmptySection() || entry.size() != 0) {
            super.storeSection(sink, entry);
        }
    }

    /**
     * Worked case: a key holding three values has countOf 3 and indexes 0 to 2, so without
     * multi-option only index 2 is written.
     */
    @Override
    public void storeOption(IniSink sink, EntryStore.Entry entry, String key, int index) {
        // Unless several values per key are allowed, only the last value of a key is written
        if (getSettings().isMultiOption() || index == entry.countOf(key) - 1) {
            super.storeOption(sink, entry, key, index);
        }
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * The no-argument form needs setFile() first; with no file it throws FileNotFoundException
     * before any I/O.
     */
    public void load() throws IOException, IniFormatException {
        File file = this.file;
        if (file == null) {
            throw new FileNotFoundException();
        }
        load(file);
    }

    public void load(File file) throws IOException, IniFormatException {
        load(file.toURI().toURL());
    }

    public void load(URL url) throws IOException, IniFormatException {
        IniReaders.create(getSettings()).parse(url, newSink());
    }

    public IniSink newSink() {
        return IniSection.newSectionFor(this);
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void store() throws IOException {
        File file = this.file;
        if (file == null) {
            throw new FileNotFoundException();
        }
        store(file);
    }

    public void store(File file) throws IOException {
        // The stream is closed in finally, so the file handle is released even when writing
        // throws.
        OutputStream stream = new FileOutputStream(file);
        try {
            store(stream);
        } finally {
            stream.close();
        }
    }

    public void store(OutputStream stream) throws IOException {
        // Text is encoded with the charset taken from the current settings.
        store(new OutputStreamWriter(stream, getSettings().getCharset()));
    }

    public void store(Writer writer) throws IOException {
        write(IniWriters.create(writer, getSettings()));
    }

    @Override
    public char getSeparator() {
        return getSettings().getSeparator();
    }

    @Override
    public boolean isFirstUpper() {
        return getSettings().isFirstUpper();
    }

}
