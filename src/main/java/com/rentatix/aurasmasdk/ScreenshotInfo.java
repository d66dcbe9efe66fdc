/*
 * Carries the tags, categories and optional latitude/longitude pair of a screenshot, and passes
 * them between Android components as a Parcelable. The parcel starts with three presence flags,
 * followed by each non-null value in the same order; the Parcel constructor reads them back in
 * that order.
 */
package com.rentatix.aurasmasdk;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotInfo implements Parcelable {
    public static final Creator<ScreenshotInfo> CREATOR = new ScreenshotInfoCreator();

    private final List<String> tags;
    private final List<String> categories;
    private final double[] coordinates;

    public ScreenshotInfo(List<String> tags, List<String> categories, Location location) {
        this.tags = tags;
        this.categories = categories;
        // Stored as [latitude, longitude]; a null location leaves coordinates null.
        this.coordinates = location == null
                ? null
                : new double[] { location.getLatitude(), location.getLongitude() };
    }

    /**
     * Absent lists come back as empty lists, not null, so an instance written with null tags reads
     * back with an empty tag list. Absent coordinates come back as null.
     */
    public ScreenshotInfo(Parcel source) {
        boolean[] present = new boolean[3];
        source.readBooleanArray(present);
        
        ArrayList<String> tmpTags = new ArrayList<String>();
        if (present[0]) {
            source.readStringList(tmpTags);
        }
        tags = tmpTags;
        
        ArrayList<String> tmpCategories = new ArrayList<String>();
        if (present[1]) {
            source.readStringList(tmpCategories);
        }
        categories = tmpCategories;
        
        double[] tmpCoordinates = new double[2];
        if (present[2]) {
            // readDoubleArray fills the two-element array, which matches the two values the first
            // constructor stores.
            source.readDoubleArray(tmpCoordinates);
        }
        coordinates = !present[2] ? null : tmpCoordinates;
    }
    
    public final List<String> getTags() {
        return tags;
    }
    
    public final List<String> getCategories() {
        return categories;
    }
    
    public final double[] getCoordinates() {
        return coordinates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{
                tags != null,
                categories != null,
                coordinates != null, 
        });
        
        if (tags != null) {
            dest.writeStringList(tags);
        }
        
        if (categories != null) {
            dest.writeStringList(categories);
        }
        
        if (coordinates != null) {
            dest.writeDoubleArray(coordinates);
        }
    }
}
