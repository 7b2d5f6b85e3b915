/*
 * Stores string payloads as UTF-8 files in the app's cache directory, each named from a caller
 * prefix and a random UUID that writeCacheFile returns as the lookup key. Callers pass that key
 * with the same prefix to readCacheFile or deleteCacheFile. A successful read also sweeps the
 * whole cache directory and deletes every file last modified more than a day ago, so a key can
 * stop resolving once its file ages out.
 */
package com.gallarix.root;

import android.content.Context;

import com.gallarix.files.FileOps;
import com.gallarix.log.Log2;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

public class CacheFileManager {

    private final Context appContext;

    @Inject
    public CacheFileManager(final Context appContext) {
        this.appContext = appContext;
    }

    /**
     * All three public methods build names here so they match; prefix "report" with guid "abc"
     * gives "report-abc.cache".
     */
    private String buildFileName(final String prefix, final String guid) {
        return prefix + '-' + guid + ".cache";
    }

    public void deleteCacheFile(final String prefix, final String guid) {
        String fileName = buildFileName(prefix, guid);
        File cacheFile = new File(appContext.getCacheDir(), fileName);

        // delete() also returns false when the file is already gone, so this warning fires for
        // missing files as well as failed deletions.
        if (!cacheFile.delete()) {
            Log2.warning("Failed to delete cache file: " + fileName);
        }
    }

    public String readCacheFile(final String prefix, final String guid) {
        String fileName = buildFileName(prefix, guid);
        File cacheFile = new File(appContext.getCacheDir(), fileName);

        try {
            String data = FileOps.readFileToString(cacheFile, "UTF-8");
            // The age sweep runs only after a successful read; a failed read returns before
            // reaching it.
            deleteExpiredFiles();
            return data;
        } catch (IOException e) {
            Log2.error("Failed to read cache file \"" + fileName + "\"", e);
            // Any IOException, including a missing file, is logged and turned into a null result
            // rather than propagated.
            return null;
        }
    }

    public String writeCacheFile(final String prefix, final String data) {
        String guid = UUID.randomUUID().toString();
        String fileName = buildFileName(prefix, guid);

        File cacheFile = new File(appContext.getCacheDir(), fileName);
        boolean fileCreated = false;

        try {
            // createNewFile returns false when a file with this name already exists. The
            // IllegalStateException thrown below is not an IOException, so it leaves the method
            // without the catch block's logging or cleanup.
            fileCreated = cacheFile.createNewFile();
            if (!fileCreated) {
                throw new IllegalStateException("Cache file creation failed");
            }

            FileOps.writeStringToFile(cacheFile, data, "UTF-8");
        } catch (IOException e) {
            Log2.error("Failed to create cache file \"" + fileName + "\"", e);
            // Only a file this call created is removed, so a partly written file is not left
            // behind; the failure is then rethrown as unchecked.
            if (fileCreated && !cacheFile.delete()) {
                Log2.warning("Failed to delete cache file: " + fileName);
            }
            throw new IllegalStateException("Cache file creation failed", e);
        }

        // The caller needs this guid, together with the same prefix, to read or delete the file
        // later.
        return guid;
    }

    private void deleteExpiredFiles() {
        File[] cacheFiles = appContext.getCacheDir().listFiles();
        if (cacheFiles == null) {
            return;
        }

        long now = System.currentTimeMillis();
        // Every entry in the cache directory is checked, not only ".cache" files from this class.
        for (File cacheFile : cacheFiles) {
            long timeDelta = now - cacheFile.lastModified();
            // Files older than one day are removed
            if (timeDelta > 86400000L) {
                if (!cacheFile.delete()) {
                    Log2.warning("Failed to delete cache file \"" + cacheFile.getName() +
                                 "\" [age=" + timeDelta + " millis]");
                }
            }
        }
    }

}
