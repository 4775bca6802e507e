package app.ini.store;

import app.ini.EntryStore;
import app.ini.IniFile;
import app.ini.Settings;

/**
 * An {@link AbstractIniStore} that writes into an {@link IniFile} and uses its settings.
 *
 * @see IniFile
 */
public class IniSection extends AbstractIniStore {

    public IniFile file;

    public static IniSection newSection() {
        return Instantiator.newInstance(IniSection.class);
    }

    public static IniSection newSectionFor(IniFile file) {
        IniSection section = newSection();
        section.setFile(file);
        return section;
    }

    @Override
    public Settings getSettings() {
        return file.getSettings();
    }

    @Override
    public EntryStore getStore() {
        return file;
    }

    public void setFile(IniFile file) {
        this.file = file;
    }

}
