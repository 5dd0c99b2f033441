/*
 * Makes a Volley request that parses the JSON response into any reflective Type, including
 * parameterized ones such as a list of model objects, which a plain Class cannot express. An
 * optional body object is turned into JSON once in the constructor and sent as UTF-8. The base
 * class is given no body, so this class keeps its own JSON string and overrides getBody to serve
 * it. Constructors without a method choose GET when no body is passed and POST when one is.
 */
package com.briritia.api.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class GSONArrayRequest<T> extends Request<T>
{
    /**
     * Each request owns one default Gson, used both to turn the body into JSON and to parse the
     * response.
     */
    private final Gson gson = new Gson();
    /**
     * This is the target type for parsing, and it may be generic.
     */
    private final Type mType;
    private final Listener<T> mListener;
    /**
     * Holds the JSON text of the body, or null; it is kept here because the base constructor below
     * receives no body.
     */
    private final String mRequestBody;
    
    public GSONArrayRequest(int method, Type type, String url, Object requestBody, Listener<T> listener, ErrorListener errorListener)
    {
        // The base class gets no body, so its own body stays null and only the getBody override
        // here supplies the payload.
        super(method, url, listener, errorListener);
        this.mType = type;
        this.mListener = listener;
        
        if (requestBody != null)
        {
            mRequestBody = gson.toJson(requestBody);
        } else
        {
            mRequestBody = null;
        }
        
        this.addHeader(HEADER_ACCEPT_CONTENT, JSON_CONTENT_TYPE);
        // The retry policy is a 20000 ms timeout with one retry, and the timeout doubles to 40000
        // ms for that retry.
        setRetryPolicy(new DefaultRetryPolicy( 20 * 1000, 1, 1f ));
    }

    public GSONArrayRequest(Type type, String url, Listener<T> listener, ErrorListener errorListener)
    {
        this(Method.GET, type, url, null, listener, errorListener);
    }

    public GSONArrayRequest(Type type, String url, Object requestBody, Listener<T> listener, ErrorListener errorListener)
    {
        // This is POST even when requestBody is null; in that case getBody returns null and no
        // payload is sent.
        this(Method.POST, type, url, requestBody, listener, errorListener);
    }

    @Override
    protected void deliverResponse(T response)
    {
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        Response<T> res;
        try
        {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // An empty response makes Gson return null, which is delivered as a successful null
            // result.
            res = Response.success(gson.fromJson(json, mType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e)
        {
            res = Response.error(new ParseError(e));
        } catch (JsonSyntaxException je)
        {
            // Malformed JSON, or JSON whose shape does not match mType (such as an object where a
            // list is expected), becomes a ParseError.
            res = Response.error(new ParseError(je));
        }
        return res;
    }

    @Override
    public byte[] getBody()
    {
        byte[] payload = null;

        try
        {
            // A null body gives a null payload; otherwise the JSON text is encoded as UTF-8 bytes.
            payload = mRequestBody == null ? null : mRequestBody.getBytes(UTF_CHARSET);
        } catch (UnsupportedEncodingException uee)
        {
            // Java platforms must support UTF-8, so this branch only logs, and the payload stays
            // null.
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, UTF_CHARSET);
        }

        return payload;
    }
    
    @Override
    public String getBodyContentType()
    {
        return JSON_CONTENT_TYPE;
    }
    
}
