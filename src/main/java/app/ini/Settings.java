package app.ini;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** How an INI file is read and written. */
public class Settings {

    /** Write sections that hold no option. */
    public boolean emptySection = true;
    /** Keep every value of a repeated key; otherwise the last one wins. */
    public boolean multiOption = false;
    /** Keep repeated sections apart; otherwise they are merged. */
    public boolean multiSection = false;
    /** A comment followed by an empty line before the first section belongs to the file. */
    public boolean headerComment = true;
    /** Keep comments at all. */
    public boolean comment = true;
    public boolean firstUpper = false;
    public char separator = '=';
    public Charset charset = StandardCharsets.UTF_8;

    public static Settings getDefault() {
        return new Settings();
    }

    public boolean isEmptySection() {
        return emptySection;
    }

    public boolean isMultiOption() {
        return multiOption;
    }

    public boolean isMultiSection() {
        return multiSection;
    }

    public boolean isHeaderComment() {
        return headerComment;
    }

    public boolean isComment() {
        return comment;
    }

    public boolean isFirstUpper() {
        return firstUpper;
    }

    public char getSeparator() {
        return separator;
    }

    public Charset getCharset() {
        return charset;
    }
}
