package com.briritia.network;

import java.io.File;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bodies are stored as files under cacheDir, but headers only in the entries map, so headers are
 * gone after the process ends and a file left from an earlier process is a miss. Downloads on
 * several threads share the map.
 */
public class FileResponseCache extends ResponseCache {
    private String cacheDir;
    Map<String,Map<String, List<String>>> entries;
    
    public FileResponseCache(String cacheDir) {
        this.cacheDir = cacheDir;
        this.entries = Collections.synchronizedMap(new HashMap<String,Map<String, List<String>>>());
    }
    
    /**
     * Only the URI path is used, so host and query are ignored. For example, "/img/a.png" becomes
     * "-img-a-png".
     */
    private String toFileName(String uri) {
        uri = uri.replace("/", "-");
        uri = uri.replace(".", "-");
        
        return uri;
    }

    @Override
    public CacheResponse get(URI uri, String rqstMethod, Map<String, List<String>> rqstHeaders) {
        String uriPath = uri.getPath();
        String key = toFileName(uriPath);        
        File cacheFile = new File(this.cacheDir, key);

        CachedResponse resp = null;        
        // A null result is a cache miss and sends the request to the network.
        if (cacheFile.exists() && this.entries.containsKey(key)) {
            resp = new CachedResponse(this, key, cacheFile);
        }

        return resp;
    }

    @Override
    public CacheRequest put(URI uri, URLConnection conn) {
        String key = toFileName(conn.getURL().getPath());
        File cacheFile = new File(this.cacheDir, key);
        
        return new CacheWriter(this, key, conn, cacheFile);
    }

}
