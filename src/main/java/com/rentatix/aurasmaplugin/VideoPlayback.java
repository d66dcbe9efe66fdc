/*
 * Plays back a recorded video whose location arrives in the "VideoLocation" intent extra, using a
 * media controller that also offers sharing. When the controller reports a share, onShare opens a
 * chooser with the apps that accept the video plus an in-app save option. The chooser's result
 * comes back through onActivityResult, which records a usage event built from usageInfo and
 * finishes the activity if a save was reported. usageInfo survives recreation through the saved
 * instance state; the video location is read from the intent every time.
 */
package com.rentatix.aurasmaplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.VideoView;

import com.rentatix.aurasmaplugin.util.ShareListener;
import com.rentatix.aurasmaplugin.util.ShareMediaController;
import com.rentatix.aurasmasdk.ScreenshotInfo;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.skinned.templateapp4.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that plays back a recorded video inside the Rentatix plugin. We can also share it
 * via email or other apps, or save it.
 */
public class VideoPlayback extends Activity implements ShareListener
{
    /** Tag for logging */
    private static final Logger LOG = new Logger("VideoPlayback");
    
    /** the location of the video */
    private String videoLocation;
    
    /** the info which is send to the server */
    private ScreenshotInfo usageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.rentatix_playbackview);

        // if saved instance not null, refresh usageInfo from savedInstanceState
        if(savedInstanceState != null && savedInstanceState.getParcelable("usageInfo") != null)
        {
            this.usageInfo = savedInstanceState.getParcelable("usageInfo");
        }
        else
        {
            this.usageInfo = (ScreenshotInfo) this.getIntent().getParcelableExtra("usageInfo");
        }
        // The same string is parsed as a URI for playback and turned into a File path in onShare,
        // so it must work as both.
        this.videoLocation = this.getIntent().getStringExtra("VideoLocation");
        final VideoView videoView = (VideoView) this.findViewById(R.id.VideoPlaybackView);
        final ShareMediaController msc = new ShareMediaController(this);
        // Registers this activity as the controller's ShareListener, so the controller's share
        // action ends up in onShare.
        msc.setListener(this);
        videoView.setOnPreparedListener(new VideoPreparedListener(this, msc));
        msc.setAnchorView(videoView);
        Uri videoUri = Uri.parse(videoLocation);
        videoView.setMediaController(msc);
        videoView.setVideoURI(videoUri);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Playback starts only when the activity is not finishing.
        if (!this.isFinishing())
        {
            final VideoView videoView = (VideoView) this.findViewById(R.id.VideoPlaybackView);
            videoView.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Stored under the same "usageInfo" key that onCreate reads back.
        savedInstanceState.putParcelable("usageInfo", this.usageInfo);
    }

    @Override
    public final void onShare()
    {
        // Share clips via chooser
        Intent chooserIntent = new Intent(Intent.ACTION_SEND);
        chooserIntent.setType("video/*");
        chooserIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(this.videoLocation)));
        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The send intent is wrapped in a chooser here; the save option is added to it next as an
        // initial intent.
        chooserIntent = Intent.createChooser(chooserIntent, this.getString(R.string.rentatix_share_dialog_header));

        // save clips to a fixed folder
        Intent saveIntent = new Intent(this,SaveFileActivity.class);
        saveIntent.putExtra("VideoLocation", this.videoLocation);
        // The label fills the Movies directory name from Environment.DIRECTORY_MOVIES into the
        // format string, and the same name is reused in the toast after saving.
        LabeledIntent savingLabeledIntent =
                new LabeledIntent(
                        saveIntent,
                        this.getPackageName(),
                        String.format(this.getString(R.string.rentatix_saving_to_movies), Environment.DIRECTORY_MOVIES),
                         android.R.drawable.ic_menu_save);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,new Intent[]{savingLabeledIntent});

        // Request code 2 is the only code that onActivityResult handles.
        this.startActivityForResult(chooserIntent, 2);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The usage event is recorded for any result code, including a cancelled chooser, as long
        // as usageInfo is not null.
        if(requestCode == 2)
        {
            // Build the analytics JSON from the usageInfo data
            JSONObject jsonObject;
            try
            {
                if(this.usageInfo != null)
                {
                    jsonObject = new JSONObject();
                    // Categories go under "auraId" and tags under "triggerEventId", each as a JSON
                    // array.
                    JSONArray categoryArray = new JSONArray(this.usageInfo.getCategories());
                    jsonObject.put("auraId", categoryArray);
                    JSONArray tagsArray = new JSONArray(this.usageInfo.getTags());
                    jsonObject.put("triggerEventId", tagsArray);
                    if(this.usageInfo.getCoordinates() != null)
                    {
                        // Coordinates are read as a pair: index 0 is the latitude and index 1 the
                        // longitude.
                        jsonObject.put("latitude", this.usageInfo.getCoordinates()[0]);
                        jsonObject.put("longitude", this.usageInfo.getCoordinates()[1]);
                    }

                    try
                    {
                        // If the context cannot be obtained, the error is only logged and the save
                        // check below still runs.
                        RentatixContextHolder.getRentatixContext(this).getUsageTracker()
                                .recordUsage(3007, jsonObject.toString(), false);
                    }
                    catch (RentatixException e)
                    {
                        VideoPlayback.LOG.error("Error getting RentatixContext, errorType: "+e.getErrorType(), e);
                    }
                }
            }
            catch(JSONException e)
            {
                VideoPlayback.LOG.error("Error creating JSON object:", e);
            }
            // Only a result whose savingIntent extra is true shows the toast and closes playback;
            // any other result leaves the video on screen.
            if(data != null && data.getBooleanExtra("savingIntent", false))
            {
                Toast.makeText(this, String.format(this.getString(R.string.rentatix_saved_to_movies), Environment.DIRECTORY_MOVIES), Toast.LENGTH_SHORT).show();
                this.finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
}
