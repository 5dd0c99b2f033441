/*
 * Unzips an archive into a folder on a background thread: execute takes the zip first and the
 * folder second, and doInBackground writes every entry below that folder. Any IOException is
 * returned rather than thrown, so that onPostExecute can pass it to the Callback on the main
 * thread. setCallback must be called before the task ends, because onPostExecute calls the
 * callback directly.
 */
package com.urbanairship.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import android.os.AsyncTask;

/**
 * Unzips a file into a folder in the background: execute(zipFile, folder). The Callback hears of
 * success or failure on the main thread.
 */
public class Extractor extends AsyncTask<File, Void, Exception> {
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Exception doInBackground(File... params) {
        File dir = params[1];
        try {
            dir.mkdirs();
            // ZipFile reads params[0]; the finally closes it whether or not an entry fails.
            ZipFile zip = new ZipFile(params[0]);
            try {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File target = new File(dir, entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        // An archive may hold files without entries for their folders, so each
                        // file's parent is created first.
                        target.getParentFile().mkdirs();
                        copy(zip.getInputStream(entry), new FileOutputStream(target));
                    }
                }
            } finally {
                zip.close();
            }
            return null;
        } catch (IOException e) {
            return e;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads in 8 KB chunks until read returns -1; both streams are closed even when a read or
        // a write fails.
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (error == null) {
            callback.onSuccess();
        } else {
            callback.onFailure(error);
        }
    }
}
