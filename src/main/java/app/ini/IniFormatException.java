package app.ini;

/** A line of an INI file that is neither a comment, a section header nor a key-value pair. */
public class IniFormatException extends Exception {

    public IniFormatException(String message) {
        super(message);
    }
}
