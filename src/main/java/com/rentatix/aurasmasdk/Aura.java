package com.rentatix.aurasmasdk;

import com.rentatix.rentatix4.organiser.AuraLoadCallback;
import com.rentatix.aurasmasdk.annotations.Keep;
import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.util.BaseModel;
import com.rentatix.aurasmasdk.util.LatLong;
import com.rentatix.aurasmasdk.util.Logger;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.util.Date;

/**
 * Unit class of content, associated with a trigger.
 */
@DatabaseTable(tableName = "auras")
public final class Aura extends BaseModel
{

	/** Column Name for the ID field */
	public static final String ID_COLUMN_NAME = "id";
	/** Column Name for the ExpireTime field */
	public static final String EXPIRE_TIME_COLUMN_NAME = "expireTime";
	/** The log. */
	private static final Logger LOG = new Logger("Aura");

	/** The unique identifier of the Aura. */
	@DatabaseField(id = true, columnName = ID_COLUMN_NAME)
	@Keep
	private String id;
	/**
	* The revision of the aura.
	*/
	@DatabaseField(dataType = DataType.STRING, index = true)
	@Keep
	private String rev;
	/** The date this aura was created. */
	@DatabaseField(dataType = DataType.DATE_LONG)
	@Keep
	private Date creationTime;
	/** The identifier of the trigger this aura is linked to. */
	@DatabaseField(dataType = DataType.STRING)
	@Keep
	private String triggerId;
	/** The name of the aura. */
	@DatabaseField(dataType = DataType.STRING)
	@Keep
	private String name;
	/** The unique identifier of the channel this aura is under. */
	@DatabaseField(dataType = DataType.STRING)
	@Keep
	private String channelId;
	/** The date this aura was updated. */
	@DatabaseField(dataType = DataType.DATE_LONG)
	@Keep
	private Date updateTime;
	/** The date this aura expires. */
	@DatabaseField(dataType = DataType.DATE_LONG, columnName = EXPIRE_TIME_COLUMN_NAME)
	@Keep
	private Date expireTime;
	/** True if the user should be prompted to rate after using the aura. False otherwise. */
	@DatabaseField(dataType = DataType.BOOLEAN)
	@Keep
	private boolean ratingPrompt;
	/** TrackingInfo for the aura. **/
	private TrackingInfo trackingInfo; //serialised separately
	/** The LatLong of the Aura. */
	private LatLong location; //serialised separately
	/** This aura's priority. */
	@DatabaseField(dataType = DataType.INTEGER)
	@Keep
	private int priority;
	/** The list of links in this Aura. Cached copy of linksBlob **/
	private Link[] links; //serialised separately
	/** The same array of links, but serialized into a byte array. **/
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	@Keep
	private byte[] linksBlob;
	/** The same LatLong, but serialized into a byte array. **/
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	@Keep
	private byte[] locationBlob;
	/** Tracking Info, serialised separately **/
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	@Keep
	private byte[] trackingInfoBlob;
	/** The unique identifier of the viewport to use for this aura (if any). */
	@DatabaseField(dataType = DataType.STRING)
	@Keep
	private String viewportId;

	/**
	 * Empty constructor used by ORMLite.
	 */
	protected Aura()
	{
		// Do nothing - used by ormlite
	}

	/**
	 * C'tor.
	 * 
	 * @param triggerId
	 *            The identifier of the trigger this aura is linked to.
	 * @param links
	 *            The list of links in this Aura.
	 * @param trackGroup
	 *            trackGroup, for use in TrackingInfo
	 * @param priority
	 *            This aura's priority.
	 */
	public Aura(String id,
		String rev,
		String triggerId,
		Link[] links,
		String trackGroup,
		int priority)
	{
		this.id = id;
		this.rev = rev;
		this.triggerId = triggerId;
		this.links = links;
		this.trackingInfo = new TrackingInfo(trackGroup, null);
		// In-memory expiry is one hour ahead: 3600000 ms = 60 * 60 * 1000.
		this.expireTime = new Date(
			System.currentTimeMillis() + 3600000L);

		try
		{
			// Only the blob fields are database columns. links and trackingInfo survive a database
			// round trip only through these blobs.
			this.linksBlob = AuraLoadCallback.serialize(links);
			this.trackingInfoBlob = AuraLoadCallback.serialize(this.trackingInfo);
		}
		catch (IOException e)
		{
			// Every blob is cleared, even one that serialized successfully. The cached links stay
			// usable in memory but would not be persisted.
			LOG.warn("Serialization to a blob failed.");
			this.linksBlob = null;
			this.trackingInfoBlob = null;
		}

		this.priority = priority;
	}

	/**
	 * C'tor for jackson deserializer.
	 * 
	 * @param id
	 *            The unique identifier of the aura.
	 * @param rev
	 *            The revision of the aura
	 * @param channelId
	 *            The unique identifier of the channel this aura is under.
	 * @param created
	 *            The date this aura was created.
	 * @param name
	 *            The name of the aura.
	 * @param triggerId
	 *            The identifier of the trigger this aura is linked to.
	 * @param updated
	 *            The date this aura was updated.
	 * @param ratingPrompt
	 *            True if the user should be prompted to rate after using the aura. False otherwise.
	 * @param trackGroup
	 *            trackGroup, for use in TrackingInfo
	 * @param trackWeight
	 *            trackWeight, for use in TrackingInfo
	 * @param latitude
	 *            The latitude of the aura.
	 * @param longitude
	 *            The longitude of the aura.
	 * @param priority
	 *            This aura's priority - may be <b>null</b>, in which case default priority used.
	 * @param links
	 *            The list of links in this Aura.
	 * @param viewportId
	 *            The identifier of the viewport to use for this aura
	 */
	@JsonCreator
	public Aura(@JsonProperty("id") String id,
		@JsonProperty("rev") String rev,
		@JsonProperty("channelId") String channelId,
		@JsonProperty("creationTime") long created,
		@JsonProperty("name") String name,
		@JsonProperty("triggerId") String triggerId,
		@JsonProperty("updateTime") long updated,
		@JsonProperty("ratingPrompt") boolean ratingPrompt,
		@JsonProperty("trackGroup") String trackGroup,
		@JsonProperty("trackWeight") Integer trackWeight,
		@JsonProperty("latitude") Double latitude,
		@JsonProperty("longitude") Double longitude,
		@JsonProperty("priority") Integer priority,
		@JsonProperty("links") Link[] links,
		@JsonProperty("viewport") String viewportId)
	{

		this.id = id;
		this.rev = rev;
		this.creationTime = new Date(created);
		this.triggerId = triggerId;
		this.name = name;
		this.channelId = channelId;
		this.updateTime = new Date(updated);
		// In-memory expiry is one hour ahead, as in the other constructor, and has nothing to do
		// with creationTime or updateTime.
		this.expireTime = new Date(
			System.currentTimeMillis() + 3600000L);
		this.ratingPrompt = ratingPrompt;

		//if trackGroup not supplied, supply track group as trigger ID
		this.trackingInfo = new TrackingInfo(
			(trackGroup != null) ? trackGroup : triggerId, trackWeight);

		// A location is set only when both coordinates are present. A lone latitude or longitude
		// is ignored.
		if (latitude != null && longitude != null)
		{
			this.location = new LatLong(latitude, longitude);
		}

		// 50 is the default priority used when the JSON has none.
		this.priority = priority == null ? 50 : priority;

		this.links = links;

		try
		{
			// All three blobs are cleared together on failure, the same as in the other
			// constructor.
			this.linksBlob = AuraLoadCallback.serialize(links);
			this.locationBlob = AuraLoadCallback.serialize(this.location);
			this.trackingInfoBlob = AuraLoadCallback.serialize(this.trackingInfo);
		}
		catch (IOException e)
		{
			LOG.warn("Serialization to a blob failed.");
			this.linksBlob = null;
			this.locationBlob = null;
			this.trackingInfoBlob = null;
		}

		this.viewportId = viewportId;
	}

	/**
	 * Retrieves the id of this Aura.
	 * 
	 * @return The unique id of this Aura.
	 */
	@KeepFullSDK
	public final String getId()
	{
		return id;
	}

	/**
	 * Retrieves revision string of this Aura.
	 * 
	 * @return The rev of this Aura.
	 */
	@KeepFullSDK
	public final String getRev()
	{
		return rev;
	}

	/**
	 * Returns the date the aura will expire.
	 * 
	 * @return The time at which the in-memory version of this aura expires.
	 */
	public final Date getExpireTime()
	{
		return expireTime;
	}

	/** Renews the expire time so that the Aura can be used for another hour. */
	public final void renewExpireTime()
	{
		// Always one hour from now, even if the aura has already expired.
		this.expireTime = new Date(
			System.currentTimeMillis() + 3600000L);
	}

    /**
     * Gets the list of links in this Aura, deserializing the blob while no links are cached.
     *
     * @return The list of links in this Aura.
     */
	public final Link[] getLinks()
	{
		Link[] links = null;
		// The cached array is used first. An aura loaded through the empty ORMLite constructor has
		// no cached links, so the blob is read on the first call and the result is cached.
		if (this.links != null)
		{
			links = this.links;
		}
		else if (this.linksBlob != null)
		{
			try
			{
				this.links = (Link[]) AuraLoadCallback.deserialize(this.linksBlob);
			}
			catch (IOException e)
			{
				LOG.warn("Link deserialization failed.", e);
				// On failure the cache stays null, so the next call tries to deserialize again,
				// and null is returned for now.
				this.links = null;
			}
			catch (ClassNotFoundException e)
			{
				LOG.warn("Link deserialization failed.", e);
				this.links = null;
			}
			links = this.links;
		}
		return links;
	}

	/**
	 * @return The unique identifier of the channel this aura is under.
	 */
	@KeepFullSDK
	public final String getChannelId()
	{
		return channelId;
	}

	/**
	* @return The name of the aura.
	 */
	@KeepFullSDK
	public final String getName()
	{
		return name;
	}

	/**
	 * @return The identifier of the trigger this aura is linked to.
	 */
	@KeepFullSDK
	public final String getTriggerId()
	{
		return triggerId;
	}

	/**
	 * Sets the time at which this aura is considered expired.
	 *
	 * @param expireTime
	 *            The new time at which to consider the Aura expired.
	 */
	public final void setExpireTime(Date expireTime)
	{
		this.expireTime = expireTime;
	}


	@Override
	public final String toString()
	{
		String linkString = "";
		// Going through getLinks means toString may deserialize the blob and fill the links cache.
		Link[] linkArray = getLinks();
		if (linkArray != null)
		{
			for (Link link : linkArray)
			{
				linkString += link.toString();
			}
		}
		return getClass().toString()
			+ " {\n id: " + id
			+ "\n rev: " + rev
			+ "\n creationTime: " + creationTime
			+ "\n updateTime: " + updateTime
			+ "\n expireTime: " + expireTime
			+ "\n links: {" + linkString + "}"
			+ "\n channelId: " + channelId
			+ "\n location: " + location
			+ "\n name: " + name
			+ "\n triggerId: " + triggerId
			+ "\n viewportId:" + viewportId
			+ "\n ratingPrompt: " + ratingPrompt
			+ "\n priority: " + priority
			+ "\n trackingInfo: " + trackingInfo
			+ "\n}";
	}
}
