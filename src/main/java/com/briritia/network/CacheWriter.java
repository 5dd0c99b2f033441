/*
 * Write side of FileResponseCache: the HTTP stack streams a response body through getBody into the
 * key's file, or calls abort to discard it.
 */
package com.briritia.network;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.URLConnection;

class CacheWriter extends CacheRequest {
    final FileResponseCache cache;
    final String key;
    final URLConnection connection;
    final File file;
    
    CacheWriter(FileResponseCache cache, String key, URLConnection connection, File file) {
        this.cache = cache;
        this.key = key;
        this.connection = connection;
        this.file = file;
    }

    @Override
    public void abort() {
        file.delete();
    }

    @Override
    public OutputStream getBody() throws FileNotFoundException {
        // FileResponseCache.get answers only keys present in this shared map, so the headers are
        // stored before any body byte.
        this.cache.entries.put(this.key, connection.getHeaderFields());
        return new FileOutputStream(this.file);
    }
}
