/*
 * Checks IniEditor against real files in a temporary folder. The first test loads a file, changes
 * a few values, stores it and reads it back, checking that everything else survives. The second
 * checks that a missing file, malformed lines and a missing number are refused.
 */
package app.ini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File write(String text) throws Exception {
        File file = folder.newFile("settings.ini");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void storeKeepsOtherSectionsKeysAndCommentsAndHoldsNewValues() throws Exception {
        // The two comment lines before the empty line become the file comment. "; the player"
        // belongs to [client], "# frames" belongs to fps, and [audio] has no options.
        File file = write("; SA-MP settings\n; keep this\n\n; the player\n[client]\nname = Old_Name\n# frames\nfps=60\nhost=127.0.0.1\n\n[gui]\nChatMaxMessages=8\nFontSize=12\n\n[audio]\n");
        IniEditor editor = new IniEditor(file);
        assertEquals("Old_Name", editor.get("client", "name", String.class));
        assertEquals(Integer.valueOf(60), editor.get("client", "fps", int.class));
        editor.put("client", "name", "Ivan_Petrov");
        editor.put("gui", "ChatMaxMessages", 15);
        // A section that does not exist yet is created and added after the sections already
        // loaded.
        editor.put("launcher", "theme", 1);
        editor.store();

        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Spaces around the separator are dropped when the file is written, so the name line comes
        // back as name=Ivan_Petrov.
        assertTrue(text, text.startsWith("; SA-MP settings\n; keep this\n\n; the player\n[client]\nname=Ivan_Petrov\n# frames\nfps=60\nhost=127.0.0.1\n"));
        assertTrue(text, text.contains("[gui]\nChatMaxMessages=15\nFontSize=12\n") && text.contains("[audio]\n"));
        IniEditor again = new IniEditor(file);
        assertEquals("Ivan_Petrov", again.get("client", "name", String.class));
        assertEquals(Integer.valueOf(1), again.get("launcher", "theme", int.class));
        assertEquals("; SA-MP settings\n; keep this", again.getComment());
    }

    @Test
    public void missingFileMalformedLineAndMissingNumberAreRefused() throws Exception {
        assertThrows(FileNotFoundException.class, () -> new IniEditor(new File(folder.getRoot(), "none.ini")));
        // An option before any section header and an unclosed header both fail while the file
        // loads.
        assertThrows(IniFormatException.class, () -> new IniEditor(write("name=outside\n")));
        File file = new File(folder.getRoot(), "settings.ini");
        Files.write(file.toPath(), "[client\n".getBytes(StandardCharsets.UTF_8));
        assertThrows(IniFormatException.class, () -> new IniEditor(file));
        Files.write(file.toPath(), "[client]\nname=A_B\n".getBytes(StandardCharsets.UTF_8));
        // With no fps key, String.valueOf(null) gives "null", which Integer.parseInt refuses.
        assertThrows(NumberFormatException.class, () -> new IniEditor(file).get("client", "fps", int.class));
    }
}
