/*
 * Lazily builds one process-wide RentatixContext from licence values stored in the package-named
 * preferences, and runs the plugin's startup sequence on top of it. saveLicenceConfig writes those
 * values, passing one through SecretCipher, and readLicenceConfig reads them back on first access.
 * getOrCreateWrapper then creates the context, wraps it and tags its HTTP user agent.
 * getRentatixContext adds a licence check on each call, and startup maps its failures to plugin
 * error types before authenticating and cleaning old data. The static holder is only touched
 * inside synchronized static methods.
 */
package com.rentatix.aurasmaplugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentatix.rentatix4.util.AuthHelper;
import com.rentatix.rentatix4.util.SecretCipher;
import com.rentatix.aurasmaplugin.errors.RentatixPluginErrorType;
import com.rentatix.aurasmaplugin.errors.RentatixPluginException;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.RentatixSdk;
import com.rentatix.aurasmasdk.DetectionSettings;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.skinned.templateapp4.R;

/**
 * Wrapper holding the Rentatix Context, which may have complicated setup.
 */
public final class RentatixContextHolder {

    private static final Logger LOG = new Logger("RentatixContextHolder");

    /**
     * Only the first successful call builds the context; if createContext throws, holder stays
     * null and the next call tries again.
     */
    private static synchronized RentatixContextWrapper getOrCreateWrapper(Context context) throws RentatixException {
        if (holder == null) {
            LicenceKeyConfig licenceKeyConfig = readLicenceConfig(context);

            final RentatixContext rentatixContext = RentatixSdk.createContext(
                    context.getApplicationContext(),
                    licenceKeyConfig.licenceKeyId,
                    licenceKeyConfig.applicationKey,
                    licenceKeyConfig.suburbanCookie,
                    licenceKeyConfig.keyWriter);
            holder = new RentatixContextWrapper(rentatixContext);

            // Runs only at creation time; the suffix is the plugin name and version resource
            // strings joined by a slash, as in name/version.
            holder.rentatixContext.getHttpClient().setUserAgentSuffix(
                    context.getString(R.string.rentatix_plugin_name) + "/" +
                            context.getString(R.string.rentatix_plugin_version));
        }

        return holder;
    }

    private static RentatixContextWrapper holder;

    public static synchronized RentatixContext getRentatixContext(Context context) throws RentatixException {
        final RentatixContextWrapper wrapper = getOrCreateWrapper(context);

        // Check the options
        if (!wrapper.rentatixContext.isSensorsEnabled()) {
            CustomOptions customOptions = CustomOptions.load(context);
            if (customOptions.getResourceId(CustomisableResource.watermarkImage) != 0) {
                throw new RentatixException(
                        "You do not have permission to change the watermark with your licence key.",
                        null, RentatixErrorType.INVALID_KEY_CREDENTIALS);
            }
        }
        
        return wrapper.rentatixContext;
    }
    
    private static LicenceKeyConfig readLicenceConfig(Context context) throws RentatixException {
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
            context.getApplicationContext().getPackageName(), 0);
        // Missing entries fall back to id 0 and a placeholder application key; the third value
        // goes through SecretCipher.decrypt, receiving null when nothing was stored.
        return new LicenceKeyConfig(
                prefs.getInt("AURLicenceKeyId", 0),
                prefs.getString("AURPluginApplicationKey", "Failed to get application"),
                SecretCipher.decrypt(prefs.getString("suburbanCookieCollective", null)),
                DetectionSettings.load(prefs));
    }

    /**
     * Sets up the Rentatix context, authenticates and cleans up old data.
     * @param context  application context to access preferences, resources
     * @param callback instance notified of authentication status
     * @throws RentatixPluginException if an error occurs during initialisation
     */
    static void startup(Context context, RentatixSetupCallback callback) throws RentatixPluginException {

        // Trigger setup before continuing
        try {
            // Called only for its side effect of creating and checking the context; the returned
            // value is dropped.
            RentatixContextHolder.getRentatixContext(context);
        } catch (RentatixException e) {
            LOG.error("Exception in startup: " + e.getErrorType().toString(), e);
            RentatixPluginErrorType errorType;
            // Collapses the SDK's finer error types into plugin categories; for example,
            // CANNOT_SET_PREVIEW_DISPLAY becomes RENTATIX_SETUP_FAILED_CAMERA, and any type not
            // listed becomes RENTATIX_CANNOT_CREATE_CONTEXT.
            switch(e.getErrorType()) {
                case CANNOT_OPEN_CAMERA:
                case NO_VALID_PREVIEW_SIZES:
                case CAMERA_WILL_NOT_ACCEPT_PREVIEW_SIZE:
                case CANNOT_SET_PREVIEW_DISPLAY:
                case CAMERA_PARAMETER_EXCEPTION:
                    errorType = RentatixPluginErrorType.RENTATIX_SETUP_FAILED_CAMERA;
                    break;
                case LICENCE_KEY_EXCEPTION:
                case CANNOT_FIND_LICENCE_KEY_RESOURCE:
                case KEY_IO_EXCEPTION:
                case INVALID_KEY_CREDENTIALS:
                    errorType = RentatixPluginErrorType.RENTATIX_SETUP_FAILED_LICENCE_KEY;
                    break;
                case RENTATIX_NOT_SUPPORTED:
                    errorType = RentatixPluginErrorType.RENTATIX_NOT_SUPPORTED;
                    break;
                default:
                    errorType = RentatixPluginErrorType.RENTATIX_CANNOT_CREATE_CONTEXT;
            }
            throw new RentatixPluginException(context, e, errorType);
        }

        // Authenticate
        AuthHelper.authenticate(context, callback);

        // Cleanup runs only after the context exists and authentication has been started; a
        // context failure above skips it.
        DataCleanup.cleanUpOldData(context);
        DataCleanup.cleanUpFiles(context);
    }

     /**
      * Counterpart of readLicenceConfig, using the same keys. The values only affect a context not
      * yet created, because getOrCreateWrapper reads them just once.
      */
     static void saveLicenceConfig(Context context, int licenceKeyId, String applicationKey, String suburbanCookie, DetectionSettings detectionSettings) throws RentatixPluginException {
         SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
             context.getApplicationContext().getPackageName(), 0);
         SharedPreferences.Editor editor = prefs.edit();
         editor.putInt("AURLicenceKeyId", licenceKeyId);
         editor.putString("AURPluginApplicationKey", applicationKey);
         editor.putString("suburbanCookieCollective", SecretCipher.encrypt(context, suburbanCookie));
         detectionSettings.saveTo(editor);
         editor.apply();
     }
}
