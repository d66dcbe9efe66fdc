/*
 * Builds the intent that starts the plugin. getLaunchIntent checks device support, turns the
 * custom options into detection settings, and stores the options, licence config and any Twitter
 * credentials. It then returns an intent for SplashActivity that carries the options;
 * AurViewActivity loads the stored options when its own intent lacks them. startRentatixPreload
 * posts a load task rather than running it at once.
 */
package com.rentatix.aurasmaplugin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.rentatix.aurasmaplugin.annotations.KeepBasicPlugin;
import com.rentatix.aurasmaplugin.errors.RentatixPluginErrorType;
import com.rentatix.aurasmaplugin.errors.RentatixPluginException;
import com.rentatix.aurasmaplugin.social.TwitterHelper;
import com.rentatix.aurasmaplugin.social.TwitterSettings;
import com.rentatix.aurasmasdk.RentatixSdk;
import com.rentatix.aurasmasdk.DetectionSettings;
import com.rentatix.aurasmasdk.util.Logger;

@KeepBasicPlugin
public final class RentatixIntentFactory {

    static final Logger LOG = new Logger("RentatixIntentFactory");
     
    @KeepBasicPlugin
    public static Intent getLaunchIntent(Context context, int rentatixDeveloperApiVersion, String rentatixKey, 
            String rentatixSecret, CustomOptions options, TwitterSettings twitterSettings) 
            throws RentatixPluginException {
        // An unsupported device fails here, before anything is stored.
        if (!RentatixSdk.isSupported(context)) {
            throw new RentatixPluginException(context, null, RentatixPluginErrorType.RENTATIX_NOT_SUPPORTED);
        }
        DetectionSettings detectionSettings = new DetectionSettings();
        // Pre-download, visual and code detection are turned off only when their option is off;
        // audio and geographic detection are turned on only when theirs is on.
        if (options != null) {
            if (!options.isEnabled(EnableableOption.preDownloadOverlayData)) {
                detectionSettings.disablePreDownload();
            }            
            if (!options.isEnabled(EnableableOption.visualDetection)) {
                detectionSettings.disableVisualDetection();
            }
            if (!options.isEnabled(EnableableOption.codeDetection)) {
                detectionSettings.disableCodeDetection();
            }
            if (options.isEnabled(EnableableOption.audioDetection)) {
                detectionSettings.enableAudioDetection();
            }
            if (options.isEnabled(EnableableOption.geographicDetection)) {
                detectionSettings.enableGeoDetection();
            }
            options.save(context);
        } else {
            // A null options argument clears any options saved by an earlier call.
            CustomOptions.clear(context);
        }
        
        RentatixContextHolder.saveLicenceConfig(context,  rentatixDeveloperApiVersion, rentatixKey, rentatixSecret, detectionSettings);
        
        if (twitterSettings != null){
            configureTwitter(context,twitterSettings);
        }
        
        Intent intent= new Intent(context, SplashActivity.class);
        // The CustomOptions extra is therefore always present; a null argument sends a new default
        // CustomOptions.
        intent.putExtra("CustomOptions", options == null ? new CustomOptions() : options);
        return intent;
    }
    
    @KeepBasicPlugin
    public static boolean deviceSupportsRentatixSDK(Context context) {
        return RentatixSdk.isSupported(context);
    }
    
    @KeepBasicPlugin
    public static void startRentatixPreload(Context context, Intent intent, RentatixSetupCallback runtimeCallback) {
        // new Handler() binds to the calling thread's Looper, so the caller needs a thread that
        // has one; the task runs after this method returns.
        new Handler().post(new RentatixLoadTask(context, runtimeCallback, intent));
    }
    
    private static void configureTwitter(Context context, TwitterSettings twitterSettings) {
        TwitterHelper twitterHelper = new TwitterHelper(context);
        twitterHelper.saveConsumerCredentials(twitterSettings.consumerKey, twitterSettings.consumerSecret, twitterSettings.callbackUrl);
        // Access credentials are saved only when the token and secret are both non-null. The clear
        // step runs afterwards, so it wins when both apply.
        if (twitterSettings.getAccessToken() != null && twitterSettings.getAccessTokenSecret() != null) {
            twitterHelper.saveAccessCredentials(twitterSettings.getAccessToken(), twitterSettings.getAccessTokenSecret());
        }
        if (twitterSettings.shouldClearAccessCredentials()) {
            twitterHelper.clearAccessCredentials();
        }
    }
}
