/*
 * Deletes five fixed asset folders under the given directory, then records file_cleanup_done as
 * true in the preferences. Folders that do not exist are skipped, and the flag is set whether or
 * not any were found.
 */
package com.rentatix.aurasmaplugin;

import android.content.SharedPreferences;

import java.io.File;

final class FileCleanupTask implements Runnable {
  final File directory;
  final SharedPreferences preferences;

  FileCleanupTask(File directory, SharedPreferences preferences) {
    super();
    this.directory = directory;
    this.preferences = preferences;
  }

  @Override
  public final void run() {
    final File[] foldersToDelete = new File[5];
    final File dir = directory;
    final String[] fileNames =
        new String[] {"/rentatixAssets", "/worldModels", "/auras", "/augmentationsoverlay", "/augmentations"};
    for (int i = 0; i < 5; i++) {
      final String fileName = fileNames[i];
      // Paths are built by string concatenation, so each name carries its own leading slash: a
      // directory of /data/x gives /data/x/auras.
      foldersToDelete[i] = new File(dir + fileName);
    }
    for (final File f : foldersToDelete) {
      if (f.exists()) {
        DataCleanup.deleteRecursively(f);
      }
    }
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("file_cleanup_done", true);
    // apply writes asynchronously; it is only reached after every deletion call has returned.
    editor.apply();
  }
}
