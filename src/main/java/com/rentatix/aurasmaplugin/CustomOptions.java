/*
 * Holds the host app's feature switches and resource choices in two arrays, each indexed by the
 * ordinal of an EnableableOption or a CustomisableResource. It travels between activities as a
 * Parcelable, where writeToParcel and the Parcel constructor handle both arrays in the same order.
 * It persists in its own preferences file through save, load and clear. Preference keys are the
 * enum constant names, so saved values follow names, while parcelled values follow ordinals and
 * need both sides to have the same constants in the same order.
 */
package com.rentatix.aurasmaplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

/** The host app's choice of features and resources; a resource id of 0 keeps the default and -1 hides it. */
public final class CustomOptions implements Parcelable {

    public static final Parcelable.Creator CREATOR = new CustomOptionsCreator();

    private static final String PREFERENCES_NAME = "RentatixCustomOptions";

    /**
     * Sized from values(), so adding an enum constant grows the arrays; every slot not set below
     * starts false or 0.
     */
    private final boolean[] enabled = new boolean[EnableableOption.values().length];
    private final int[] resourceIds = new int[CustomisableResource.values().length];

    public CustomOptions() {
        // Six of the nine options start on; audioDetection, geographicDetection and fullscreenUI
        // stay false, and every resource id stays 0, meaning keep the default.
        enabled[EnableableOption.preDownloadOverlayData.ordinal()] = true;
        enabled[EnableableOption.visualDetection.ordinal()] = true;
        enabled[EnableableOption.codeDetection.ordinal()] = true;
        enabled[EnableableOption.scanningAnimation.ordinal()] = true;
        enabled[EnableableOption.cloudMatch.ordinal()] = true;
        enabled[EnableableOption.braces.ordinal()] = true;
    }

    /**
     * Reads into the already-sized fields, booleans first and ints second, matching the order
     * writeToParcel uses.
     */
    CustomOptions(Parcel source) {
        source.readBooleanArray(enabled);
        source.readIntArray(resourceIds);
    }

    public void setEnabled(EnableableOption option, boolean enable) {
        enabled[option.ordinal()] = enable;
    }

    boolean isEnabled(EnableableOption option) {
        return enabled[option.ordinal()];
    }

    public void setResourceId(CustomisableResource resource, int resourceId) {
        resourceIds[resource.ordinal()] = resourceId;
    }

    public int getResourceId(CustomisableResource resource) {
        return resourceIds[resource.ordinal()];
    }

    void save(Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        for (EnableableOption option : EnableableOption.values()) {
            editor.putBoolean(option.name(), isEnabled(option));
        }
        for (CustomisableResource resource : CustomisableResource.values()) {
            editor.putInt(resource.name(), getResourceId(resource));
        }
        // apply returns at once and writes the file in the background.
        editor.apply();
    }

    /** The options last saved, or the defaults when none are. */
    static CustomOptions load(Context context) {
        SharedPreferences prefs = preferences(context);
        CustomOptions options = new CustomOptions();
        for (EnableableOption option : EnableableOption.values()) {
            // A key never saved falls back to the constructor default, so an unsaved option reads
            // the same as in a fresh CustomOptions.
            options.setEnabled(option, prefs.getBoolean(option.name(), options.isEnabled(option)));
        }
        for (CustomisableResource resource : CustomisableResource.values()) {
            // A missing resource key falls back to 0, the keep-default value.
            options.setResourceId(resource, prefs.getInt(resource.name(), 0));
        }
        return options;
    }

    static void clear(Context context) {
        // Removes every saved key, so the next load returns exactly the constructor defaults.
        preferences(context).edit().clear().apply();
    }

    private static SharedPreferences preferences(Context context) {
        // save, load and clear all go through this one file name, so they see the same keys.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(enabled);
        dest.writeIntArray(resourceIds);
    }
}
