/*
 * Reports the cache size as the byte length of ApplicationCache.db in the given directory;
 * File.length gives 0 when the file is missing.
 */
package com.mx.garralia;

import java.io.File;

public final class CacheDbSizeSource implements SizeSource{
    
    private String directory;
    
    public CacheDbSizeSource(String directory) {
        this.directory = directory;
    }
    
    @Override
    public final long getCacheSize() {
        return new File(directory + File.separator + "ApplicationCache.db").length();
    }
    
}
