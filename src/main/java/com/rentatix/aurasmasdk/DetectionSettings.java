package com.rentatix.aurasmasdk;

import android.content.SharedPreferences;

import com.rentatix.aurasmasdk.annotations.KeepBasicSDK;

/**
 * Settings to control how detection works and what data is preloaded. Call enable or disable 
 * methods to change the default behavior.  The defaults are:
 * <ul>
 *   <li><b>Pre-Downloading:</b>  Enabled.</li>
 *   <li><b>Visual Detection:</b>  Enabled.</li>
 *   <li><b>Code Detection:</b>  Enabled.</li>
 *   <li><b>Audio Detection:</b>  Disabled.</li>
 *   <li><b>Geo Detection:</b>  Disabled.</li>
 * </ul>
 */
@KeepBasicSDK
public final class DetectionSettings {
    
    /**
     * Stored as a "disabled" flag so the false default means pre-downloading is on.
     */
    private boolean preDownloadDisabled;

    /**
     * Visual and code detection default to on; audio and geo default to off.
     */
    private boolean visualDetectionEnabled = true;

    private boolean codeDetectionEnabled = true;

    private boolean audioDetectionEnabled;

    private boolean geoDetectionEnabled;

    private volatile boolean synced;

    /**
     * Disables pre-downloading.
     */
    @KeepBasicSDK
    public void disablePreDownload() {
        // No method turns a setting back; a new instance or load() is the only way back to the
        // defaults.
        preDownloadDisabled = true;
    }
    
    /**
     * Returns whether or not pre-downloading is off.
     * @return
     */
    @KeepBasicSDK
    public boolean isPreDownloadDisabled() {
        return preDownloadDisabled;
    }

    /**
     * Whether a sync has applied and stored its results in this process.
     */
    public boolean hasSynced() {
        return synced;
    }

    void setSynced() {
        synced = true;
    }
    
    /**
     * Disables visual detection.
     */
    @KeepBasicSDK
    public void disableVisualDetection() {
        this.visualDetectionEnabled = false;
    }

    /**
     * Returns whether or not visual detection is on.
     * @return
     */
    @KeepBasicSDK
    public boolean isVisualDetectionEnabled() {
        return visualDetectionEnabled;
    }

    @KeepBasicSDK
    public void disableCodeDetection() {
        this.codeDetectionEnabled = false;
    }

    @KeepBasicSDK
    public boolean isCodeDetectionEnabled() {
        return codeDetectionEnabled;
    }
    
    /**
     * Enables audio detection.
     */
    public void enableAudioDetection() {
        this.audioDetectionEnabled = true;
    }

    /**
     * Returns whether or not audio detection is on.
     */
    public boolean isAudioDetectionEnabled() {
        return audioDetectionEnabled;
    }

    /**
     * Turns on geo detection.
     */
    @KeepBasicSDK
    public void enableGeoDetection() {
        this.geoDetectionEnabled = true;
    }

    @KeepBasicSDK
    public boolean isGeoDetectionEnabled() {
        return this.geoDetectionEnabled;
    }

    /**
     * Saves detection settings to the given shared preferences editor.
     */
    public void saveTo(SharedPreferences.Editor preferencesEditor) {
        // Only stages the values; the caller must commit() or apply() the editor for them to
        // persist. These keys must match the ones read in load().
        preferencesEditor.putBoolean("disablePreDownloadingOverlayData", preDownloadDisabled);
        preferencesEditor.putBoolean("useVisualDetection", this.visualDetectionEnabled);
        preferencesEditor.putBoolean("useCodeDetection", this.codeDetectionEnabled);
        preferencesEditor.putBoolean("useAudioDetection", this.audioDetectionEnabled);
        preferencesEditor.putBoolean("useGeoDetection", this.geoDetectionEnabled);
    }

    /**
     * Loads detection settings from shared preferences.
     */
    public static DetectionSettings load(SharedPreferences preferences) {
        // Starts from the defaults and applies only stored values that differ from them. Each
        // getBoolean default equals the field default, so a missing key leaves that setting
        // unchanged.
        DetectionSettings detectionSettings = new DetectionSettings();
        if (preferences.getBoolean("disablePreDownloadingOverlayData", false)) {
            detectionSettings.disablePreDownload();           
        }
        if (!preferences.getBoolean("useVisualDetection", true)) {
            detectionSettings.disableVisualDetection();
        }
        if (!preferences.getBoolean("useCodeDetection", true)) {
            detectionSettings.disableCodeDetection();
        }
        if (preferences.getBoolean("useAudioDetection", false)) {
            detectionSettings.enableAudioDetection();
        }
        if (preferences.getBoolean("useGeoDetection", false)) {
            detectionSettings.enableGeoDetection();
        }

        return detectionSettings;
    }
}
