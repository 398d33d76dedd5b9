package com.duapps.ad.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * A disk cache of one file per key in a folder, kept under a size limit by dropping the least
 * recently used files. A value is written through an Editor to a temporary file and becomes
 * readable only when the edit completes successfully.
 */
public final class DiskLruCache {
    private final File directory;
    private final long maxSize;
    private final Set<String> editing = new HashSet<String>();

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /** Opens (and creates) the cache in the folder; one value per key. */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        // An existing folder is reused. This fails only when the folder is absent and cannot be
        // made.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new DiskLruCache(directory, maxSize);
    }

    /**
     * The key is used as the file name as is, so it must be a valid name and must not end in
     * ".tmp".
     */
    private File clean(String key) {
        return new File(directory, key);
    }

    /**
     * Kept in the same folder so the rename in completeEdit stays within one file system.
     */
    private File dirty(String key) {
        return new File(directory, key + ".tmp");
    }

    /** The key's value, or null when there is none. */
    public synchronized Snapshot get(String key) {
        File file = clean(key);
        if (!file.isFile()) {
            return null;
        }
        // Reading marks the file as used now. trimToSize orders by last modified, so recently read
        // values are kept longest.
        file.setLastModified(System.currentTimeMillis());
        return new Snapshot(new File[] {file});
    }

    /** An editor for the key's value, or null while another edit of it is open. */
    public synchronized Editor edit(String key) {
        // add is false for a key already being edited, so each key has at most one open editor.
        if (!editing.add(key)) {
            return null;
        }
        // The system may have cleared the app's cache folder meanwhile.
        directory.mkdirs();
        return new Editor(new Entry(key));
    }

    /** Ends an edit: a success makes the written file the key's value, a failure drops it. */
    public synchronized void completeEdit(Editor editor, boolean success) {
        String key = editor.entry.key;
        File dirty = dirty(key);
        // A success with nothing written keeps the old value. Between delete and rename, get finds
        // no value.
        if (success && dirty.exists()) {
            File clean = clean(key);
            clean.delete();
            dirty.renameTo(clean);
        } else {
            dirty.delete();
        }
        // The key is freed before trimming, so a new edit of it can start.
        editing.remove(key);
        trimToSize();
    }

    public synchronized boolean remove(String key) {
        // Drops only the readable value; an open edit's temp file stays.
        return clean(key).delete();
    }

    public synchronized void flush() {
        trimToSize();
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        // Temp files count toward the size but are never deleted here, so open edits can push out
        // finished values.
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        // Oldest first. Example: limit 100, files of 60 (oldest), 50 and 30 total 140. Deleting
        // the 60 leaves 80 and stops.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && size > maxSize; i++) {
            if (!files[i].getName().endsWith(".tmp")) {
                size -= files[i].length();
                files[i].delete();
            }
        }
    }

    public static final class Snapshot {
        /**
         * Holds one file, the value itself.
         */
        public final File[] files;

        Snapshot(File[] files) {
            this.files = files;
        }
    }

    public static final class Entry {
        public final String key;

        Entry(String key) {
            this.key = key;
        }
    }

    public final class Editor {
        public final Entry entry;
        /** Set when writing the value failed. */
        public boolean created;
        public boolean committed;

        Editor(Entry entry) {
            this.entry = entry;
        }

        public OutputStream newOutputStream() throws FileNotFoundException {
            return new FilterOutputStream(new FileOutputStream(dirty(entry.key))) {
                // Write errors never reach the caller. They only set created, which must be
                // checked before the edit counts as a success.
                @Override
                public void write(int b) {
                    try {
                        out.write(b);
                    } catch (IOException e) {
                        created = true;
                    }
                }

                @Override
                public void write(byte[] buffer, int offset, int length) {
                    try {
                        out.write(buffer, offset, length);
                    } catch (IOException e) {
                        created = true;
                    }
                }

                @Override
                public void flush() {
                    try {
                        out.flush();
                    } catch (IOException e) {
                        created = true;
                    }
                }

                @Override
                public void close() {
                    try {
                        out.close();
                    } catch (IOException e) {
                        created = true;
                    }
                }
            };
        }

        public void abortUnlessCommitted() {
            // Does nothing once committed is set. Otherwise ends the edit as a failure, deleting
            // the temp file and freeing the key.
            if (!committed) {
                completeEdit(this, false);
            }
        }
    }
}
