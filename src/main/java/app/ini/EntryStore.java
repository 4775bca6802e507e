package app.ini;

/**
 * The sections of an INI file by header, in file order, with a comment per section and one for
 * the whole file.
 */
public class EntryStore extends WritableMap<String, EntryStore.Entry> {

    /** The comment at the head of the file, or null. */
    public String comment;

    public Entry addSection(String header) {
        Entry entry = new Entry(header);
        addEntry(header, entry);
        return entry;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    /** One section: its options by key, in file order, with a comment per option. */
    public static class Entry extends WritableMap<String, String> {

        public final String name;

        public Entry(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
