/*
 * Makes a Volley request that parses the JSON response into one concrete Class. The base Request
 * turns the optional body into JSON, sets the Accept header and the retry policy, and delivers
 * results. Every constructor that omits the method uses POST, including the one without a body.
 */
package com.briritia.api.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class GSONRequest<T> extends Request<T> {
    /**
     * This Gson is used only to parse the response; the body is turned into JSON by the base class
     * with a default Gson, so a custom Gson passed in does not change the request body.
     */
    private Gson mGson;
    /**
     * A raw Class cannot express generic types such as lists of models; those need a reflective
     * Type instead.
     */
    private final Class<T> mClass;
    
    public GSONRequest(int method, Class<T> clazz, String url, Object body,
                Listener<T> listener, ErrorListener errorListener) {
        this(method, clazz, url, body, listener, errorListener, new Gson());
    }

    public GSONRequest(int method, Class<T> clazz, String url, Object body,
                Listener<T> listener, ErrorListener errorListener, Gson gson) {
        super(method, url, body, listener, errorListener);
        mClass = clazz;
        mGson = gson;
    }
    
    public GSONRequest(Class<T> clazz, String url, Object body,
                Listener<T> listener, ErrorListener errorListener) {
        this(Method.POST, clazz, url, body, listener, errorListener);
    }

    public GSONRequest(Class<T> clazz, String url,
                Listener<T> listener, ErrorListener errorListener) {
        // Even without a body this is a POST; getBody then returns null.
        this(Method.POST, clazz, url, null, listener, errorListener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Malformed JSON is handled below, but an empty body makes Gson return null, which is
            // delivered as a successful null result.
            return Response.success(
                    mGson.fromJson(json, mClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name in the headers becomes a ParseError.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
    
}
