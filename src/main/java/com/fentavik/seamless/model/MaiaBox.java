/*
 * Builds a MaiaBox from one JSON object by reading its "name", "link" and "media" keys with
 * JSONUtilities.getObjectString. A missing key or a non-scalar value stays null, and a number or
 * boolean is kept as its text.
 */
package com.fentavik.seamless.model;

import com.fentavik.seamless.instream.backbone.JSONUtilities;

import org.json.JSONObject;

/**
 * The title box of a maia row: its name, the link it opens and its image.
 */
public class MaiaBox {

	private static final String KEY_NAME = "name";
	private static final String KEY_LINK = "link";
	private static final String KEY_MEDIA = "media";

	private String name = null;
	private String link = null;
	private String media = null;

	public static MaiaBox fromJson(JSONObject jsonObject) {
		// A null object gives a null MaiaBox, not an empty one, so callers have to check the
		// result.
		MaiaBox maiaBox = null;
		if (jsonObject != null) {
			maiaBox = new MaiaBox();
			maiaBox.name = JSONUtilities.getObjectString(jsonObject, KEY_NAME, null);
			maiaBox.link = JSONUtilities.getObjectString(jsonObject, KEY_LINK, null);
			maiaBox.media = JSONUtilities.getObjectString(jsonObject, KEY_MEDIA, null);
		}
		return maiaBox;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public String getMedia() {
		return media;
	}
}
