package com.rentatix.aurasmaplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.rentatix.aurasmaplugin.util.ImageUtils;
import com.rentatix.aurasmasdk.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Copies the video in "VideoLocation" to the public Movies folder and answers "savingIntent".
 */
public class SaveFileActivity extends Activity {
    private static final Logger LOG = new Logger("SaveFileActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File video = new File(getIntent().getStringExtra("VideoLocation"));
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        folder.mkdirs();
        try {
            ImageUtils.copyFile(video, new File(folder, video.getName()));
            // The chooser forwards this result to VideoPlayback, which then shows the saved toast.
            Intent result = new Intent();
            result.putExtra("savingIntent", true);
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            LOG.error("Could not save the video to " + folder.getAbsolutePath(), e);
        }
        finish();
    }
}
