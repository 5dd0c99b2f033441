// Stand-in for the Urban Airship SDK's HTTP request callback.
package com.urbanairship.http;

public abstract class RequestCallback {
    public abstract void onComplete(Response response);

    public abstract void onError(Exception error);

    /** Download progress in percent; only requests that write to a file report it. */
    public void onProgress(int progress) {
    }
}
