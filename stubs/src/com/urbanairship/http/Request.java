// Stand-in for the Urban Airship SDK's HTTP request runner: a real HttpURLConnection request in the background, reported to a RequestCallback on the main thread.
package com.urbanairship.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.AsyncTask;

public class Request extends AsyncTask<Void, Integer, Object> {
    private final String method;
    private final String url;
    private String body;
    private String contentType;
    private File outputFile;
    private RequestCallback callback;

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public void setBody(String body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    /** The response body goes to this file (a download); a status other than 2xx is an error. */
    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public void start(RequestCallback callback) {
        this.callback = callback;
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Object doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // never an answer from a ResponseCache that the app installs
            connection.setUseCaches(false);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (outputFile != null) {
                if (status / 100 != 2) {
                    throw new IOException("HTTP status " + status + " for " + url);
                }
                download(connection.getInputStream(), connection.getContentLength());
                return new Response(status, null);
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                copy(in, text, -1);
            }
            return new Response(status, text.toString("UTF-8"));
        } catch (IOException e) {
            return e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void download(InputStream in, int length) throws IOException {
        File parent = outputFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(outputFile);
        try {
            copy(in, out, length);
        } finally {
            out.close();
        }
    }

    // Copies in to out; with a known length, reports each new whole percent.
    private void copy(InputStream in, OutputStream out, int length) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int percent = 0;
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (length > 0 && (int) (done * 100 / length) > percent) {
                    percent = (int) (done * 100 / length);
                    publishProgress(percent);
                }
            }
        } finally {
            in.close();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Exception) {
            callback.onError((Exception) result);
        } else {
            callback.onComplete((Response) result);
        }
    }
}
