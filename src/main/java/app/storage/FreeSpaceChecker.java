/*
 * Reports free space on external storage in megabytes.
 */
package app.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FreeSpaceChecker {

    public float getFreeSpaceMb(){
        StatFs stat = new StatFs(new File(Environment.getExternalStorageDirectory().getPath()).getPath());
        // Example: 4096-byte blocks × 524288 available = 2147483648 bytes; dividing by 1048576
        // gives 2048.0.
        long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        return bytesAvailable / (1024f * 1024f);
    }
}
