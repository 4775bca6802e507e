/*
 * Turns each IniSink call into one line of INI text on a Writer, so a store written out through it
 * parses back with IniReaders under the same Settings.
 */
package app.ini.store;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

import app.ini.Settings;

/** Writes what an IniSink receives as INI text: the form that IniReaders reads back. */
public class IniWriters implements IniSink {

    public final Writer writer;
    public final Settings settings;

    public IniWriters(Writer writer, Settings settings) {
        this.writer = writer;
        this.settings = settings;
    }

    public static IniSink create(Writer writer, Settings settings) {
        return new IniWriters(writer, settings);
    }

    @Override
    public void setKey(String key) {
        write(key + "\n");
    }

    @Override
    public void markDirty() {
        // Ends the file comment with an empty line, the mark IniReaders uses to give a comment to
        // the file.
        write("\n");
    }

    @Override
    public void enterSection(String header) {
        write("[" + header + "]\n");
    }

    @Override
    public void put(String key, String val) {
        // Writes no spaces around the separator, so "name = Old_Name" comes back as
        // "name=Old_Name".
        write(key + settings.getSeparator() + val + "\n");
    }

    @Override
    public void clearEntry() {
        write("\n");
    }

    @Override
    public void flush() {
        try {
            writer.flush();
        } catch (IOException e) {
            // IniSink methods declare no checked exceptions; BaseIniHandler.write unwraps this
            // again into an IOException.
            throw new UncheckedIOException(e);
        }
    }

    public void write(String text) {
        try {
            writer.write(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
