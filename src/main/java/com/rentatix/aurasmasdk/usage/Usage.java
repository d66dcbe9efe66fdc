/*
 * A persisted usage event, stored in the ORMLite "usages" table and turned into the JSON sent to
 * the server. The public constructor captures the event fields, the current time in whole seconds
 * and an optional location. toJson builds the upload object from the stored fields, including the
 * database-assigned id.
 */
package com.rentatix.aurasmasdk.usage;

import android.location.Location;

import com.rentatix.aurasmasdk.RentatixSdk;
import com.rentatix.aurasmasdk.annotations.Keep;
import com.rentatix.aurasmasdk.util.Logger;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName="usages")
public class Usage {
    private static final Logger LOG = new Logger("Usages");

    /**
     * Assigned by the database when the row is created; it is 0 until then and becomes the eventId
     * string in toJson.
     */
    @DatabaseField(
        generatedId = true
    )
    @Keep
    private int id;

    @DatabaseField(
        index = true
    )
    @Keep
    private int eventType;

    @DatabaseField
    @Keep
    private String eventData;

    @DatabaseField
    @Keep
    private double eventTime;

    @DatabaseField
    @Keep
    private String userName;

    @DatabaseField
    @Keep
    private String userId;

    @DatabaseField
    @Keep
    private boolean hasLocation;

    @DatabaseField
    @Keep
    private double latitude;

    @DatabaseField
    @Keep
    private double longitude;

    protected Usage() {
        // All persisted classes must define a no-arg constructor with at least package visibility
    }

    public Usage(int eventType, String eventData, String userName, String userId, Location location) {
        this.eventType = eventType;

        // Null data becomes "{}", so toJson's parse succeeds for it.
        if (eventData == null) {
            this.eventData = new JSONObject().toString();
        } else {
            this.eventData = eventData;
        }

        // Seconds since the epoch, truncated by integer division: 12,345 ms gives 12, stored as
        // 12.0.
        Long eventTime = Long.valueOf(Calendar.getInstance().getTimeInMillis() / 1000L);
        this.eventTime = eventTime.doubleValue();
        this.userName = userName;
        this.userId = userId;
        // Without a location, hasLocation is false and both coordinates are stored as 0.0; toJson
        // then leaves them out.
        this.hasLocation = location != null;
        this.latitude = location != null?location.getLatitude():0.0D;
        this.longitude = location != null?location.getLongitude():0.0D;
    }

    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();

        try {
            // Parsing the stored text nests the event data as an object rather than a string. If
            // the text is not a JSON object, the exception is thrown before any put, and the empty
            // object is returned after logging.
            JSONObject eventJson = new JSONObject(this.eventData);
            // The id, event type and coordinates are sent as strings, and the timestamp as a
            // number.
            obj.put("eventId", String.valueOf(this.id));
            obj.put("timestamp", this.eventTime);
            obj.put("eventData", eventJson);
            obj.put("eventType", Integer.toString(this.eventType));
            obj.put("userName", this.userName);
            obj.put("userId", this.userId);
            if (this.hasLocation) {
                obj.put("latitude", Double.toString(this.latitude));
                obj.put("longitude", Double.toString(this.longitude));
            }

            obj.put("version", RentatixSdk.version().toString());
        } catch (JSONException ex) {
            LOG.error("Error creating JSON object:", ex, new Object[0]);
        }

        return obj;
    }
}
