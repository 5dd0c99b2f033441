/*
 * Acts as the base Volley request for this package, turning an optional body object into JSON once
 * at construction and serving it as UTF-8 bytes labelled application/json. It keeps a header map
 * that starts with Accept: application/json and that callers extend through addHeader, sets a
 * 20000 ms retry policy with one retry, and holds a priority used for queue ordering. Multipart
 * text parameters and files are gathered in maps exposed through getters, and isMultiPartRequest
 * reports whether any were added; getBody itself still returns only the JSON payload. The adders
 * return this, so calls can be chained.
 */
package com.briritia.api.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Priority;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class Request<T> extends com.android.volley.Request<T> {
    
    /**
     * HTTP header names ignore case, so "ACCEPT" acts as the standard Accept header.
     */
    public final static String HEADER_ACCEPT_CONTENT = "ACCEPT";
    
    public final static String HEADER_BASIC_AUTH = "Authorization";
    
    protected static final String JSON_CONTENT_TYPE = "application/json";
    
    protected static final String UTF_CHARSET = "utf-8";
    
    /**
     * May be null, in which case results are dropped.
     */
    private final Listener<T> mListener;
    
    /**
     * Starts as NORMAL; Volley's queue serves higher priorities first, then earlier requests.
     */
    private Priority mPriority;
    
    /**
     * This same map instance is returned by getHeaders, and adding a key again replaces its
     * earlier value.
     */
    private Map<String, String> mHeaders;
    
    /**
     * The body is turned into JSON at construction, so later changes to the body object are not
     * sent.
     */
    private final String mRequestBody;
    
    public Request(int method, String url, Listener<T> listener, ErrorListener errorListener)
    {
        this(method, url, null, listener, errorListener);
    }
    
    public Request(int method, String url, Object body, Listener<T> listener, ErrorListener errorListener)
    {
        // The base Volley request is given only the error listener; success delivery goes through
        // mListener in deliverResponse.
        super(method, url, errorListener);
        this.mListener = listener;
        this.mPriority = Priority.NORMAL;
        this.mHeaders = new HashMap<String, String>();
        
        if (body != null)
        {
            // A default Gson omits null fields, so a payload whose only field is null becomes
            // "{}".
            mRequestBody = new Gson().toJson(body);
        }
        else
        {
            mRequestBody = null;
        }
        
        this.addHeader(HEADER_ACCEPT_CONTENT, JSON_CONTENT_TYPE);
        // The timeout starts at 20000 ms with one retry, and the multiplier of 1 doubles it to
        // 40000 ms for that retry.
        setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1f));
        // These run after the field initializers below that set both maps to null, so the maps are
        // never null once construction ends, and isMultiPartRequest relies on that.
        mMultipartParams = new HashMap<String, MultiPartParam>();
        mFileUploads = new HashMap<String, FileParam>();
        
    }
    
    /**
     * A second file under the same key replaces the first.
     */
    public Request<T> addFile(String paramKey, FileParam file)
    {
        mFileUploads.put(paramKey, file);
        return this;
    }
    
    public Request<T> addHeader(String key, String value)
    {
        mHeaders.put(key, value);
        return this;
    }
    
    /**
     * A value under an existing key replaces the earlier parameter.
     */
    public Request<T> addMultiPartParam(String paramKey, String contentType, String paramValue)
    {
        mMultipartParams.put(paramKey, new MultiPartParam(contentType, paramValue));
        return this;
    }
    
    @Override
    protected void deliverResponse(T response)
    {
        if (mListener != null)
        {
            mListener.onResponse(response);
        }
    }
    
    @Override
    public byte[] getBody()
    {
        byte[] payload = null;
        
        try
        {
            // Returns null when no body was given; otherwise the JSON is encoded as UTF-8.
            payload = mRequestBody == null ? null : mRequestBody.getBytes(UTF_CHARSET);
        }
        catch (UnsupportedEncodingException uee)
        {
            // Every Java platform supports UTF-8, so this only logs, and a null payload is
            // returned.
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, UTF_CHARSET);
        }
        
        return payload;
    }
    
    @Override
    public String getBodyContentType()
    {
        return JSON_CONTENT_TYPE;
    }
    
    /**
     * These initializers run before the constructor body, which then replaces the nulls with empty
     * maps.
     */
    private Map<String, MultiPartParam> mMultipartParams = null; // by default
                                                                // null
    private Map<String, FileParam> mFileUploads = null; // by default null
    
    public Map<String, FileParam> getFilesToUpload()
    {
        return mFileUploads;
    }
    
    /**
     * The live map is returned, so changes made through it affect the headers of this request.
     */
    @Override
    public Map<String, String> getHeaders()
    {
        return mHeaders;
    }
    
    public Map<String, MultiPartParam> getMultipartParams()
    {
        return mMultipartParams;
    }
    
    @Override
    public Priority getPriority()
    {
        return mPriority;
    }
    
    public String getProtocolCharset()
    {
        return UTF_CHARSET;
    }
    
    public boolean isMultiPartRequest()
    {
        // For example, a single addFile call makes this true even with no multipart parameters.
        return mMultipartParams.size() > 0 || mFileUploads.size() > 0;
    }
    
    /**
     * Returns this for chaining, like the other setters.
     */
    public Request<T> setPriority(Priority priority)
    {
        this.mPriority = priority;
        return this;
    }
    
    /**
     * Describes one file to upload by its path, the name to send and a content type.
     */
    public static final class FileParam
    {
        public static final String CONTENT_TYPE_IMAGE_PNG = "image/png";

        public static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";

        public String filePath;

        public String fileName;

        public String contentType;

        public FileParam(String filePath)
        {
            // The name defaults to the last path segment, so "/tmp/a.png" is sent as "a.png" with
            // the content type application/octet-stream.
            this(filePath, new File(filePath).getName());
        }

        public FileParam(String filePath, String fileName)
        {
            this(filePath, fileName, CONTENT_TYPE_OCTET_STREAM);
        }

        public FileParam(String filePath, String fileName, String contentType)
        {
            this.filePath = filePath;
            this.fileName = fileName;
            this.contentType = contentType;
        }
    }

    /**
     * Pairs a text value with the content type it should be sent under.
     */
    public static final class MultiPartParam
    {
        public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";

        public String contentType;

        public String value;

        public MultiPartParam(String contentType, String value)
        {
            this.contentType = contentType;
            this.value = value;
        }
    }
}
