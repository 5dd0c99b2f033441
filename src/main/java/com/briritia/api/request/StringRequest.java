/*
 * Extends Volley's StringRequest with a fixed 20000 ms timeout that allows one retry, and with a
 * priority chosen at construction that cannot be changed later. The ApiCallback constructor can
 * pass one object as both listeners because ApiCallback implements both listener interfaces.
 */
package com.briritia.api.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Priority;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.briritia.api.ApiCallback;

public class StringRequest extends com.android.volley.toolbox.StringRequest
{
    private Priority mPriority;
    
    public StringRequest(String url, Listener<String> listener, ErrorListener errorListener, Priority priority)
    {
        // A request built with this constructor always uses GET.
        this(Method.GET, url, listener, errorListener, priority);
    }

    public StringRequest(int method, String url, ApiCallback<String> callback)
    {
        // The same callback receives both the success and the error, at NORMAL priority.
        this(method, url, callback, callback, Priority.NORMAL);
    }
    
    public StringRequest(int method, String url, Listener<String> listener, ErrorListener errorListener, Priority priority)
    {
        super(method, url, listener, errorListener);
        // The timeout doubles to 40000 ms for the single retry.
        setRetryPolicy(new DefaultRetryPolicy( 20 * 1000, 1, 1f ));
        this.mPriority = priority;
    }

    @Override
    public Priority getPriority()
    {
        return this.mPriority;
    }
    
    
}
