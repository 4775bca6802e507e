/*
 * Turns INI text read from a URL into IniSink calls, one line at a time, in the charset and with
 * the separator that Settings gives. Comment lines wait in a buffer until a section header or
 * option takes them. Before the first section, an empty line or the end of the file instead hands
 * them to the file through markDirty(). Each section is closed with clearEntry() before the next
 * opens, and flush() ends the file.
 */
package app.ini.store;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import app.ini.IniFormatException;
import app.ini.Settings;

/**
 * Parses INI text into an IniSink. Consecutive comment lines (';' or '#') form one comment; before
 * the first section an empty line ends it and gives it to the file.
 */
public class IniReaders {

    public final Settings settings;

    public IniReaders(Settings settings) {
        this.settings = settings;
    }

    public static IniReaders create(Settings settings) {
        return new IniReaders(settings);
    }

    public void parse(URL url, IniSink sink) throws IOException, IniFormatException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), settings.getCharset()))) {
            StringBuilder comment = new StringBuilder();
            boolean inSection = false;
            // Counts every line read, comments and empty lines included, from 1, so error messages
            // point at the file's own line.
            int number = 0;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                number++;
                String text = line.trim();
                if (text.startsWith(";") || text.startsWith("#")) {
                    // Consecutive comment lines are joined with newlines, so "; a" then "; b"
                    // become one comment "; a\n; b".
                    comment.append(comment.length() == 0 ? "" : "\n").append(text);
                    continue;
                }
                if (text.isEmpty()) {
                    // Inside a section an empty line keeps the pending comment, so it goes to the
                    // next option or header instead.
                    if (!inSection && comment.length() > 0) {
                        sink.setKey(comment.toString());
                        sink.markDirty();
                        comment.setLength(0);
                    }
                    continue;
                }
                if (comment.length() > 0) {
                    sink.setKey(comment.toString());
                    comment.setLength(0);
                }
                if (text.startsWith("[")) {
                    // A line such as "[client" is refused rather than read as a header.
                    if (!text.endsWith("]")) {
                        throw new IniFormatException("Unclosed section header at line " + number + " of " + url);
                    }
                    if (inSection) {
                        sink.clearEntry();
                    }
                    sink.enterSection(text.substring(1, text.length() - 1).trim());
                    inSection = true;
                    continue;
                }
                int separator = text.indexOf(settings.getSeparator());
                // A key-value line before any header, or a line with no separator at all, is
                // refused.
                if (!inSection || separator < 0) {
                    throw new IniFormatException("Not an option of a section at line " + number + " of " + url);
                }
                sink.put(text.substring(0, separator).trim(), text.substring(separator + 1).trim());
            }
            if (comment.length() > 0) {
                sink.setKey(comment.toString());
                sink.markDirty();
            }
            if (inSection) {
                sink.clearEntry();
            }
            sink.flush();
        }
    }
}
