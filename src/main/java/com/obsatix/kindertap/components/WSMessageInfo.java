/*
 * Wraps one web-socket message, held as a map, and answers typed questions about it. Both
 * non-default constructors end in initFromHashMap: the string form parses JSON first, while the
 * map form stores the given map directly. Each getter reads mapAllData again on every call. The
 * nested "data" map is reached through getDataMap, which the id, message, group, recipient and
 * event getters all use. When the map, a key or the expected value type is missing, the getters
 * fall back to ND, null, USER or false, so a message that failed to parse still answers every
 * getter without throwing.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.MessagingUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

public class WSMessageInfo implements Serializable {
	public enum Type {
		/** Not defined */
		ND,

		/** Messaging message*/
		MESSAGING;
	}

	public enum Subtype {
		/** Not defined */
		ND,

		MESSAGE_CHANGE,

		GROUP_CHANGE,

		GROUP_DELETE,

		TRANSCODE_PROGRESS;
	}

	/**
	 * Both fields stay null, so every getter returns its fallback value.
	 */
	public WSMessageInfo() {
		id = null;
		mapAllData = null;
	}

	// web socket data json string
	public WSMessageInfo(String strJsonMessage) {
		initFromJsonString(strJsonMessage);
	}

	// web socket data map
	public WSMessageInfo(HashMap<String, Object> mapAllData) {
		// The caller's map is stored by reference, so later changes to it show through every
		// getter.
		initFromHashMap(mapAllData);
	}

	/**
	 * Both fields are cleared first, so a JSONException leaves the object empty, and every getter
	 * then returns its fallback.
	 */
	private void initFromJsonString(String strJsonMessage) {
		this.id = null;
		this.mapAllData = null;

		try {
			// Nested objects must come out as HashMap, which the getters test for.
			HashMap<String, Object> mapAllData = JsonUtils.jsonToHashMap(new JSONObject(strJsonMessage));

			initFromHashMap(mapAllData);
		} catch (JSONException ex) {
			// parse error, print error in logcat
			ex.printStackTrace();
		}
	}

	private void initFromHashMap(HashMap<String, Object> mapAllData) {
		// Only a String top-level "id" is cached, so a numeric id such as 42 leaves the field
		// null.
		this.mapAllData = mapAllData;

		// an empty json string parses to null
		this.id = mapAllData != null && mapAllData.get("id") instanceof String ? (String)mapAllData.get("id") : null;
	}

	public HashMap<String, Object> getMapAllData() {
		return this.mapAllData;
	}

	/**
	 * The match ignores case, so "Messaging" and "MESSAGING" both give MESSAGING; any other
	 * string, a non-string or a missing key gives ND.
	 */
	public Type getType() {
		Type result;
		{
			String strValue = null;
			if (this.mapAllData != null && this.mapAllData.containsKey("type") && (this.mapAllData.get("type") instanceof String)) {
				strValue = (String) this.mapAllData.get("type");
			}

			if (strValue == null) {
				result = Type.ND;
			} else {
				if (strValue.equalsIgnoreCase("messaging")) {
					result = Type.MESSAGING;
				} else {
					result = Type.ND;
				}
			}
		}

		return result;
	}

	/**
	 * The hyphenated wire names map to the constants without regard to case: "Group-Delete" gives
	 * GROUP_DELETE, while "group_delete" falls through to ND.
	 */
	public Subtype getSubtype() {
		Subtype result;
		{
			String strValue = null;
			if (this.mapAllData != null && this.mapAllData.containsKey("subtype") && (this.mapAllData.get("subtype") instanceof String)) {
				strValue = (String) this.mapAllData.get("subtype");
			}

			if (strValue == null) {
				result = Subtype.ND;
			} else {
				if (strValue.equalsIgnoreCase("message-change")) {
					result = Subtype.MESSAGE_CHANGE;
				} else if (strValue.equalsIgnoreCase("group-change")) {
					result = Subtype.GROUP_CHANGE;
				} else if (strValue.equalsIgnoreCase("group-delete")) {
					result = Subtype.GROUP_DELETE;
				} else if (strValue.equalsIgnoreCase("transcode-progress")) {
					result = Subtype.TRANSCODE_PROGRESS;
				} else {
					result = Subtype.ND;
				}
			}
		}

		return result;
	}

	public String getAdult() {
		String result = null;
		{
			String strValue = null;
			if (this.mapAllData != null && this.mapAllData.containsKey("adult") && (this.mapAllData.get("adult") instanceof String)) {
				strValue = (String) this.mapAllData.get("adult");
			}

			if (strValue != null) {
				result = strValue;
			}
		}

		return result;
	}

	/**
	 * The nested map itself is returned, not a copy, so callers and the data getters share it. A
	 * "data" value of any type other than HashMap yields null.
	 */
	public HashMap<String, Object> getDataMap() {
		HashMap<String, Object> result = null;
		{
			HashMap<String, Object> mapValue = null;
			if (this.mapAllData != null && this.mapAllData.containsKey("data") && (this.mapAllData.get("data") instanceof HashMap)) {
				mapValue = (HashMap<String, Object>) this.mapAllData.get("data");
			}

			if (mapValue != null) {
				result = mapValue;
			}
		}

		return result;
	}

	/**
	 * Data id
	 * @return data id
	 */
	public String getDataId() {
		String result = null;
		{
			HashMap<String, Object> mapDataEntry = this.getDataMap();
			if (mapDataEntry != null) {
				String strValue = null;
				// This "id" sits inside "data" and is separate from the top-level id cached in the
				// field.
				if (mapDataEntry.containsKey("id") && (mapDataEntry.get("id") instanceof String)) {
					strValue = (String) mapDataEntry.get("id");
				}

				if (strValue != null) {
					result = strValue;
				}
			}
		}

		return result;
	}

	/**
	 * Message info
	 * @return message info
	 */
	public MessagingMessageInfo getMessage() {
		MessagingMessageInfo result = null;
		{
			HashMap<String, Object> mapDataEntry = this.getDataMap();
			if (mapDataEntry != null) {
				HashMap<String, Object> mapMessage = null;
				if (mapDataEntry.containsKey("message") && (mapDataEntry.get("message") instanceof HashMap)) {
					mapMessage = (HashMap<String, Object>) mapDataEntry.get("message");
				}

				if (mapMessage != null) {
					// A new MessagingMessageInfo is built on each call; nothing is cached between
					// calls.
					result = new MessagingMessageInfo(mapMessage);
				}
			}
		}

		return result;
	}

	/**
	 * Group info
	 * @return group info
	 */
	public MessagingGroupInfo getGroup() {
		MessagingGroupInfo result = null;
		{
			HashMap<String, Object> mapDataEntry = this.getDataMap();
			if (mapDataEntry != null) {
				HashMap<String, Object> mapGroup = null;
				if (mapDataEntry.containsKey("group") && (mapDataEntry.get("group") instanceof HashMap)) {
					mapGroup = (HashMap<String, Object>) mapDataEntry.get("group");
				}

				if (mapGroup != null) {
					// As in getMessage, a new wrapper is made on every call from the shared nested
					// map.
					result = new MessagingGroupInfo(mapGroup);
				}
			}
		}

		return result;
	}

	/**
	 * Get recipient from data map
	 * @return recipient
	 */
	public HashMap<String, Object> getRecipientMap() {
		HashMap<String, Object> result = null;
		{
			HashMap<String, Object> mapDataEntry = getDataMap();
			if (mapDataEntry != null) {
				HashMap<String, Object> mapRecipient = null;
				if (mapDataEntry.containsKey("recipient") && (mapDataEntry.get("recipient") instanceof HashMap)) {
					mapRecipient = (HashMap<String, Object>)mapDataEntry.get("recipient");
				}

				if (mapRecipient != null) {
					result = mapRecipient;
				}
			}
		}

		return result;
	}

	/**
	 * Get adult type
	 * @return adult type value
	 */
	public MessagingUtils.AdultType getMessagingAdultType() {
		// Only a recipient "type" equal to "admin", ignoring case, gives ADMIN. A missing
		// recipient, a missing type or any other string leaves USER.
		MessagingUtils.AdultType result = MessagingUtils.AdultType.USER;
		{
			HashMap<String, Object> mapRecipient = getRecipientMap();
			if (mapRecipient != null) {
				String strAdultType = null;
				if (mapRecipient.containsKey("type") && (mapRecipient.get("type") instanceof String)) {
					strAdultType = (String)mapRecipient.get("type");
				}

				if (strAdultType != null) {
					result = "admin".equalsIgnoreCase(strAdultType) ? MessagingUtils.AdultType.ADMIN : MessagingUtils.AdultType.USER;
				}
			}
		}

		return result;
	}

	/**
	 * Flag event is for new (events.new)
	 * @return true - is
	 */
	public boolean isEventNew() {
		return this.getBooleanEvent("new");
	}

	/**
	 * Flag event is for readFromAll (events.readFromAll)
	 * @return true - is
	 */
	public boolean isEventReadFromAll() {
		return this.getBooleanEvent("readFromAll");
	}

	/**
	 * Flag event is for transcodingEnd (events.transcodingEnd)
	 * @return true - is
	 */
	public boolean isEventTranscodingEnd() {
		return this.getBooleanEvent("transcodingEnd");
	}

	/**
	 * Flag event is for data (events.data)
	 * @return true - is
	 */
	public boolean isEventData() {
		return this.getBooleanEvent("data");
	}

	/**
	 * Flag event is for adultType (events.adultType)
	 * @return true - is
	 */
	public boolean isEventAdultType() {
		return this.getBooleanEvent("adultType");
	}

	/**
	 * Flag event is for status (events.status)
	 * @return true - is
	 */
	public boolean isEventStatus() {
		return this.getBooleanEvent("status");
	}

	/**
	 * Returns true only when data.events holds a Boolean true under the given name. A string
	 * "true" or the number 1 under that name still yields false, as does a missing "data" or
	 * "events" map.
	 */
	private boolean getBooleanEvent(String strEventName) {
		boolean result = false;
		{
			HashMap<String, Object> mapDataEntry = this.getDataMap();
			if (mapDataEntry != null) {
				HashMap<String, Object> mapEvents = null;
				if (mapDataEntry.containsKey("events") && (mapDataEntry.get("events") instanceof HashMap)) {
					mapEvents = (HashMap<String, Object>) mapDataEntry.get("events");
				}

				if (mapEvents != null) {
					boolean blnValue = false;
					if (mapEvents.containsKey(strEventName)) {
						Object objValue = mapEvents.get(strEventName);
						if (objValue instanceof Boolean) {
							if ((Boolean) objValue) {
								blnValue = true;
							}
						}
					}
					if (blnValue) {
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * id field
	 * */
	private String id;

	/**
	 * All data
	 * */
	private HashMap<String, Object> mapAllData;
}
