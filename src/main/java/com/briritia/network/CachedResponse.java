/*
 * Read side of FileResponseCache: a hit that serves the stored body file, plus the in-memory
 * headers under the same key through getHeaders.
 */
package com.briritia.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.CacheResponse;
import java.util.List;
import java.util.Map;

class CachedResponse extends CacheResponse {
    final FileResponseCache cache;
    final String key;
    final File file;
    
    CachedResponse(FileResponseCache cache, String key, File file) {
        this.cache = cache;
        this.key = key;
        this.file = file;
    }

    @Override
    public InputStream getBody() throws FileNotFoundException {
        // Each call opens a new stream on the file, which the reader must close.
        return new FileInputStream(this.file);
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        // FileResponseCache only answers for keys whose headers this process recorded.
        return this.cache.entries.get(this.key);
    }

}
