/*
 * Replays a parsed INI store into an IniSink in file order, so writing a file uses the same calls
 * a reader makes while parsing one. write() sends the file comment, then each section stored under
 * every header through storeSection, which sends each value of each key through storeOption.
 */
package app.ini;

import java.io.IOException;
import java.io.UncheckedIOException;

import app.ini.store.IniSink;

/**
 * An EntryStore that can hand its whole content, comments included, to an IniSink: the file
 * comment, then each section with its comment and options in order.
 */
public abstract class BaseIniHandler extends EntryStore {

    public void write(IniSink sink) throws IOException {
        try {
            if (getComment() != null) {
                // The empty line after the file comment makes IniReaders give it to the file again
                // when the text is read back.
                sink.setKey(getComment());
                sink.markDirty();
            }
            for (String header : keySet()) {
                for (Entry entry : getAll(header)) {
                    storeSection(sink, entry);
                }
            }
            sink.flush();
        } catch (UncheckedIOException e) {
            // IniWriters wraps write errors in UncheckedIOException because IniSink declares no
            // checked exceptions; unwrapping gives callers back the IOException this method
            // declares.
            throw e.getCause();
        }
    }

    public void storeSection(IniSink sink, Entry entry) {
        if (getComment(entry.getName()) != null) {
            sink.setKey(getComment(entry.getName()));
        }
        sink.enterSection(entry.getName());
        for (String key : entry.keySet()) {
            for (int index = 0; index < entry.countOf(key); index++) {
                storeOption(sink, entry, key, index);
            }
        }
        sink.clearEntry();
    }

    public void storeOption(IniSink sink, Entry entry, String key, int index) {
        if (entry.getComment(key) != null) {
            sink.setKey(entry.getComment(key));
        }
        sink.put(key, entry.getValueAt(key, index));
    }

    public abstract char getSeparator();

    public abstract boolean isFirstUpper();
}
