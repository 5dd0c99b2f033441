// Stand-in for the Facebook SDK 3 (sign-in service, not served): a Graph API object over its JSON.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here; in the SDK it is an interface made by GraphObject.Factory.
 */
public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
