/*
 * Wraps one File for a row of the file browser. The file is set once in the constructor and
 * returned as it is.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.File;
import java.io.Serializable;

/** A file of the file browser. */
public class FileEntry implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private File file;

    public FileEntry(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
