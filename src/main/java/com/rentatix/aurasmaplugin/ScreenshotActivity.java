package com.rentatix.aurasmaplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.rentatix.aurasmaplugin.social.TwitterHelper;
import com.rentatix.aurasmaplugin.util.DialogConfirmListener;
import com.rentatix.aurasmaplugin.util.ImageUtils;
import com.rentatix.aurasmaplugin.util.ProgressDialogFragment;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.Screenshot;
import com.rentatix.aurasmasdk.ScreenshotInfo;
import com.rentatix.aurasmasdk.SocialService;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.skinned.templateapp4.R;
import com.facebook.internal.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Action after taking a picture or a video using the {@link AurViewActivity}
 * it lets the user share the picture or video as well as send it to the server
 */
public class ScreenshotActivity extends Activity implements DialogConfirmListener
{
    /** Tag for logging */
    static final Logger LOG = new Logger("ScreenshotActivity");

    /** The saved bitmap of file of the screenshot */
    private Bitmap screenshot = null;

    /** path to the saved screenshot which is shown */
    private String screenshotFilePath = null;

    /** The info about the screenshot - getting sent to the server */
    private ScreenshotInfo screenshotInfo = null;

    /** Customisable texts and images */
    private CustomOptions customOptions = null;
    
    /** The button to share the screenshot */
    Button shareButton;

    /** Whether video recording is supported, which shows the video tip on leaving */
    private boolean supportVideoRecording;
    
    /** The text which is displayed while uploading */
    private static final int uploadingTextRes = R.string.rentatix_uploading_screenshot;
    
    /** the progress dialog shown while working */
    ProgressDialogFragment progressDialog; 

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView below, because Android
        // refuses feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.rentatix_screenshotview);
        
        // load screenshot file path and info from Intent
        if(savedInstanceState != null)
        {
            // Saved state takes priority over the intent extras. These keys must match the ones
            // written in onSaveInstanceState.
            if(savedInstanceState.getParcelable("ScreenshotInfo") != null)
            {
                this.screenshotInfo = savedInstanceState.getParcelable("ScreenshotInfo");
            }

            if(savedInstanceState.getString("screenshotFilePath") != null)
            {
                screenshotFilePath = savedInstanceState.getString("screenshotFilePath");
            }

            supportVideoRecording = savedInstanceState.getBoolean("SupportVideoRecording", false);
        }
        else
        {
            // First launch: the values come from the starting intent. A missing
            // "SupportVideoRecording" extra means no video tip is shown.
            this.screenshotInfo = (ScreenshotInfo) this.getIntent().getParcelableExtra("ScreenshotInfo");
            this.screenshotFilePath = this.getIntent().getStringExtra("screenshotFilePath");
            supportVideoRecording = this.getIntent().getBooleanExtra("SupportVideoRecording", false);
        }

        // load image bitmap from path
        try
        {
            // decodeFile returns null when the file is missing or cannot be decoded. A too-large
            // image instead raises the OutOfMemoryError caught below.
            this.screenshot = BitmapFactory.decodeFile(screenshotFilePath);
            
            if(this.screenshot == null)
            {
                ScreenshotActivity.LOG.error("failed to load screenshot file: " + screenshotFilePath);
                showError(R.string.rentatix_error, R.string.rentatix_screenshotFailed);
                // This early return leaves shareButton and customOptions unset, so nothing that
                // needs them may run after a failed decode.
                return;
            }
            
            ImageView screenshotView = (ImageView) this.findViewById(R.id.rentatix_screenshotBitmap);
            screenshotView.setImageBitmap(this.screenshot);
        }
        catch(OutOfMemoryError e)
        {
            // Unlike the null-bitmap case, execution continues here, so the buttons are still
            // wired up after this error.
            ScreenshotActivity.LOG.error("failed to load screenshot file: " + screenshotFilePath, e);
            showError(R.string.rentatix_error, R.string.rentatix_screenshotFailed);
        }

        this.shareButton = (Button) this.findViewById(R.id.rentatix_shareButton);
        this.shareButton.setOnClickListener(new ScreenshotClickListener(this));

        Button saveButton = (Button) this.findViewById(R.id.rentatix_saveScreenshotButton);
        saveButton.setOnClickListener(new ScreenshotActionListener(this));
        // Options passed in by the caller take priority. Otherwise the defaults are read from this
        // context.
        if(this.getIntent().hasExtra("CustomOptions"))
        {
            customOptions =
                    (CustomOptions) this.getIntent().getParcelableExtra("CustomOptions");
        }
        else
        {
            customOptions = CustomOptions.load(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // The keys must match the ones read back in onCreate.
        savedInstanceState.putString("screenshotFilePath", this.screenshotFilePath);
        savedInstanceState.putParcelable("ScreenshotInfo", this.screenshotInfo);
        savedInstanceState.putBoolean("SupportVideoRecording", this.supportVideoRecording);
    }

    @Override
    protected void onDestroy()
    {
        // The temporary file is deleted only when the activity is really finishing. A recreated
        // activity (for example after rotation) still needs it through the saved path.
        if (isFinishing())
        {
            // remove temporary screenshot file before finish
            File screenshotFile = new File(this.screenshotFilePath);
            screenshotFile.delete();
        }
        super.onDestroy();

        // The tip appears at most once per install. VideoRecordingTask sets the same
        // "AURVideoTipShown" flag when a recording starts, so a user who has already recorded
        // never sees it.
        if (supportVideoRecording)
        {
            if (!this.isVideoTipShown("AURVideoTipShown"))
            {
                Toast.makeText(this, getString(R.string.rentatix_take_video_tip), Toast.LENGTH_LONG).show();
                this.markVideoTipShown("AURVideoTipShown");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The share button is re-enabled whatever the chooser returned.
        this.shareButton.setEnabled(true);

        // This is true when there is no result data or no "ScreenshotURLKey" extra. Only then is
        // the screenshot uploaded here, with no callback. When a URL is present, nothing is
        // uploaded.
        boolean pluginSharing = data == null || data.getStringExtra("ScreenshotURLKey") == null;

        // Upload the screenshot when no screenshot URL came back from sharing
        if (pluginSharing)
        {
            uploadScreenshot(this, this.screenshot, this.screenshotInfo, null);
        }

        super.onActivityResult(requestCode, resultCode, data);
        // Every chooser result closes this screen. Finishing also lets onDestroy delete the
        // temporary file.
        finish();
    }

    /**
     * Saving the saved screenshot to the photo gallery
     */
    final void saveToGallery()
    {
        try
        {
            // Without a path there is nothing to copy, so the error dialog is shown and the
            // activity stays open.
            if (this.screenshotFilePath == null)
            {
                ScreenshotActivity.LOG.error("File path is null, cannot save picture to gallery.");
                showError(R.string.rentatix_error, R.string.rentatix_savescreenshotsavefailed);
                return;
            }

            // This is the shared public Pictures folder on external storage, so the copy outlives
            // this app's temporary file.
            String pictureFolderPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
            ).getAbsolutePath();

            File folder = new File(pictureFolderPath);
            if (!folder.exists())
            {
                // A failed mkdirs is turned into FileNotFoundException so it ends in the same
                // error dialog as a failed copy.
                if (!folder.mkdirs())
                {
                    ScreenshotActivity.LOG.error("Can't create folder at: " + folder.getAbsolutePath());
                    throw new FileNotFoundException();
                }
            }
            // The name is made unique by the current time in milliseconds; a time of 1000 gives
            // "rentatixScreenShot_1000.jpg". Two saves in the same millisecond would get the same
            // name.
            String targetPathAndFilename =
                    folder.getAbsolutePath() + "/" + "rentatixScreenShot_" + System.currentTimeMillis() + ".jpg";
            File inFile = new File(screenshotFilePath);
            File outFile = new File(targetPathAndFilename);
            ImageUtils.copyFile(inFile, outFile);

            //post the new file to the system so it immediately becomes available
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                       Uri.parse("file://" + targetPathAndFilename));
            // The media scanner broadcast makes the new file show up in the gallery without
            // waiting for a rescan.
            sendBroadcast(intent);
            Toast.makeText(this, this.getString(R.string.rentatix_savescreenshotsavedtoasttext), Toast.LENGTH_LONG)
                 .show();
            // The activity finishes only after a successful copy. Any error leaves it open behind
            // the error dialog.
            this.finish();
        }
        catch (FileNotFoundException fne)
        {
            ScreenshotActivity.LOG.error("copyImageToGallery FileNotFoundException: ", fne);
            showError(R.string.rentatix_error, R.string.rentatix_savescreenshotsavefailed);
        }
        catch (IOException ioe)
        {
            ScreenshotActivity.LOG.error("Screenshot couldn't be saved to photo gallery.");
            showError(R.string.rentatix_error, R.string.rentatix_savescreenshotsavefailed);
        }
        catch (OutOfMemoryError e)
        {
            ScreenshotActivity.LOG.error("copyImageToGallery OutOfMemoryError: ", e);
            showError(R.string.rentatix_error, R.string.rentatix_savescreenshotsavefailed);
        }
    }

    /**
     * Shares the saved screenshot with other apps (depending on what is installed on the device)
     */
    final void shareScreenshot()
    {
        // Entries are added at the front or the back on purpose. The last entry becomes the
        // chooser's main target and the others become its initial intents.
        List<Intent> labeledIntents = new ArrayList<Intent>();
        List<Map<String, String>> orderedIntents = new ArrayList<Map<String, String>>();
        
        Intent originalIntent = new Intent(Intent.ACTION_SEND);
        originalIntent.setType("image/*");
        originalIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(this.screenshotFilePath)));
        // Receivers need this read grant to open the screenshot through the file URI.
        originalIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        
        // Find a list of all activities that can receive the intent.
        List<ResolveInfo> supportedIntents = this.getPackageManager().queryIntentActivities(originalIntent, 0);
        
        // When a Facebook application id is configured, the installed Facebook app is dropped from
        // the list and replaced by this plugin's own Facebook option. The same rule applies to
        // Twitter when a consumer is configured.
        boolean hasFbApplicationId = Utility.getMetadataApplicationId(getApplicationContext()) != null;
        boolean consumerConfigured = new TwitterHelper(getApplicationContext()).isConsumerConfigured();

        // whether the installed Facebook / Twitter app is offered directly
        boolean fbOptionRegistered = false;
        boolean twitterOptionRegistered = false;
        
        // add options for already installed apps 
        for(ResolveInfo info : supportedIntents)
        {
            // contains() also matches any package whose name merely includes this text.
            if (info.activityInfo.packageName.contains("com.facebook.katana"))
            {
                if(hasFbApplicationId)
                {
                    continue;
                }
                fbOptionRegistered = true;
            }
            else if (info.activityInfo.packageName.contains("com.twitter.android"))
            {
                if(consumerConfigured)
                {
                    continue;
                }
                // Leaving the installed app in the list marks the option as registered, which
                // stops the plugin's own option from being added below.
                twitterOptionRegistered = true;
            }

            Map<String, String> info2register = new HashMap<String, String>();
            info2register.put("packageName", info.activityInfo.packageName);
            info2register.put("className", info.activityInfo.name);
            orderedIntents.add(info2register);
        }
        
        // add a Facebook option through ScreenshotShareActivity if the app is not offered directly
        if(!fbOptionRegistered)
        {
            // This option is routed through ScreenshotShareActivity, which uploads the screenshot
            // first. Being inserted at index 0 puts it ahead of the app-based entries.
            Intent fbIntent = createShareIntent("com.facebook.katana", null);
            labeledIntents.add(0, new LabeledIntent(fbIntent, this.getPackageName(),
                    R.string.rentatix_send_facebook_text, android.R.drawable.ic_menu_share));
        }

        // add a Twitter option through ScreenshotShareActivity if the app is not offered directly
        if(!twitterOptionRegistered)
        {
            Intent twitterIntent = createShareIntent("com.twitter.android", null);
            labeledIntents.add(0, new LabeledIntent(twitterIntent, this.getPackageName(),
                    R.string.rentatix_send_twitter_text, android.R.drawable.ic_menu_share));
        }

        // app label used in the share texts
        PackageManager packageManager = this.getPackageManager();
        ApplicationInfo pluginAppInfo = null;
        try
        {
            pluginAppInfo = packageManager.getApplicationInfo(this.getApplicationContext().getPackageName(), 0);
        }
        catch( PackageManager.NameNotFoundException e)
        {
        }

        // This fallback label is used when the package lookup fails.
        String appLabelName = "Rentatix";
        if(pluginAppInfo != null)
        {
            appLabelName = (String) packageManager.getApplicationLabel(pluginAppInfo);
        }

        String message;
        int customTextId;
        // Create intents for already installed apps
        for(Map<String, String> installedIntentInfo: orderedIntents)
        {
            // Each target gets its own copy, so changing the type or extras for one app does not
            // affect the others.
            Intent intentToAdd = (Intent) originalIntent.clone();

            intentToAdd.setPackage(installedIntentInfo.get("packageName"));
            intentToAdd.setClassName(
                    installedIntentInfo.get("packageName"),
                    installedIntentInfo.get("className"));
            
            if("com.facebook.katana".equals(intentToAdd.getPackage()))
            {
                Intent fbIntent;
				// A custom Facebook text (an id other than 0 or -1) means sharing text instead of
				// the image, so the stream is removed and the type becomes text/plain.
				customTextId = customOptions.getResourceId(CustomisableResource.facebookText);
                if (customTextId != 0 && customTextId != -1)
                {
                	intentToAdd.removeExtra(Intent.EXTRA_STREAM);
                	intentToAdd.setType("text/plain");
                }
                // The installed Facebook app is not started directly. Its prepared intent travels
                // to ScreenshotShareActivity as "screenshotPreconfiguredIntent".
                fbIntent = createShareIntent("com.facebook.katana", intentToAdd);

                labeledIntents.add(0, new LabeledIntent(fbIntent, this.getPackageName(),
                        R.string.rentatix_send_facebook_text, android.R.drawable.ic_menu_share));
            }
            else if("com.twitter.android".equals(intentToAdd.getPackage()))
            {
                customTextId = customOptions.getResourceId(CustomisableResource.twitterText);
                // Id 0 means the default text: the app label is put into the format string and "!"
                // is appended, so a label "Demo" with format "%s" gives "Demo!". Id -1 means empty
                // text. Any other id is used as a string resource.
                if(customTextId == 0)
                {
                    message = this.getString(R.string.rentatix_twitterscreenshottext);
                    intentToAdd.putExtra(Intent.EXTRA_TEXT, String.format(message, appLabelName) + "!");
                }
                else
                {
                    message = (customTextId == -1) ? "" : getString(customTextId);
                    intentToAdd.putExtra(Intent.EXTRA_TEXT, message);
                }
                // Appending at the end makes an app-based entry the candidate for the chooser's
                // main target.
                labeledIntents.add(intentToAdd);
            }
            else
            {
                customTextId = customOptions.getResourceId(CustomisableResource.generalSocialNetworksText);
                if(customTextId == 0)
                {
                    message = this.getString(R.string.rentatix_generalsocialscreenshottext);
                    intentToAdd.putExtra(Intent.EXTRA_TEXT, String.format(message, appLabelName) + "!");
                }
                else
                {
                    message = (customTextId == -1) ? "" : getString(customTextId);
                    intentToAdd.putExtra(Intent.EXTRA_TEXT, message);
                }
                labeledIntents.add(intentToAdd);
            }
        }

        // The list always holds at least one entry. Either the plugin's Facebook option was added,
        // or an installed Facebook entry was added in the loop.
        Intent chooserIntent = Intent.createChooser(labeledIntents.remove(labeledIntents.size() - 1),
                this.getString(R.string.rentatix_share_dialog_header));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, labeledIntents.toArray(new Parcelable[0]));

        // onActivityResult handles every request code the same way, so the code 0 is not checked
        // there.
        this.startActivityForResult(chooserIntent, 0);
    }

    /**
     * Creates an intent for {@link ScreenshotShareActivity} to share on facebook or twitter.
     * @param originalIntent if not null, the intent for the installed external app, passed along as extra.
     * @return built intent. It also includes the path to the local image, the screenshot info to share
     * and the custom options
     */
    private Intent createShareIntent(String socialNetwork, Intent originalIntent)
    {
        Intent intent = new Intent(this.getApplicationContext(), ScreenshotShareActivity.class);
        intent.putExtra("screenshotShareFilePath", screenshotFilePath);
        intent.putExtra("ScreenshotShareInfo", screenshotInfo);
        intent.putExtra("CustomOptions",customOptions);
        intent.putExtra("screenshotShareNetwork", socialNetwork);

        if(originalIntent != null)
        {
            // The wrapped intent is passed whole. ScreenshotShareActivity reads it back into
            // preconfiguredIntent.
            intent.putExtra("screenshotPreconfiguredIntent", originalIntent);
        }

        return  intent;
    }

    /**
     * After finishing with he actions involved in the screenshot's share, removes the
     * progress dialog.
     */
    final void stopProgress()
    {
        if(progressDialog != null)
        {
            progressDialog.dismissProgress();
        }
    }

    /**
     * Show aurasmaplugin dialogs on the UI thread after loading screenshot activity
     *
     * @param titleTextRes      Dialog title text resource ID
     * @param messageTextRes    Dialog message text resource ID
     */
    private void showError(int titleTextRes, int messageTextRes)
    {
        // The uploading title selects a dialog task instead of the error task. Every other title
        // shows an error.
        runOnUiThread(titleTextRes == uploadingTextRes? new ScreenshotDialogTask(this, titleTextRes, messageTextRes):
            new ScreenshotErrorTask(this, titleTextRes, messageTextRes));
    }

    @Override
    public final void onConfirmed()
    {
        finish();
    }
    
    /**
     * Marks that the video full screen tip has been shown
     * @param key which is set to true. If we
     * want to set up other Shared Preferences.
     */
    private void markVideoTipShown(String key)
    {
        // The preferences file is named after the package. VideoRecordingTask uses the same file,
        // so keys are shared between the two.
        SharedPreferences preferences =
                getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(),
                        Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, true).apply();
    }
    
    /**
     * Checks whether the video full screen tip has been shown
     * @param key which is looked up in the Shared Preferences.
     * @return true if the value for this key exists and it is true. False if not
     */
    private boolean isVideoTipShown(String key)
    {
        SharedPreferences preferences =
                getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(),
                        Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    /**
     * Uploads the given screeshot to the server with the given callback.
     * @param context is used to send the photo to the server
     * @param screenshot is the photo
     * @param screenshotInfo are the tags and categories
     * @param callback is the callback of the upload
     */
    public static void uploadScreenshot(
            Context context,
            Bitmap screenshot,
            ScreenshotInfo screenshotInfo,
            ResultCallback<Uri> callback)
    {
        try
        {
            // The callback may be null, as in onActivityResult. It is wrapped in ShareLinkCallback
            // before the upload.
            SocialService.getInstance(RentatixContextHolder.getRentatixContext(context))
                    .uploadScreenshot(new Screenshot(screenshot, screenshotInfo), new ShareLinkCallback(callback));
        }
        catch (RentatixException e)
        {
            // A context failure is only logged. Nothing is uploaded and nothing is reported to the
            // caller from here.
            ScreenshotActivity.LOG.error("Error getting context, errorType:" + e.getErrorType(), e);
        }
    }
}
