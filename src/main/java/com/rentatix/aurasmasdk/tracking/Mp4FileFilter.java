/*
 * Filename filter that accepts only names ending in ".mp4" (case-sensitive), used to find cached
 * recordings.
 */
package com.rentatix.aurasmasdk.tracking;

import java.io.File;
import java.io.FilenameFilter;

final class Mp4FileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String filename){
        return filename.endsWith(".mp4");
    }
}
