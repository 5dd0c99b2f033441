// Stand-in for the Facebook SDK 3 (sign-in service, not served): a Graph request, answered from the user the session was opened for.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private static int postCount;
	private static final List<String> feedPosts = new ArrayList<String>();

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					callback.onCompleted((GraphUser) response.getGraphObject(), response);
				}
			}
		});
	}

	/**
	 * The requests are answered at once on the caller's thread, with no network; the SDK sends
	 * them in the background.
	 */
	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		RequestAsyncTask task = new RequestAsyncTask(requests);
		task.execute();
		return task;
	}

	/** Test hook: the messages posted to feeds so far. */
	public static List<String> feedPosts() {
		return new ArrayList<String>(feedPosts);
	}

	public final void setCallback(Callback callback) {
		this.callback = callback;
	}

	final Callback getCallback() {
		return callback;
	}

	/** "me", the friends query ("fql") and a post to "me/feed" are known. */
	final Response answer() {
		if (session == null || !session.isOpened()) {
			return failure("The Facebook session is not open");
		}
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		try {
			JSONObject json = new JSONObject();
			if (path.equals("me") && httpMethod == HttpMethod.GET) {
				json.put("id", String.valueOf(session.userId));
				json.put("name", session.userName);
				return new Response(new GraphUser(json), null);
			}
			if (path.equals("fql") && httpMethod == HttpMethod.GET) {
				if (parameters.getString("q") == null) {
					return failure("The query parameter q is missing");
				}
				// The query text is never run: every friend's uid comes back, whatever q asks.
				JSONArray data = new JSONArray();
				for (long friendId : session.friendIds) {
					data.put(new JSONObject().put("uid", friendId));
				}
				json.put("data", data);
				return new Response(new GraphObject(json), null);
			}
			if (path.equals("me/feed") && httpMethod == HttpMethod.POST) {
				if (!session.getPermissions().contains("publish_actions")) {
					return failure("The user has not granted publish_actions");
				}
				json.put("id", session.userId + "_" + (++postCount));
				feedPosts.add(parameters.getString("message"));
				return new Response(new GraphObject(json), null);
			}
		} catch (JSONException e) {
			return failure(e.getMessage());
		}
		// Any path or method other than these three fails here instead of reaching the Graph API.
		return failure("Unknown path " + httpMethod + " " + graphPath);
	}

	private static Response failure(String message) {
		return new Response(null, new FacebookRequestError(message));
	}
}
