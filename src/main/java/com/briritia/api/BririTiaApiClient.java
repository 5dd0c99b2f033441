/*
 * Wraps the game server's HTTP API in one shared object. Each call builds a Volley request, adds a
 * Basic Authorization header from the stored credentials, tags it with the caller's sender object,
 * queues it and returns it at once. Results arrive later through listeners. Most endpoints come in
 * pairs: a full form with separate success and error listeners, and a short form that passes one
 * ApiCallback as both. Credentials are read from SharedPreferences when the single instance is
 * built and can be replaced later; each request copies the header current when it is built. Two
 * search methods instead block on a RequestFuture and return the parsed list directly.
 */
package com.briritia.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.reflect.TypeToken;
import com.briritia.BririTiaApplication;
import com.briritia.R;
import com.briritia.api.request.AcceptFriendPayload;
import com.briritia.api.request.BooleanRequest;
import com.briritia.api.request.CommentRequest;
import com.briritia.api.request.DenyFriendPayload;
import com.briritia.api.request.DoCheckInPayload;
import com.briritia.api.request.FacebookSuggestionsRequest;
import com.briritia.api.request.GSONArrayRequest;
import com.briritia.api.request.GSONRequest;
import com.briritia.api.request.HTTPSimpleRequest;
import com.briritia.api.request.RemoveFriendPayload;
import com.briritia.api.request.Request;
import com.briritia.api.request.RequestFriendPayload;
import com.briritia.api.request.StringRequest;
import com.briritia.model.CheckIn;
import com.briritia.model.Comment;
import com.briritia.model.FriendRequest;
import com.briritia.model.Game;
import com.briritia.model.GameImage;
import com.briritia.model.Token;
import com.briritia.model.User;
import com.briritia.twitter.AuthCallback;
import com.briritia.twitter.Dismissable;
import com.briritia.twitter.TwitterAuthManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Singleton client. Every request method reads the shared requestQueue and authHeader, so creating
 * the instance and loading credentials must come before any call.
 */
public class BririTiaApiClient {
    /**
     * Every request is added to this queue. Dispatching, threading and delivering responses are
     * left to Volley.
     */
    private RequestQueue requestQueue;
    /**
     * Assigned inside the constructor, so after the first getInstance call every later call
     * returns this same object.
     */
    private static BririTiaApiClient instance = null;
    /**
     * Static and created once, so the startAuth call in one setup overload and the completeAuth
     * call in the other reach the same manager object.
     */
    private static TwitterAuthManager twitterAuth = new TwitterAuthManager();
    /**
     * Holds the full header value, such as "Basic ...". It stays null until stored credentials are
     * found or setCredentials runs. Requests built before a change keep the old value.
     */
    private String authHeader;

    /**
     * Order matters: instance and queue are set first, then credentials are read, so the header
     * exists before getInstance returns.
     */
    private BririTiaApiClient(RequestQueue requestQueue,Context context) {
        instance = this;
        this.requestQueue = requestQueue;
        this.loadCredentials(context);
    }

    /**
     * The arguments matter only on the first call. After that both are ignored, so passing a
     * different queue or context later has no effect on the existing client.
     */
    public static BririTiaApiClient getInstance(RequestQueue requestQueue,Context context) {
        if (instance == null) {
            return new BririTiaApiClient(requestQueue,context);
        }
        else
            return instance;
    }


    /**
     * First step of the Twitter sign-in. The context, callback URL and Dismissable are handed
     * straight to the shared manager.
     */
    public static void setup(Context context, String callbackUrl, Dismissable cb)
    {
        twitterAuth.startAuth(context, callbackUrl, cb);
    }
    /**
     * Second step: passes the verifier from the first step to the same manager, which reports the
     * result through cb.
     */
    public static void setup(String verifier, AuthCallback cb){
        twitterAuth.completeAuth(verifier,cb);
    }

    // Gson type tokens for list responses

    private class CheckInListToken extends TypeToken<List<CheckIn>>{}
    /**
     * Each subclass fixes a List element type that Gson can read at run time through getType().
     * Several tokens describe the same List type and can be swapped for one another.
     */
    private class GameCheckInListToken extends TypeToken<List<CheckIn>>{}
    private class FriendRequestListToken extends TypeToken<List<FriendRequest>>{}
    private class FriendRequestListAltToken extends TypeToken<List<FriendRequest>>{}
    private class CommentListToken extends TypeToken<List<Comment>>{}
    private class UserListToken extends TypeToken<List<User>>{}
    private class UserListSecondToken extends TypeToken<List<User>>{}
    private class TokenListToken extends TypeToken<List<Token>>{}
    private class UserListAltToken extends TypeToken<List<User>>{}
    private class CheckInListAltToken extends TypeToken<List<CheckIn>>{}
    private class GameListToken extends TypeToken<List<Game>>{}


    // API CALLS

    public BooleanRequest checkEmailExists(String email, Response.Listener<Boolean> listener, Response.ErrorListener errorListener, Object sender)
    {
        try {
            email = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Uses a full URL rather than BASE_API_URL. The response is turned into a Boolean for the
        // listener.
        BooleanRequest newRequest = new BooleanRequest(String.format("https://gameserver.example/api/users/email_exists.json?email=%s",email), listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        // The tag lets the caller cancel every pending request it started with one
        // cancelAll(sender) on the queue.
        newRequest.setTag(sender);
        // Queuing does not wait for the network, so the request is returned before any listener
        // fires.
        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public Request<Comment> createComment(int checkInID, int userID, String comment, Response.Listener<Comment> listener, Response.ErrorListener errorListener, Object sender)
    {
        // POSTs a CommentRequest body. The check-in id is sent as a string, while the user id
        // stays an int.
        Request<Comment> newRequest = new GSONRequest<Comment>(Request.Method.POST, Comment.class, "https://gameserver.example/api/checkin_comments", new CommentRequest(Integer.toString(checkInID), userID, comment),listener,errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public Request<Comment> createComment(int checkInID, int userID, String comment, ApiCallback<Comment> apiCallback, Object sender)
    {
        // The ApiCallback is passed as both the success listener and the error listener, so it
        // receives either the Comment or the error.
        return this.createComment(checkInID, userID, comment, apiCallback, apiCallback, sender);
    }

    public Request<User> getUser(int id, Response.Listener<User> listener, Response.ErrorListener errorListener, Object sender)
    {

        // Uses the application's shared Gson instance, unlike most other GSONRequest calls here.
        // An id of 42 gives the path "users/42.json".
        Request<User> newRequest = new GSONRequest<User>(Request.Method.GET, User.class, BririTiaApiClient.BASE_API_URL + String.format("users/%d.json", id),null, listener, errorListener,BririTiaApplication.getInstance().getGson());
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public Request<User> getUser(int id, ApiCallback<User> apiCallback, Object sender)
    {
        return this.getUser(id, apiCallback, apiCallback, sender);
    }

    /**
     * Same PUT as updateUserById. This overload only gives it a second name.
     */
    public Request<User> updateUser(int id, User user, Response.Listener<User> listener, Response.ErrorListener errorListener, Object sender)
    {
        return this.updateUserById(id, user, listener, errorListener, sender);
    }

    public Request<User> updateUser(int id, User user, ApiCallback<User> apiCallback, Object sender)
    {
        return this.updateUserById(id, user, apiCallback, apiCallback, sender);
    }

    public Request<List<CheckIn>> getGameCheckIns(int gameID, String type, Response.Listener<List<CheckIn>> listener, Response.ErrorListener errorListener, Object sender)
    {
        Type token = new GameCheckInListToken().getType();
        // The type string goes into the URL without encoding, so it must already be URL-safe. For
        // gameID 7 the path starts "games/checkins.json?id=7&type=".
        Request<List<CheckIn>> newRequest = new GSONArrayRequest<List<CheckIn>>(Request.Method.GET,token,BASE_API_URL + String.format("games/checkins.json?id=%d&type=%s",gameID,type),null, listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public Request<List<CheckIn>> getGameCheckIns(int gameID, String type, ApiCallback<List<CheckIn>> apiCallback, Object sender)
    {
        return this.getGameCheckIns(gameID, type, apiCallback, apiCallback, sender);
    }


    public Request<User> getCurrentUser(Response.Listener<User> listener, Response.ErrorListener errorListener, Object sender)
    {
        // Takes no id. The server identifies the user from the Authorization header alone, so
        // credentials must be set first.
        Request<User> newRequest = new GSONRequest<User>(Request.Method.GET, User.class, BririTiaApiClient.BASE_API_URL + "users/me.json",null, listener, errorListener,BririTiaApplication.getInstance().getGson());
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public Request<User> getCurrentUser(ApiCallback<User> apiCallback, Object sender)
    {
        return this.getCurrentUser(apiCallback, apiCallback, sender);
    }


    public Request<User> uploadAvatar(Request.FileParam file, Response.Listener<User> listener, Response.ErrorListener errorListener, Object sender)
    {
        // Sends no JSON body. The only payload is the multipart file added below, and the server
        // replies with the updated User.
        Request<User> newRequest = new GSONRequest<User>(Request.Method.POST, User.class, "https://gameserver.example/api/users/upload_avatar",null, listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        // The file is attached before the request is queued. Once it is on the queue it may be
        // sent at any moment.
        newRequest.addFile("user[avatar]", file);

        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public Request<User> uploadAvatar(Request.FileParam file, ApiCallback<User> apiCallback, Object sender)
    {
        return this.uploadAvatar(file, apiCallback, apiCallback, sender);
    }


    /**
     * Builds the new game as a multipart form, one text field per property, and expects the
     * created Game back.
     */
    public Request<Game> createGame(Game newGame, Response.Listener<Game> listener, Response.ErrorListener errorListener, Object sender)
    {
        Request<Game> newRequest = new GSONRequest<Game>(Request.Method.POST, Game.class, "https://gameserver.example/api/games",null, listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        newRequest.addMultiPartParam("game[name]", "text/plain", newGame.name);
        if (newGame.console != null) {
            // An id of -1 marks a console that has no server id, so its name is sent as well. The
            // id field is still sent, as "-1".
            if (newGame.console.id == -1) {
                newRequest.addMultiPartParam("game[console_name]", "text/plain", newGame.console.name);
            }
            // Unlike publisher and genre, a null console sends no console field at all.
            newRequest.addMultiPartParam("game[console]", "text/plain", Integer.toString(newGame.console.id));
        }
        if (newGame.publisher != null) {
            if (newGame.publisher.id == -1) {
                newRequest.addMultiPartParam("game[publisher_name]", "text/plain", newGame.publisher.name);
            }
            newRequest.addMultiPartParam("game[publisher]", "text/plain", Integer.toString(newGame.publisher.id));
        }
        else {
            // A null publisher still sends the field, with an empty value. The genre branch below
            // does the same.
            newRequest.addMultiPartParam("game[publisher]", "text/plain", "");
        }
        if (newGame.genre != null) {
            if (newGame.genre.id == -1) {
                newRequest.addMultiPartParam("game[genre_name]", "text/plain", newGame.genre.name);
            }
            newRequest.addMultiPartParam("game[genre]", "text/plain", Integer.toString(newGame.genre.id));
        }
        else {
            newRequest.addMultiPartParam("game[genre]", "text/plain", "");
        }
        newRequest.addMultiPartParam("commit", "text/plain", "Create Game");
        if (newGame.boxart_file_name != null) {
            // The boxart is sent as a text field holding the file name, not as a file upload.
            newRequest.addMultiPartParam("game[boxart]", "text/plain",newGame.boxart_file_name);
        }
        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public Request<Game> createGame(Game newGame, ApiCallback<Game> apiCallback, Object sender)
    {
        return this.createGame(newGame, apiCallback, apiCallback, sender);
    }


    public Request<User> signUp(User newUser, Response.Listener<User> listener, Response.ErrorListener errorListener, Object sender)
    {
        // Posts outside the /api/ path and adds no Authorization header, so sign-up works before
        // any credentials exist.
        Request<User> newRequest = new GSONRequest<User>(Request.Method.POST, User.class, "https://gameserver.example/users.json",null, listener, errorListener);
        newRequest.setTag(sender);
        newRequest.addMultiPartParam("commit", "text/plain", "Sign Up");
        newRequest.addMultiPartParam("user[email]", "text/plain", newUser.email);
        newRequest.addMultiPartParam("user[name]", "text/plain", newUser.name);
        newRequest.addMultiPartParam("user[first_name]", "text/plain",newUser.first_name);
        newRequest.addMultiPartParam("user[last_name]", "text/plain", newUser.last_name);
        newRequest.addMultiPartParam("user[password]", "text/plain", newUser.password);
        // facebook_id is a boxed Long. Unboxing null in Long.toString would throw, so the field is
        // skipped when it is absent.
        if (newUser.facebook_id != null) {
            newRequest.addMultiPartParam("user[facebook_id]", "text/plain", Long.toString(newUser.facebook_id));
        }
        // These fields are passed as they are, including the ones the caller left null.
        newRequest.addMultiPartParam("user[facebook_token]", "text/plain", newUser.facebook_token);
        newRequest.addMultiPartParam("user[fb_exp_date]", "text/plain", newUser.fb_exp_date);
        newRequest.addMultiPartParam("user[twitter_id]", "text/plain", newUser.twitter_id);
        newRequest.addMultiPartParam("user[twitter_token]", "text/plain", newUser.twitter_token);
        newRequest.addMultiPartParam("user[wii]", "text/plain", newUser.wii);
        newRequest.addMultiPartParam("user[origin]", "text/plain", newUser.origin);
        newRequest.addMultiPartParam("user[gamecenter]", "text/plain", newUser.gamecenter);
        newRequest.addMultiPartParam("user[psn]", "text/plain", newUser.psn);
        newRequest.addMultiPartParam("user[xbox]", "text/plain", newUser.xbox);
        newRequest.addMultiPartParam("user[steam]", "text/plain", newUser.steam);
        // The avatar is attached only when a path is present. The upload name is random:
        // Math.random() of 0.12345 times 100000 rounds to 12345, giving "12345.jpg", within 0 to
        // 100000.
        if (newUser.avatar_file_name != null && newUser.avatar_file_name.length() > 0) {
            newRequest.addFile("user[avatar]",new Request.FileParam(newUser.avatar_file_name,String.format("%d.jpg", Math.round(Math.random()*100000)),"image/jpeg"));
        }
        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public Request<User> signUp(User newUser, ApiCallback<User> apiCallback, Object sender)
    {
        return this.signUp(newUser, apiCallback, apiCallback, sender);
    }


    /**
     * Delegates to the listener form of searchGameImages further down, with the callback in both
     * listener roles.
     */
    public Request<GameImage.GameImageResponseWrapper> searchGameImages(String query, ApiCallback<GameImage.GameImageResponseWrapper> apiCallback, Object sender)
    {
        return this.searchGameImages(query, apiCallback, apiCallback, sender);
    }


    public Request<List<User>> findFacebookFriends(Long[] friends, ApiCallback<List<User>> apiCallback, Object sender)
    {
        // Wraps the Facebook ids in a POST body. The server returns the matching users as a JSON
        // array, read with UserListToken.
        FacebookSuggestionsRequest body = new FacebookSuggestionsRequest(friends);
        Type token = new UserListToken().getType();
        Request<List<User>> newRequest = new GSONArrayRequest<List<User>>(Request.Method.POST,token,BririTiaApiClient.BASE_API_URL + "users/find_facebook_friends.json",body, apiCallback, apiCallback);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }
    /**
     * Synchronous search: it blocks the calling thread until the response or an error arrives.
     * Volley delivers results on the main thread by default, so calling this there would block the
     * thread that must complete the future.
     */
    public List<Game> searchGames(String searchString, Object sender)
    {
        List<Game> result = null;
        try {
            // The future serves as both listener and error listener, so get() either returns the
            // parsed list or throws ExecutionException.
            RequestFuture<List<Game>> future = RequestFuture.newFuture();
            Type token = new GameListToken().getType();
            // The search string is URL-encoded before it goes into the query, so spaces and
            // symbols in a name reach the server intact.
            Request<List<Game>> newRequest = new GSONArrayRequest<List<Game>>(Request.Method.GET,token,BASE_API_URL + String.format("games/find.json?name=%s", URLEncoder.encode(searchString,"UTF-8")),null, future, future);
            newRequest.addHeader("Authorization", this.authHeader);

            newRequest.setTag(sender);

            this.requestQueue.add(newRequest);

            // get() has no timeout, so this waits until Volley finishes the request, including any
            // retries.
            result = future.get();
        } catch (UnsupportedEncodingException e) {
            // Every failure path only prints the stack trace, so the caller gets null for an
            // encoding, interrupt or request failure.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return result;

    }



    /**
     * Reads the app's private preferences file, named by a string resource. The header is set only
     * when both keys exist; otherwise authHeader keeps whatever it held.
     */
    public void loadCredentials(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
        if (preferences.contains("username") && preferences.contains("password")) {
            // Both keys were checked just above, so the stored values are returned rather than the
            // defaults.
            this.setCredentials(preferences.getString("username", ""), preferences.getString("password", "password"));
        }
    }

    public void setCredentials(String username, String password)
    {
        // Builds HTTP Basic auth from "user:pass". For "bob" and "pw", "bob:pw" encodes to
        // "Ym9iOnB3", giving "Basic Ym9iOnB3". NO_WRAP keeps line breaks out of the header value.
        this.authHeader = String.format("Basic %s",Base64.encodeToString(String.format("%s:%s",username,password).getBytes(), Base64.NO_WRAP));
    }


    /**
     * Ends with a slash, so the paths added in the methods start without one.
     */
    private static final String BASE_API_URL = "https://gameserver.example/api/";

    public BooleanRequest checkNameExists(String name, Response.Listener<Boolean> listener, Response.ErrorListener errorListener, Object sender)
    {
        try {
            // Encoded like the email check, so "a b" is sent as "a+b". On the unreachable encoding
            // failure the raw name is used.
            name = URLEncoder.encode(name,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BooleanRequest newRequest = new BooleanRequest(String.format("https://gameserver.example/api/users/name_exists.json?name=%s",name), listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }


    public Request<CheckIn> createCheckIn(int gameID, int userID, String comment,Response.Listener<CheckIn> listener, Response.ErrorListener errorListener, Object sender)
    {
        // Uses the GSONRequest constructor without an explicit method. Both ids are turned into
        // strings for the DoCheckInPayload.
        Request<CheckIn> newRequest = new GSONRequest<CheckIn>(CheckIn.class, BririTiaApiClient.BASE_API_URL + "checkins", new DoCheckInPayload(Integer.toString(gameID), Integer.toString(userID), comment), listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }
    public Request<CheckIn> createCheckIn(int gameID, int userID, String comment, ApiCallback<CheckIn> apiCallback, Object sender)
    {
        return this.createCheckIn(gameID,userID,comment,apiCallback,apiCallback,sender);
    }

    public Request<User> disablePush(int userID, Response.Listener<User> listener, Response.ErrorListener errorListener, Object sender)
    {
        // A fresh User carries only push_token set to "0". It goes through the same PUT as any
        // profile update.
        User u = new User();
        u.push_token = "0";
        return this.updateUserById(userID,u,listener,errorListener,sender);
    }

    public Request<User> disablePush(int userID, ApiCallback<User> apiCallback, Object sender)
    {
        return this.disablePush(userID,apiCallback,apiCallback,sender);
    }

    public Request<User> updateUserById(int userID, User updatedUser, Response.Listener<User> listener, Response.ErrorListener errorListener, Object sender)
    {
        // The id goes in the query string, so 5 gives "users/update2.json?id=5", and the User
        // object is the PUT body.
        Request<User> newRequest = new GSONRequest<User>(Request.Method.PUT, User.class, BririTiaApiClient.BASE_API_URL + String.format("users/update2.json?id=%d",userID),updatedUser, listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }


    public Request<List<FriendRequest>> getFriendRequests(Response.Listener<List<FriendRequest>> listener, Response.ErrorListener errorListener, Object sender)
    {
        Type token = new FriendRequestListAltToken().getType();
        // Takes no user id. The server returns the pending requests for the account in the
        // Authorization header.
        Request<List<FriendRequest>> newRequest = new GSONArrayRequest<List<FriendRequest>>(Request.Method.GET,token,BririTiaApiClient.BASE_API_URL + "users/current_friend_requests.json",null, listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }
    public Request<List<FriendRequest>> getFriendRequests(ApiCallback<List<FriendRequest>> apiCallback, Object sender)
    {
        return this.getFriendRequests(apiCallback,apiCallback,sender);
    }
    public List<User> findUserFriends(String searchString, Object sender)
    {
        List<User> result = null;
        try {
            RequestFuture<List<User>> future = RequestFuture.newFuture();
            Type token = new UserListAltToken().getType();
            // String.valueOf turns a null search string into the text "null" before encoding, so a
            // null term is searched literally instead of throwing.
            Request<List<User>> newRequest = new GSONArrayRequest<List<User>>(Request.Method.GET,token,BASE_API_URL + String.format("users/find_user_friend.json?term=%s", URLEncoder.encode(String.valueOf(searchString), "UTF-8")),null, future, future);
            newRequest.addHeader("Authorization", this.authHeader);

            newRequest.setTag(sender);

            this.requestQueue.add(newRequest);

            // Blocks like searchGames and has the same main-thread restriction. Failures below
            // also yield null.
            result = future.get();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return result;
    }

    public Request<User> enablePush(int userID, Response.Listener<User> listener, Response.ErrorListener errorListener, Object sender)
    {
        User u = new User();
        // Reads the device's registration id from the push manager and sends it as the push token.
        u.push_token = com.urbanairship.push.PushManager.shared().getAPID();
        // updateUser forwards to updateUserById, so enabling push uses the same PUT as disablePush
        // with a different token.
        return this.updateUser(userID, u, listener, errorListener, sender);
    }

    public Request<User> enablePush(int userID, ApiCallback<User> apiCallback, Object sender)
    {
        return this.enablePush(userID, apiCallback, apiCallback, sender);
    }


    public Request<List<User>> findTwitterFriends(ApiCallback<List<User>> apiCallback, Object sender)
    {
        Type token = new UserListSecondToken().getType();
        // Uses the GSONArrayRequest constructor without a method or body. The server works out the
        // friends from the authenticated account.
        Request<List<User>> newRequest = new GSONArrayRequest<List<User>>(token,BririTiaApiClient.BASE_API_URL + "users/find_twitter_friends.json", apiCallback, apiCallback);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }
    /**
     * Calls an external game search service, not the game server, so no Authorization header is
     * added and the user's credentials stay off that request.
     */
    public Request<GameImage.GameImageResponseWrapper> searchGameImages(String query, Response.Listener<GameImage.GameImageResponseWrapper> listener, Response.ErrorListener errorListener, Object sender)
    {
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            // On the encoding failure the exception is reported to the crash reporter as handled,
            // then printed, and the raw query is used.
            com.crittercism.app.Crittercism.logHandledException(e);
            e.printStackTrace();
        }
        // The JSON reply is read into GameImage.GameImageResponseWrapper rather than a bare list.
        Request<GameImage.GameImageResponseWrapper> newRequest = new GSONRequest<GameImage.GameImageResponseWrapper>(Request.Method.GET, GameImage.GameImageResponseWrapper.class, String.format("http://api.giantbomb.com/search/?api_key=YOUR_GIANTBOMB_API_KEY&query=%s&resources=game&format=json", query),null, listener, errorListener);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }


    public StringRequest getPublishers(Response.Listener<String> listener, Response.ErrorListener errorListener, Object sender)
    {
        // Returns the raw JSON string, without a header. LOW priority lets normal-priority
        // requests on the queue go first.
        StringRequest newRequest = new StringRequest(BririTiaApiClient.BASE_API_URL + "publishers.json", listener, errorListener, Request.Priority.LOW);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }
    public Request<List<CheckIn>> getUserCheckIns(int userID, Response.Listener<List<CheckIn>> listener, Response.ErrorListener errorListener, Object sender)
    {
        Type token = new CheckInListToken().getType();
        // Puts the user id in the path, so 12 gives "users/12/checkins.json". The reply is read as
        // a check-in list.
        Request<List<CheckIn>> newRequest = new GSONArrayRequest<List<CheckIn>>(Request.Method.GET,token,BASE_API_URL + String.format("users/%d/checkins.json",userID),null, listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;

    }

    public Request<List<CheckIn>> getUserCheckIns(int userID, ApiCallback<List<CheckIn>> apicallback, Object sender)
    {
        return this.getUserCheckIns(userID,apicallback,apicallback,sender);
    }
    public StringRequest getConsoles(Response.Listener<String> listener, Response.ErrorListener errorListener, Object sender)
    {
        // Like getPublishers: raw string, LOW priority, and no Authorization header.
        StringRequest newRequest = new StringRequest(BririTiaApiClient.BASE_API_URL + "consoles.json", listener, errorListener, Request.Priority.LOW);

        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public StringRequest getPublishers(ApiCallback<String> apiCallback, Object sender)
    {
        return this.getPublishers(apiCallback,apiCallback,sender);
    }


    public Request<List<CheckIn>> getRecentActivity(int page, Response.Listener<List<CheckIn>> listener, Response.ErrorListener errorListener, Object sender)
    {
        Type token = new CheckInListAltToken().getType();
        // BASE_API_URL is joined into the format pattern before formatting, which works because it
        // holds no percent sign. Page 2 gives "checkins/recent_activity.json?page=2".
        Request<List<CheckIn>> newRequest = new GSONArrayRequest<List<CheckIn>>(token, String.format(Locale.US, BririTiaApiClient.BASE_API_URL + "checkins/recent_activity.json?page=%s",page), listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public Request<List<CheckIn>> getRecentActivity(int page, ApiCallback<List<CheckIn>> apiCallback, Object sender)
    {
        return this.getRecentActivity(page,apiCallback,apiCallback,sender);
    }
    public StringRequest getGenres(Response.Listener<String> listener, Response.ErrorListener errorListener, Object sender)
    {
        // The same shape as getPublishers and getConsoles, for the genre list.
        StringRequest newRequest = new StringRequest(BririTiaApiClient.BASE_API_URL + "genres.json", listener, errorListener, Request.Priority.LOW);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public StringRequest getConsoles(ApiCallback<String> apiCallback, Object sender)
    {
        return this.getConsoles(apiCallback,apiCallback,sender);
    }


    public Request<List<Comment>> getCheckInComments(int checkInID, Response.Listener<List<Comment>> listener, Response.ErrorListener errorListener, Object sender)
    {
        Type token = new CommentListToken().getType();
        // %s formats the int id as plain text, so 9 gives "checkins/comments.json?id=9".
        Request<List<Comment>> newRequest = new GSONArrayRequest<List<Comment>>(token, String.format(BASE_API_URL + "checkins/comments.json?id=%s", checkInID), listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public Request<List<Comment>> getCheckInComments(int checkInID, ApiCallback<List<Comment>> apiCallback, Object sender)
    {
        return this.getCheckInComments(checkInID,apiCallback,apiCallback,sender);
    }


    public StringRequest getGenres(ApiCallback<String> apiCallback, Object sender)
    {
        return this.getGenres(apiCallback,apiCallback,sender);
    }


    public Request<Comment> deactivateComment(int commentID, Response.Listener listener, Response.ErrorListener errorListener, Object sender)
    {
        // Deactivation is sent as a GET with the id in the query, and the server's reply is read
        // as a Comment.
        Request<Comment> newRequest = new GSONRequest<Comment>(Request.Method.GET, Comment.class, BASE_API_URL + String.format("checkin_comments/deactivate.json?id=%d", commentID),null, listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }
    /**
     * Takes a raw ApiCallback, so the compiler cannot check the callback's result type against
     * Comment.
     */
    public Request<Comment> deactivateComment(int commentID, ApiCallback apiCallback, Object sender)
    {
        return this.deactivateComment(commentID,apiCallback,apiCallback,sender);
    }

    public Request<Game> getGame(int gameID, Response.Listener<Game> listener, Response.ErrorListener errorListener, Object sender)
    {
        // A game id of 3 gives "games/3.json". The default Gson inside GSONRequest parses the
        // reply.
        Request<Game> newRequest = new GSONRequest<Game>(Request.Method.GET, Game.class, BASE_API_URL + String.format("games/%d.json", gameID),null, listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }


    public Request<Game> getGame(int gameID, ApiCallback<Game> apiCallback, Object sender)
    {
        return this.getGame(gameID,apiCallback,apiCallback,sender);
    }


    public Request<List<FriendRequest>> getFriends(int userID, Response.Listener<List<FriendRequest>> listener, Response.ErrorListener errorListener, Object sender)
    {
        Type token = new FriendRequestListToken().getType();
        // Returns friends as FriendRequest entries, not User objects. The user id goes in the
        // query, as in "friends_list.json?id=8".
        Request<List<FriendRequest>> newRequest = new GSONArrayRequest<List<FriendRequest>>(Request.Method.GET,token,String.format(BASE_API_URL + "users/friends_list.json?id=%s", userID), null, listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public Request<List<FriendRequest>> getFriends(int userID, ApiCallback<List<FriendRequest>> apiCallback, Object sender)
    {
        return this.getFriends(userID,apiCallback,apiCallback,sender);
    }


    public Request<CheckIn> getCheckIn(int checkInID, Response.Listener<CheckIn> listener, Response.ErrorListener errorListener, Object sender)
    {
        // Fetches one check-in by id in the path, such as "checkins/15.json".
        Request<CheckIn> newRequest = new GSONRequest<CheckIn>(Request.Method.GET, CheckIn.class, BASE_API_URL + String.format("checkins/%d.json", checkInID),null, listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }


    public Request<CheckIn> getCheckIn(int checkInID, ApiCallback<CheckIn> apiCallback, Object sender)
    {
        return this.getCheckIn(checkInID,apiCallback,apiCallback,sender);
    }


    // Simple Request
    public Request<HTTPSimpleRequest.HTTPSimpleResponse> deactivateCheckIn(int checkInID, Response.Listener<HTTPSimpleRequest.HTTPSimpleResponse> listener, Response.ErrorListener errorListener, Object sender)
    {
        // Uses HTTPSimpleRequest, which passes HTTPSimpleRequest.HTTPSimpleResponse to the
        // listener rather than a parsed model. Deactivation is a GET with the id in the query.
        HTTPSimpleRequest newRequest = new HTTPSimpleRequest(Request.Method.GET, BASE_API_URL + String.format("checkins/deactivate.json?id=%d", checkInID), listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public Request<HTTPSimpleRequest.HTTPSimpleResponse> deactivateCheckIn(int checkInID, ApiCallback<HTTPSimpleRequest.HTTPSimpleResponse> apiCallback, Object sender)
    {
        return this.deactivateCheckIn(checkInID,apiCallback,apiCallback,sender);
    }



    //Simple Request
    public HTTPSimpleRequest removeFriend(int friendID, Response.Listener<HTTPSimpleRequest.HTTPSimpleResponse> listener, Response.ErrorListener errorListener, Object sender)
    {
        // POSTs a RemoveFriendPayload with the friend id as a string to the remove_friend
        // endpoint.
        HTTPSimpleRequest newRequest = new HTTPSimpleRequest(Request.Method.POST, BririTiaApiClient.BASE_API_URL + "users/remove_friend.json", new RemoveFriendPayload(Integer.toString(friendID)),listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public HTTPSimpleRequest removeFriend(int friendID, ApiCallback<HTTPSimpleRequest.HTTPSimpleResponse> apiCallback, Object sender)
    {
        return this.removeFriend(friendID,apiCallback,apiCallback,sender);
    }

    //Simple Request
    public HTTPSimpleRequest addFriend(int friendID, Response.Listener<HTTPSimpleRequest.HTTPSimpleResponse> listener, Response.ErrorListener errorListener, Object sender)
    {
        // POSTs a RequestFriendPayload with the friend id as a string to make_friend. The reply is
        // the simple response type.
        HTTPSimpleRequest newRequest = new HTTPSimpleRequest(Request.Method.POST, BririTiaApiClient.BASE_API_URL + "users/make_friend.json", new RequestFriendPayload(Integer.toString(friendID)), listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public HTTPSimpleRequest addFriend(int friendID, ApiCallback<HTTPSimpleRequest.HTTPSimpleResponse> apiCallback, Object sender)
    {
        return this.addFriend(friendID,apiCallback,apiCallback,sender);
    }

    public HTTPSimpleRequest acceptFriendRequest(int requestID, Response.Listener<HTTPSimpleRequest.HTTPSimpleResponse> listener, Response.ErrorListener errorListener, Object sender)
    {
        // Accept and deny use the same endpoint. Only the payload differs: true here, "-1" in
        // denyFriendRequest, each with the request id.
        HTTPSimpleRequest newRequest = new HTTPSimpleRequest(Request.Method.POST, BririTiaApiClient.BASE_API_URL + "users/friend_request_response.json", new AcceptFriendPayload(true,requestID), listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }


    public HTTPSimpleRequest acceptFriendRequest(int requestID, ApiCallback<HTTPSimpleRequest.HTTPSimpleResponse> apiCallback, Object sender)
    {
        return this.acceptFriendRequest(requestID,apiCallback,apiCallback,sender);
    }

    public HTTPSimpleRequest denyFriendRequest(int requestID, Response.Listener<HTTPSimpleRequest.HTTPSimpleResponse> listener, Response.ErrorListener errorListener, Object sender)
    {
        // The DenyFriendPayload carries the string "-1" where the accept payload carries true, and
        // the server reads the choice from that value.
        HTTPSimpleRequest newRequest = new HTTPSimpleRequest(Request.Method.POST, BririTiaApiClient.BASE_API_URL + "users/friend_request_response.json", new DenyFriendPayload("-1",requestID),listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;
    }

    public HTTPSimpleRequest denyFriendRequest(int requestID, ApiCallback<HTTPSimpleRequest.HTTPSimpleResponse> apiCallback, Object sender)
    {
        return this.denyFriendRequest(requestID,apiCallback,apiCallback,sender);
    }

    public Request<List<Token>> getTokens(int userID, Response.Listener<List<Token>> listener, Response.ErrorListener errorListener, Object sender)
    {
        Type token = new TokenListToken().getType();
        // Uses the constructor without a method. A user id of 4 gives "users/4/tokens.json", read
        // as a Token list.
        Request<List<Token>> newRequest = new GSONArrayRequest<List<Token>>(token, BririTiaApiClient.BASE_API_URL + String.format("users/%d/tokens.json",userID), listener, errorListener);
        newRequest.addHeader("Authorization", this.authHeader);
        newRequest.setTag(sender);
        this.requestQueue.add(newRequest);
        return newRequest;

    }


    public Request<List<Token>> getTokens(int userID, ApiCallback<List<Token>> apiCallback, Object sender)
    {
        return this.getTokens(userID,apiCallback,apiCallback,sender);
    }

}
