/*
 * Makes a Volley request whose response body is decoded as text, using the charset named in the
 * response headers, and turned into a Boolean for the listener. It keeps its own listener
 * reference because the base class stores its copy privately, and it sends no request body.
 */
package com.briritia.api.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class BooleanRequest extends Request<Boolean>
{

   /** Callback interface for delivering parsed responses. */
   private Listener<Boolean> mListener;
   
   public BooleanRequest(int method, String url, Listener<Boolean> listener, ErrorListener errorListener)
   {
      super(method, url, listener, errorListener);
      mListener = listener;
      // The retry policy allows 20000 ms, then one retry; with a backoff multiplier of 1, Volley
      // doubles the timeout to 40000 ms for that retry.
      setRetryPolicy(new DefaultRetryPolicy( 20 * 1000, 1, 1f ));
   }

   public BooleanRequest(String url, Listener<Boolean> listener, ErrorListener errorListener)
   {
      // Without an explicit method, the request is a GET.
      this(Method.GET, url, listener, errorListener);
   }

   @Override
   protected void deliverResponse(Boolean response)
   {
      mListener.onResponse(response);
   }

   @Override
   protected Response<Boolean> parseNetworkResponse(NetworkResponse response)
   {
      Response<Boolean> res;
      try
      {
         // new Boolean(String) is true only for the text "true" in any letter case, so a body of
         // "TRUE" gives true, while "1", "yes", " true" with a space, or an empty body all give
         // false rather than an error.
         res = Response.success(new Boolean(new String(response.data, HttpHeaderParser.parseCharset(response.headers))), HttpHeaderParser.parseCacheHeaders(response));
      } catch (UnsupportedEncodingException e)
      {
         // An unknown charset name in the headers becomes a ParseError, which goes to the error
         // listener.
         res = Response.error(new ParseError(e));
      }
      return res;
   }
}
