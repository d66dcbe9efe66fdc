/*
 * Runs one-time migrations of on-device data, each gated by a boolean flag in the package-named
 * preferences. cleanUpOldData works synchronously: it empties the legacy preferences store,
 * deletes the legacy database and then the cache directory. cleanUpFiles instead hands the
 * external files directory to a FileCleanupTask on a new thread. The static cleanupStarted flag
 * stops a second thread from starting in the same process while the persisted flag is still false.
 */
package com.rentatix.aurasmaplugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentatix.aurasmasdk.util.Logger;

import java.io.File;

public final class DataCleanup {

    static final Logger log = new Logger("CleanUpOldData");

    private static boolean cleanupStarted = false;
    
    /**
     * Clears the old preferences store and deletes the old database
     * and the cache directory, once.
     */
    static void cleanUpOldData(Context context) {
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
            context.getApplicationContext().getPackageName(), 0);
        if (!prefs.getBoolean("data_cleanup_done", false)) {
            SharedPreferences oldPreferences = context.getSharedPreferences("Rentatix",
                Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = oldPreferences.edit();
            editor.clear();
            editor.apply();
            Context appContext = context.getApplicationContext();
            File cacheDir = appContext.getCacheDir();
            File file = appContext.getDatabasePath("rentatix.db");
            if ((file != null) && file.exists()) {
                deleteRecursively(file);
            }
            editor = prefs.edit();
            editor.putBoolean("data_cleanup_done", true);
            editor.apply();
            if (cacheDir != null) {
                deleteRecursively(cacheDir);
            }
        }
    }

    static void cleanUpFiles(Context context) {

        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
            context.getApplicationContext().getPackageName(), 0);
        final boolean fileCleanUpDone = prefs.getBoolean("file_cleanup_done", false);
        // Both checks are needed: the persisted flag covers earlier runs, and the static flag
        // covers repeat calls in this process before the persisted flag turns true.
        if (!fileCleanUpDone && !cleanupStarted) {
            cleanupStarted = true;
            Context appContext = context.getApplicationContext();
            final File externalDir = appContext.getExternalFilesDir(null);
            new Thread(new FileCleanupTask(externalDir, prefs)).start();
        }
    }

    /**
     * Deletes children depth-first, because a directory must be empty before it can be deleted; it
     * stops and returns false at the first failure, leaving the remaining entries in place.
     */
    static boolean deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                if (!deleteRecursively(child))
                    return false;

        return fileOrDirectory.delete();
    }
}
