package com.briritia.api;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

// Handles both the success and the error callback of a Volley request.
public abstract class ApiCallback<T> implements ErrorListener, Listener<T> {}
