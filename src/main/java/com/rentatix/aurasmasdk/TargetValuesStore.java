package com.rentatix.aurasmasdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentatix.aurasmasdk.annotations.KeepFullSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@KeepFullSDK
public final class TargetValuesStore {
	private static Map<RentatixContext, TargetValuesStore> contextTargets = new HashMap<>();

    /**
     * One preferences file per client, named "RentatixSDK_" plus the client name, private to the
     * app.
     */
    private static SharedPreferences preferences(RentatixContext context) {
        String identifier = "RentatixSDK_" + context.getClientName();
        return context.getContext().getSharedPreferences(identifier, Context.MODE_PRIVATE);
    }

    /**
     * @return The stored target values, or null if none are stored
     * or they cannot be parsed.
     */
    static JSONObject loadTargetValues(RentatixContext context) {
        String targetsString = preferences(context).getString("TargetValues", null);
        JSONObject targetValues = null;
        if (null != targetsString) {
            // A malformed value is dropped without a throw, so callers cannot tell it from a
            // missing one.
            try {
                targetValues = new JSONObject(targetsString);
            } catch (JSONException e) {
            }
        }
        return targetValues;
    }
}
