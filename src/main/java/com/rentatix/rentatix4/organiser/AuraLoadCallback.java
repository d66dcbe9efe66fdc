package com.rentatix.rentatix4.organiser;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.rentatix.rentatix4.util.RentatixContextProvider;
import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.ResultCallback;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.skinned.templateapp4.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Collection of utility methods used by supplied callback.
 * <p/>
 * It is a bridge between asynchronously-called callback methods and the UI thread.
 */
public final class AuraLoadCallback implements ResultCallback {
    final AuraPreviewDialog fragment;

    /**
     * Log-helper method for error scenario. If the exception contains extra info from {@see com.rentatix.aurasmasdk.errors.RentatixException}
     * we append this data to the log message to make this log more verbose.
     *
     * @param message   A short error message to identify the source.
     * @param exception The exception that occurred.
     */
    public static void logError(String tag, String message, Throwable exception) {
        // Only RentatixException carries an error type. It is appended straight after the message
        // with no separator, so callers end their messages with a colon.
        if (exception instanceof RentatixException) {
            Log.e(tag, message + ((RentatixException) exception).getErrorType(), exception);
        } else {
            Log.e(tag, message, exception);
        }
    }


    /**
     * Checks if the Android device is currently on WiFi or not.
     *
     * @param context Context used to look up the connectivity service.
     * @return True if the active network is WiFi.
     */
    public static boolean isOnWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // There is no active network when getActiveNetworkInfo() returns null, and that case
        // counts as not on WiFi.
        if (activeNetworkInfo != null) {
            // If network type is Wifi (TYPE_WIFI) return true.
            return activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }


        return false;
    }

    /**
     * Getter for the RentatixContext, meant to be used by every activity/fragment
     * needing it.
     *
     * @param activity : the activity that holds the RentatixContext.
     * @return The RentatixContext.
     */
    public static RentatixContext getRentatixContext(Activity activity) {
        // The result is null for a null activity and for one that does not implement
        // RentatixContextProvider. In the second case an error dialog is also shown, so callers get
        // null either way.
        RentatixContext ctx = null;
        if (activity != null) {
            if (activity instanceof RentatixContextProvider) {
                ctx = ((RentatixContextProvider) activity).getRentatixContext();
            } else {
                MessageDialogFragment.newInstance(R.string.rentatix_error, R.string.rentatix_startup_failed, true)
                        .show(activity.getFragmentManager(), "tag");
            }
        }
        return ctx;
    }

    /**
     * Converts the supplied object to serialised byte-array data.
     *
     * @param obj The object to convert.
     * @return Byte-array encoding of the object.
     * @throws java.io.IOException
     */
    public static byte[] serialize(Object obj) throws IOException {
        // A null object gives null, not an encoded null. deserialize() maps null back to null.
        if (obj == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(obj);
        return out.toByteArray();
    }

    /**
     * Converts the supplied serialised byte-array data back into an object.
     *
     * @param data Byte-array encoding of the object.
     * @return The object.
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        if (data == null)
            return null;
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ObjectInputStream is = new ObjectInputStream(in);
        // This reads back exactly the one object written by serialize(). Its class must be
        // loadable, or ClassNotFoundException is thrown.
        return is.readObject();
    }

	AuraLoadCallback(AuraPreviewDialog fragment) {
		this.fragment = fragment;
	}

    @Override
    public final void onResult(Object result, Throwable exception) {
        // This assumes getAura delivers an Aura.
        onAuraLoaded((Aura)result, exception);
    }

	/**
	 * getAura completion listener
	 * @param aura		The aura object with details.
	 * @param exception The error that occurred (if appropriate).
	 */
	private void onAuraLoaded(Aura aura, Throwable exception) {
		// On failure or detachment the error is logged and reported, and channelId and triggerId
		// keep their previous values.
		if (exception != null || fragment.getActivity() == null) {
			logError("ExploreAuraPreview", "getAura failed:", exception);
			AuraPreviewDialog.showErrorMessage(fragment, R.string.rentatix_serverError);
			return;
		}

        // Both fields are stored before any follow-up request. ExploreRefreshRunnable tests them
        // for null, and the click listeners read channelId later.
        fragment.channelId = aura.getChannelId();
        fragment.triggerId = aura.getTriggerId();

        // The info button is wired on the UI thread only when the channel bar is shown. It relies
        // on channelId being set above.
        if (fragment.showChannelBar) {
            fragment.fetchChannel(fragment.channelId);
            fragment.getActivity().runOnUiThread(new AuraInfoClickRunnable(this));
        }

        // The preview fetch runs whether or not the channel bar is shown.
        fragment.fetchPreview(fragment.triggerId);
	}
}
