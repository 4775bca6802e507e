/*
 * Tests whether game data is present by checking fixed paths under the external storage root,
 * using AppConstants.clientPackage to build the OBB file names.
 */
package app.storage;

import android.os.Environment;

import java.io.File;

import app.common.AppConstants;

public class GameFilesChecker {

    // True if the client's main or patch OBB file exists
    public boolean hasObbFiles(){
        // Both paths follow <root>/Android/obb/<package>/{main|patch}.8.<package>.obb, and finding
        // either one is enough.
        File main = new File(""+ Environment.getExternalStorageDirectory() + "/Android/obb/" + AppConstants.clientPackage + "/main.8." + AppConstants.clientPackage + ".obb");
        File patch = new File(""+ Environment.getExternalStorageDirectory() + "/Android/obb/" + AppConstants.clientPackage + "/patch.8." + AppConstants.clientPackage + ".obb");
        return main.exists() || patch.exists();
    }

    // True if all game data folders exist
    public boolean hasFlameFolders(){
        File anim = new File(""+ Environment.getExternalStorageDirectory() + "/Flame/anim/");
        File audio = new File(""+ Environment.getExternalStorageDirectory() + "/Flame/audio/");
        File data = new File(""+ Environment.getExternalStorageDirectory() + "/Flame/data/");
        File models = new File(""+ Environment.getExternalStorageDirectory() + "/Flame/models/");
        File texdb = new File(""+ Environment.getExternalStorageDirectory() + "/Flame/texdb/");
        // Only existence is checked, so an empty folder or a plain file with that name still
        // counts, and one missing entry makes the result false.
        return anim.exists() && audio.exists() && data.exists() && models.exists() && texdb.exists();
    }
}
