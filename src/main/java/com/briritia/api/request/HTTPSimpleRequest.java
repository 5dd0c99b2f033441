/*
 * Makes a Volley request that ignores the response body and reports only the HTTP status code to
 * the listener. Any body object is turned into JSON by the base Request.
 */
package com.briritia.api.request;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

public class HTTPSimpleRequest extends Request<HTTPSimpleRequest.HTTPSimpleResponse>
{
    public HTTPSimpleRequest(int method, String url, Listener<HTTPSimpleResponse> listener, ErrorListener errorListener)
    {
        // Passes a null body, so getBody returns null.
        this(method, url, null, listener, errorListener);
    }
    
    public HTTPSimpleRequest(int method, String url, Object body, Listener<HTTPSimpleResponse> listener, ErrorListener errorListener)
    {
        super(method, url, body, listener, errorListener);
    }
    
    // Only a 500 status is treated as an error; any other status is delivered as a result.
    @Override
    protected Response<HTTPSimpleResponse> parseNetworkResponse(NetworkResponse response)
    {
        // For example, a status of 204 or 404 gives a result holding that code, while exactly 500
        // becomes a NetworkError wrapping the whole response.
        return response.statusCode != 500 ? Response.success(new HTTPSimpleResponse(response.statusCode), HttpHeaderParser.parseCacheHeaders(response)) : Response.error(new NetworkError(response));
    }
    
    /**
     * Carries only the numeric status code of the response.
     */
    public static class HTTPSimpleResponse
    {
        public int statusCode;
        
        public HTTPSimpleResponse(int newStatusCode)
        {
            statusCode = newStatusCode;
        }
    }
    
}
