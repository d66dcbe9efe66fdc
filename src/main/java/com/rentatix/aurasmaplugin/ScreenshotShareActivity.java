package com.rentatix.aurasmaplugin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.rentatix.aurasmaplugin.social.FacebookPosting;
import com.rentatix.aurasmaplugin.social.TwitterHelper;
import com.rentatix.aurasmaplugin.social.TwitterPosting;
import com.rentatix.aurasmaplugin.util.ProgressDialogFragment;
import com.rentatix.aurasmaplugin.web.RentatixWebActivity;
import com.rentatix.aurasmasdk.ScreenshotInfo;
import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.skinned.templateapp4.R;
import com.facebook.internal.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Not visible activity which handles sharing screenshots and videos. It gets called when
 * the user wants to share either on facebook or twitter a screenshot. It gets the screenshot
 * and saves it on the server and with the returned uri id opens an activity to either twitter,
 * facebook helper or a web download to share this screenshot.
 */
public class ScreenshotShareActivity extends Activity implements DialogInterface.OnDismissListener
{
    /** Tag for logging */
    private static final Logger LOG = new Logger("ScreenshotShareActivity");

    /** The info about the screenshot - getting sent to the server */
    private ScreenshotInfo screenshotInfo = null;

    /** path to the saved screenshot which is shown */
    private String screenshotFilePath = null;

    /** The saved bitmap of file of the screenshot */
    private Bitmap screenshot = null;
    
    /** The preconfigured intent of the installed app, started after sharing the picture */
    Intent preconfiguredIntent = null;

    /** Is true while sharing */
    volatile boolean sharing = false; // volatile for thread safety

    /** the progress dialog shown while working */
    ProgressDialogFragment progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // sharing stays true until onDismiss clears it.
        this.sharing = true;
        this.screenshotInfo = (ScreenshotInfo) this.getIntent().getParcelableExtra("ScreenshotShareInfo");
        this.screenshotFilePath = this.getIntent().getStringExtra("screenshotShareFilePath");
        // The decoded bitmap is used only for the upload started below.
        this.screenshot = BitmapFactory.decodeFile(this.screenshotFilePath);
        this.preconfiguredIntent = (Intent) this.getIntent().getParcelableExtra("screenshotPreconfiguredIntent");

        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Requesting the feature this late still works because this activity never sets a content
        // view.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        TwitterHelper twitterHelper = new TwitterHelper(this);
        // A configured Twitter Kit posts the local file through TwitterPosting, so this path skips
        // the upload entirely.
        boolean sharingWithTwitterButTwitterKitConfigured =
                "com.twitter.android".equals(this.getIntent().getStringExtra("screenshotShareNetwork")) &&    // Sharing in Twitter
                twitterHelper.isConsumerConfigured();                                                           // Twitter Kit Configured
        
        if(sharingWithTwitterButTwitterKitConfigured)
        {
            Intent fwIntent = createNetworkIntent(
                    "com.twitter.android",
                    null,
                    (CustomOptions) this.getIntent().getParcelableExtra("CustomOptions"));
            // createNetworkIntent returns null if encoding the Twitter text fails; in that case
            // only finish() runs.
            if(fwIntent!= null)
            {
                startActivity(fwIntent);
            }
            // Finishing straight away keeps this invisible activity from lingering under
            // TwitterPosting.
            this.finish();
        }
        else
        {
            // The please-wait dialog stays up while the upload runs. Facebook and non-Kit Twitter
            // sharing always take this path, and ShareResultCallback receives the result.
            this.showProgress(R.string.rentatix_uploading_screenshot, R.string.rentatix_pleasewait);
            ScreenshotActivity.uploadScreenshot(this, this.screenshot, this.screenshotInfo, new ShareResultCallback(this));
        }
    }

    /**
     * Creates intent to proceed with posting sharing activity in given network.
     * @param network is the package name of the network
     * @param extra has extra info. For now the remote url of the uploaded picture
     * @param options with customized texts and images
     * @return intent for the given network
     */
    Intent createNetworkIntent(String  network,String extra,CustomOptions options)
    {
        Intent sharingIntent = null;
        // An unknown network name falls through and returns null.
        if ("com.facebook.katana".equals(network))
        {
            sharingIntent = createFacebookIntent(extra,this.getApplicationContext(),options);
        }
        else if ("com.twitter.android".equals(network))
        {
            try
            {
                sharingIntent = createTwitterIntent(extra, this.screenshotFilePath, this.getApplicationContext(),options);
            }
            catch (UnsupportedEncodingException e)
            {
                ScreenshotShareActivity.LOG.error("Error trying to initialize Twitter intent:", e);
            }
        }

        return sharingIntent;

    }

    
    /**
     * Creates the twitter intent that will be executed (which can be a separate
     * Twitter Kit activity or intent to web page allowing users to share through it)
     * @param remoteImageUri url of the uploaded image, used for the web page
     * @param sharedFilePath local image, used for the Twitter Kit activity
     * @param context context to get all string routes
     * @return built twitter intent
     */
    private static Intent createTwitterIntent(
            String remoteImageUri,
            String sharedFilePath,
            Context context,
            CustomOptions options) throws UnsupportedEncodingException
    {
        // default twitter message for both cases (sharing locally and sharing remote image).
        // customized if required
        Intent intent;
        String twitterMessage;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo pluginAppInfo = null;
        try
        {
            pluginAppInfo = packageManager.getApplicationInfo(context.getApplicationContext().getPackageName(), 0);
        }
        catch( PackageManager.NameNotFoundException e)
        {
        }

        String appLabelName = "Rentatix";
        if(pluginAppInfo != null)
        {
            appLabelName = (String) packageManager.getApplicationLabel(pluginAppInfo);
        }

        // The same rule applies as in ScreenshotActivity: 0 gives the default text with the app
        // label and "!", -1 gives empty text, and any other id is a string resource.
        int customTextId = options.getResourceId(CustomisableResource.twitterText);
        if(customTextId == 0)
        {
            twitterMessage = context.getString(R.string.rentatix_twitterscreenshottext);
            twitterMessage = String.format(twitterMessage, appLabelName) + "!";
        }
        else
        {
            twitterMessage = (customTextId == -1) ? "" : context.getString(customTextId);
        }
        // With Twitter Kit configured, the local file is posted and remoteImageUri is not used.
        if(new TwitterHelper(context).isConsumerConfigured())
        {
            intent = new Intent(context, TwitterPosting.class);
            intent.putExtra("twitterMessage", twitterMessage);
            intent.putExtra("twitterPostingFilepath", sharedFilePath);
        }
        else
        {
            // Without Twitter Kit configured, we send the picture link through a web page
            String webUrl = "http://www.twitter.com/share/?text=" + URLEncoder.encode(twitterMessage, "UTF-8") +
                    "&url=" +
                    remoteImageUri;
           // Only the message is URL-encoded, so "Hi there!" becomes "Hi+there%21". remoteImageUri
           // is appended exactly as received.
           intent = createWebIntent(webUrl,context);
        }
        return intent;
    }
    
    
    /**
     * Creates the facebook intent that will be executed (which can be a separate
     * Facebook/SDK activity or intent to the web sharer)
     * @param remoteImageUri url of the uploaded image
     * @param context context to get all string routes
     * @return built Facebook intent
     */
    private static Intent createFacebookIntent(String remoteImageUri,Context context, CustomOptions options)
    {
        Intent intent;
        String fbApplicationId =
                Utility.getMetadataApplicationId(context);

        // A Facebook application id in the metadata selects FacebookPosting; without one, the web
        // sharer is used. The remote URI is appended unencoded.
        if(fbApplicationId != null)
        {
            intent = new Intent(context, FacebookPosting.class);
            intent.putExtra("postingUrl", remoteImageUri);
            intent.putExtra("CustomOptions",options);
        }
        else
        {
            // Without a Facebook application id, we send the picture link through a web page
            String webUrl = "http://www.facebook.com/sharer.php?u=" +
                    remoteImageUri;

            intent = createWebIntent(webUrl,context);
        }
        return intent;
    }

    private static Intent createWebIntent(String webUrl,Context context)
    {
        Intent intent = new Intent(context, RentatixWebActivity.class);
        intent.putExtra("webUrl", webUrl);
        // No animation, so the hand-off from this invisible activity is not visible.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("webLoadSource", RentatixWebActivity.WebLoadSource.Other);
        return intent;
    }


    /**
     * Show aurasmaplugin dialogs on the UI thread while sharing
     *
     * @param titleTextRes      Dialog title text resource ID
     * @param messageTextRes    Dialog message text resource ID
     */
    private void showProgress(int titleTextRes, int messageTextRes)
    {
        Runnable showProgressRunnable = new ShareDialogTask(this, titleTextRes, messageTextRes);
        runOnUiThread(showProgressRunnable);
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

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Dismissing the dialog ends the share flow. It clears the flag and closes this activity.
        sharing = false;
        finish();
    }
}
