/*
 * Builds a player source from a JSON object that holds its type and publisher ID, plus a list of
 * targets parsed from a separate JSON array. fromJson parses only the array entries. fromJsonAsync
 * does the same, then appends the targets returned by a shared targeting instance, which is given
 * the parsed list, a Context and the ad type. Both methods return null for a null source object
 * and keep the default empty list when the array is null.
 */
package com.fentavik.seamless.model;

import android.content.Context;

import com.fentavik.seamless.instream.backbone.JSONUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerSource {

	private static final String	KEY_TYPE			= "type";
	private static final String	KEY_PUBLISHER_ID	= "publisher_id";

	private String				type				= null;
	private String				publisherID			= null;
	/**
	 * Starts empty and is replaced, not added to, by setTargetList; getTargetList hands out this
	 * field itself.
	 */
	private List<Target>		targetList			= new ArrayList<Target>();

	/**
	 * A missing key leaves type or publisher ID null, because null is the default passed to
	 * getObjectString.
	 */
	public PlayerSource(JSONObject playerSourceObject)
	{
		this.setType(JSONUtilities.getObjectString(playerSourceObject, KEY_TYPE, null));
		this.setPublisherID(JSONUtilities.getObjectString(playerSourceObject, KEY_PUBLISHER_ID, null));
	}

	public static final PlayerSource fromJson(JSONObject playerSourceObject, JSONArray targetArray)
	{
		if (playerSourceObject == null) {
			return null;
		}

		PlayerSource playerSource = new PlayerSource(playerSourceObject);

		Target target = null;
		List<Target> targetList = new ArrayList<Target>();

		JSONObject targetJsonObj = null;
		if (targetArray != null) {
			final int length = targetArray.length();
			for (int i = 0; i < length; ++i) {
				// getArrayObject gets null as its fallback, and any entry for which
				// Target.fromJson returns null is skipped, so the list can be shorter than the
				// array.
				targetJsonObj = JSONUtilities.getArrayObject(targetArray, i, null);
				target = Target.fromJson(targetJsonObj);
				if (target != null) {
					targetList.add(target);
				}
			}

			playerSource.setTargetList(targetList);
		}

		return playerSource;
	}

	
	public static final PlayerSource fromJsonAsync(JSONObject playerSourceObject, JSONArray targetArray, Context context, String adType)
	{
		if (playerSourceObject == null) {
			return null;
		}

		PlayerSource playerSource = new PlayerSource(playerSourceObject);

		Target target = null;
		List<Target> targetList = new ArrayList<Target>();

		JSONObject targetJsonObj = null;
		if (targetArray != null) {
			final int length = targetArray.length();
			for (int i = 0; i < length; ++i) {
				targetJsonObj = JSONUtilities.getArrayObject(targetArray, i, null);
				target = Target.fromJson(targetJsonObj);
				if (target != null) {
					targetList.add(target);
				}
				
			}

			
			// This fetch runs only when the target array is non-null, and only after the parsed
			// targets are already in the list it receives. The fetched entries are appended after
			// them, and any entry that throws JSONException when read is dropped.
			JSONArray turkcellTargets = TurkcellTargeting.sharedInstance().fetchTurkcellLBS(targetList, context, adType);
            if(turkcellTargets != null)
            {
            	for (int j = 0; j < turkcellTargets.length(); j++) 
				{
					try {
						Target fetchedTarget = Target.fromJson((JSONObject) turkcellTargets.get(j));
						targetList.add(fetchedTarget);
					} catch (JSONException e) {
			
					}
				}
            }
			

			// The list is stored even when every entry was skipped, so callers get an empty list
			// rather than null.
			playerSource.setTargetList(targetList);
		}

		return playerSource;
	}


	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getPublisherID()
	{
		return publisherID;
	}

	public void setPublisherID(String publisherID)
	{
		this.publisherID = publisherID;
	}

	public List<Target> getTargetList()
	{
		return targetList;
	}

	public void setTargetList(List<Target> targetList)
	{
		this.targetList = targetList;
	}

}
