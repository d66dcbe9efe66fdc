package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.annotations.Keep;
import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.util.BaseModel;
import com.rentatix.aurasmasdk.util.Logger;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Action class specifies a way of a user interacting with the augmentation.
 * <p>
 * An Action describes a way for the user to interact with an Augmentation, like having the browser
 * open when the Augmentation is touched. The {@link #type} field determines which action to take.
 * The {@link #value} field gives more information on what url to open, or more information on the
 * video to embed, etc.
 */
public final class Action extends BaseModel implements Serializable
{
	/**
	 * Changing this value stops existing serialized Action data from deserializing.
	 */
	public static final long serialVersionUID = 9837535000001L;

	private static final Logger LOG = new Logger("Action");

	/**
	 * Enum describing the different gestures that can be used.
	 */
	private ActionTrigger trigger;

	/**
	 * Trigger details. For example, could contain phone number for call trigger
	 */
	private String triggerValue;
	/** The way to interact with the augmentation. */
	private ActionType type;
	/**
	 * The conditional value passed before the action, like a URL or phone number.
	 */
	private String value;

	/**
	 * C'tor.
	 * 
	 * 
	 * @param type
	 *            The type of the link.
	 * @param value
	 *            The conditional value passed before the action, like a URL or phone number.
     * @param trigger
     *            {@link ActionTrigger} for this link.
     * @param triggerValue
     *            Trigger details. For example, could contain phone number for call trigger
     *          
	 */
	public Action(ActionType type, String value, ActionTrigger trigger, String triggerValue)
	{
		this.type = type;
		this.value = value;
		this.trigger = trigger;
		this.triggerValue = triggerValue;
	}

	/**
	 * C'tor for JSON.
	 * 
	 * @param trigger
	 *            The branch of named events to watch for
	 * @param value
	 *            The conditional value passed before the action, like a URL or phone number.
	 * @param type
	 *            The type of the link.
	 * @param triggerValue 
	 * 		      Trigger details. For example, could contain phone number for call trigger
	 */
	@JsonCreator
	public Action(@JsonProperty("trigger") String trigger,
			@JsonProperty("value") String value,
			@JsonProperty("type") String type,
			@JsonProperty("triggerValue") String triggerValue)
	{
		// The JSON gives the type as a string, and ActionType.getActionType maps it to the enum.
		// The trigger is converted the same way below.
		this.type = ActionType.getActionType(type);
		this.value = value;

		// Determine the trigger
		this.trigger = ActionTrigger.getActionTrigger(trigger);
		// Actions built from JSON never hold a null triggerValue. The other constructor stores
		// whatever it is given, including null.
		this.triggerValue = (triggerValue == null) ? "" : triggerValue;
	}

	/**
	 * Performs parsing on an action list.
	 * 
	 * @param value
	 *            The value portion of a (linkActionList) link - a JSON string list of objects
	 * @return A list of ActionTypeValuePair objects in the order of the list, or null if the
	 *         JSON could not be parsed
	 */
	@Keep
	public static ActionTypeValuePair[] getSubActions(String value)
	{
		// The result stays null, not an empty array, when parsing fails. The input "[]" gives an
		// empty array.
		ActionTypeValuePair[] subActionPairs = null;

		// Parse as JSONObject
		try
		{
			JSONArray actionList = new JSONArray(value);
			// The array is sized from the JSON list so that entry i keeps its position in the
			// list.
			subActionPairs = new ActionTypeValuePair[actionList.length()];

			for (int i = 0; i < actionList.length(); i++)
			{
				JSONObject action = actionList.getJSONObject(i);

				// getString throws if "type" or "value" is missing or is not a string. A single
				// bad entry then discards the whole result.
				ActionType type = ActionType.getActionType(action.getString("type"));
				String actionValue = action.getString("value");

				subActionPairs[i] = new ActionTypeValuePair(type, actionValue);
			}
		}
		catch (JSONException e)
		{
			LOG.warn("JSon error getting subactions", e);
			// Entries that were already parsed are dropped, so callers see either a complete array
			// or null.
			subActionPairs = null;
		}

		return subActionPairs;
	}

	/**
	 * A simple tuple class for getSubActions.
	 */
	@KeepFullSDK
	@Keep
	public final static class ActionTypeValuePair
	{
		/**
		 * The action type.
		 */
		final public ActionType type;
		/**
		 * The value belonging to the action type.
		 */
		final public String value;

		/** @param type
		 *            Action type
		 * @param value
		 *            The value belonging to the action type. */
		public ActionTypeValuePair(ActionType type, String value)
		{
			this.type = type;
			this.value = value;
		}

	}
}
