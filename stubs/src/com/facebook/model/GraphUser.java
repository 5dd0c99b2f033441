// Stand-in for the Facebook SDK 3 (sign-in service, not served): the Graph API user object.
package com.facebook.model;

import org.json.JSONObject;

/**
 * Only getId here, with no getName or other user fields as in the SDK.
 */
public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}
}
